/*
 * Tree node of parsed values: a ValueRecord holds an ordered list of children, each either a
 * ValueSegment wrapping one Segment or a nested ValueRecord, plus the SegmentDefinition that
 * created it. The add methods append to that list and return this for chaining. getCurrentSegment
 * reads back the most recently appended child.
 */
package com.pritario.bpo.rcutil.edifact.importer.valuerecord;

import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;

import java.util.ArrayList;
import java.util.List;

public class ValueRecord implements ValueContainer {
	private final List<ValueContainer> containers = new ArrayList<>();
	private final SegmentDefinition creatingSegmentDefinition;

	public ValueRecord addSegment(Segment segment) {
		containers.add(new ValueSegment(segment));
		return this;
	}

	public ValueRecord addValueRecord(ValueRecord valueRecord) {
		containers.add(valueRecord);
		return this;
	}

	/**
	 * Expects the last child to be a segment. If it is a nested record, the cast throws
	 * ClassCastException, and an empty list throws IndexOutOfBoundsException.
	 */
	public Segment getCurrentSegment() {
		return ((ValueSegment) containers.get(containers.size() - 1)).getSegment();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ValueRecord(");
		builder.append("containers=");
		builder.append("[");
		for (ValueContainer valueContainer : containers) {
			builder.append(valueContainer.toString());
			builder.append(',');
		}
		// Removes the trailing comma left by the loop, so an empty record prints
		// "ValueRecord(containers=[])".
		if (!containers.isEmpty()) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
		builder.append(")");
		return builder.toString();
	}

	public ValueRecord(SegmentDefinition creatingSegmentDefinition) {
		this.creatingSegmentDefinition = creatingSegmentDefinition;
	}

	/**
	 * Returns the live list, so changes made through it alter this record.
	 */
	public List<ValueContainer> getContainers() {
		return this.containers;
	}

	public SegmentDefinition getCreatingSegmentDefinition() {
		return this.creatingSegmentDefinition;
	}
}
