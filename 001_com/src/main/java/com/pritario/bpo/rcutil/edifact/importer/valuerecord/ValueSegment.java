/*
 * Leaf of a ValueRecord tree that wraps one Segment and delegates toString to it, so a record's
 * printout shows each segment's own text.
 */
package com.pritario.bpo.rcutil.edifact.importer.valuerecord;

import com.pritario.bpo.rcutil.edifact.importer.model.Segment;

public class ValueSegment implements ValueContainer {
	private final Segment segment;

	@Override
	public String toString() {
		return this.segment.toString();
	}

	public ValueSegment(Segment segment) {
		this.segment = segment;
	}

	public Segment getSegment() {
		return this.segment;
	}
}
