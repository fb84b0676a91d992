/*
 * Combines SimpleFilter instances so that an object is accepted only when every filter accepts it.
 * A group with no filters accepts everything.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Objects;

import java.util.LinkedList;
import java.util.List;

public class SimpleFilterGroup<T> implements Objects.CollectionFilter<T> {

	private List<SimpleFilter<T>> filters = new LinkedList<>();

	public SimpleFilterGroup(List<String> methodNames, List<?> values) {
		this();
		// Names and values are paired by position, so [getA, getB] with [1, 2] checks getA against
		// 1 and getB against 2. Lists of different length are rejected before any filter is added.
		if (methodNames.size() != values.size())
			throw new IllegalArgumentException("Lists must have the same size.");
		for (int i = 0; i < methodNames.size(); i++)
			addFilter(methodNames.get(i), values.get(i));
	}

	public SimpleFilterGroup(String methodName, Object value) {
		this();
		addFilter(methodName, value);
	}

	public SimpleFilterGroup<T> addFilter(String methodName, Object value) {
		filters.add(new SimpleFilter<T>(methodName, value));
		// Returns this so that several filters can be added in one chain.
		return this;
	}

	@Override
	public boolean accept(T object) {
		for (SimpleFilter<T> filter : filters) {
			if (!filter.accept(object)) return false;
		}
		return true;
	}

	public SimpleFilterGroup() {
	}
}
