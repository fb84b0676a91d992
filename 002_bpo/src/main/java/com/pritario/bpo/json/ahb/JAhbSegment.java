/*
 * Single AHB segment holding its data elements (simples) and a number on top of the base fields.
 * isGroup always answers false, and JAhbMessage's deserializer builds this type for any entry
 * without a "segments" array.
 */
package com.pritario.bpo.json.ahb;

import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.base.JAhbBase;
import com.pritario.bpo.json.ahb.status.JAhbStatus;

public class JAhbSegment extends JAhbBase implements IJAhbGroupOrSegment {

	private final JAhbSimple[] simples;
	private final String number;

	public JAhbSegment() {
		this(null, null, null, null, null, null);
	}

	public JAhbSegment(String id, String description, String number, JAhbStatus status, JAhbSimple[] simples, String[] conditions) {
		super(id, description, status, conditions);
		this.simples = simples;
		this.number = number;
	}

	public final JAhbSimple[] getSimples() {
		return simples;
	}

	@Override
	public final boolean isGroup() {
		return false;
	}

}
