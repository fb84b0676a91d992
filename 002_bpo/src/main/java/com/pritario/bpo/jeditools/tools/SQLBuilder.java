/*
 * Collects SQL text, optionally writing a separator (" union all" plus a newline by default)
 * before every append call. toString removes the first occurrence of that separator, so only the
 * later parts are joined by it. Example: append("a") then append("b") builds " union all\na union
 * all\nb", which toString returns as "a union all\nb".
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Methods;

import java.util.regex.Pattern;

public class SQLBuilder {

	private final StringBuilder builder = new StringBuilder();
	private final boolean appendAtAllButLast;
	private final String toAppend;

	public SQLBuilder() {
		this(false);
	}

	public SQLBuilder(boolean withUnionAll) {
		this.appendAtAllButLast = withUnionAll;
		this.toAppend = appendAtAllButLast ? " union all\n" : "";
	}

	public SQLBuilder(String appendAtAllButLast) {
		this.appendAtAllButLast = true;
		this.toAppend = appendAtAllButLast;
	}

	public void append(Object... objects) {
		if (appendAtAllButLast) builder.append(toAppend);
		for (Object object : objects) {
			// Null becomes empty text, and every other value is first turned into a String.
			Object o = object == null ? "" : String.valueOf(object);
			Methods.execute("append", builder, o);
		}
	}

	public void appendLn(Object... objects) {
		append(objects);
		builder.append("\n");
	}

	public String toString() {
		String s = builder.toString();
		return appendAtAllButLast ? s.replaceFirst(Pattern.quote(toAppend), "") : s;
	}
}
