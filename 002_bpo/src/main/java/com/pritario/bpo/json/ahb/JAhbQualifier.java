/*
 * Qualifier value of an AHB data element that adds an original description to the base fields. The
 * no-argument constructor leaves every field null.
 */
package com.pritario.bpo.json.ahb;

import com.pritario.bpo.json.ahb.base.JAhbBase;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

public class JAhbQualifier extends JAhbBase {

	private String originalDescription;

	public JAhbQualifier() {
		this(null, null, null, null, null);
	}

	public JAhbQualifier(String id, String description, JAhbStatus status, String[] conditions, String originalDescription) {
		super(id, description, status, conditions);
		this.originalDescription = originalDescription;
	}

	public final String getOriginalDescription() {
		return originalDescription;
	}

}
