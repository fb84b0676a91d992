/*
 * AHB data element inside a segment that carries its qualifiers as an array on top of the base
 * fields; all are null by default.
 */
package com.pritario.bpo.json.ahb;

import com.pritario.bpo.json.ahb.base.JAhbBase;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

public class JAhbSimple extends JAhbBase {

	private JAhbQualifier[] qualifiers;

	public JAhbSimple() {
		this(null, null, null, null, null);
	}

	public JAhbSimple(String id, String description, JAhbStatus status, String[] conditions, JAhbQualifier[] qualifiers) {
		super(id, description, status, conditions);
		this.qualifiers = qualifiers;
	}

	public final JAhbQualifier[] getQualifiers() {
		return qualifiers;
	}

}
