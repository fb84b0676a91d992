/*
 * Immutable package entry holding an id, an expression and a description, each set once in the
 * constructor and only read back through getters.
 */
package com.pritario.bpo.json.ahb;

public class JAhbPackage {

	private final String id;
	private final String expression;
	private final String description;

	public JAhbPackage(String id, String expression, String description) {
		this.id = id;
		this.expression = expression;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getExpression() {
		return expression;
	}

	public String getDescription() {
		return description;
	}

}
