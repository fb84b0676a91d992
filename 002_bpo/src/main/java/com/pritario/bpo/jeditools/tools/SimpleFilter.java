/*
 * Accepts an object when the value returned by the named method, called through
 * Methods.executeIfPresent, equals the stored value under Objects.equal.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

public class SimpleFilter<T> implements Objects.CollectionFilter<T> {

	private final String methodName;
	private final Object value;

	@Override
	public boolean accept(T object) {
		Object val = Methods.executeIfPresent(methodName, object);
		return Objects.equal(value, val);
	}

	public SimpleFilter(String methodName, Object value) {
		this.methodName = methodName;
		this.value = value;
	}
}
