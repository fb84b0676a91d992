/*
 * Builds HTML tooltip text from a list of text and colour elements recorded by chained calls. iff
 * opens a child builder, and end copies the child's elements into its parent only when the child's
 * condition was true. Conditional parts are therefore written between iff and end. toString wraps
 * the elements in html tags and opens a font tag for each colour, closing the previous font tag
 * first.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public final class ToolTipBuilder {

	private final List<ConfigElement> elements = new ArrayList<>();
	private final ToolTipBuilder parent;
	private final boolean when;

	private ToolTipBuilder(ToolTipBuilder parent, boolean when) {
		this.parent = parent;
		this.when = when;
	}

	public static ToolTipBuilder create() {
		return new ToolTipBuilder(null, true);
	}

	public ToolTipBuilder color(Color color) {
		elements.add(new TextColor(color));
		return this;
	}

	public ToolTipBuilder add(String... texts) {
		Objects.asList(texts).stream().map(Text::new).forEach(elements::add);
		return this;
	}

	public ToolTipBuilder add(Color col, String... texts) {
		return color(col).add(texts);
	}

	public ToolTipBuilder newLine() {
		// The line break is stored as plain text, so it stays inside the current font.
		return add("<br>");
	}

	public ToolTipBuilder newLine(String... texts) {
		return newLine().add(texts);
	}

	public ToolTipBuilder newLine(Color col, String... texts) {
		return newLine().color(col).add(texts);
	}

	/**
	 * The child keeps its own list; nothing reaches this builder until end is called on the child.
	 */
	public ToolTipBuilder iff(boolean when) {
		return new ToolTipBuilder(this, when);
	}

	public ToolTipBuilder end() {
		// Elements of a false branch are dropped. Either way the parent is returned, so the chain
		// continues on it.
		if (when) parent.elements.addAll(elements);
		return parent;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		TextColor lastTextColor = null;
		for (ConfigElement element : elements) {
			if (element instanceof Text) {
				sb.append(((Text) element).getValue());
			} else if (element instanceof TextColor) {
				if (lastTextColor != null) {
					sb.append("</font>");
				}
				lastTextColor = (TextColor) element;
				Color c = lastTextColor.getValue();
				// Example: Color(255, 0, 0) gives <font color='#ff0000'>. A later colour closes
				// this tag first, so font tags never nest.
				sb.append(String.format("<font color='#%02x%02x%02x'>", c.getRed(), c.getGreen(), c.getBlue()));
			}
		}
		if (lastTextColor != null) {
			sb.append("</font>");
		}
		sb.append("</html>");
		return sb.toString();
	}

	private static class ConfigElement<T> {

		private final T value;

		public ConfigElement(T value) {
			this.value = value;
		}

		public T getValue() {
			return value;
		}
	}

	private static final class Text extends ConfigElement<String> {
		private Text(String value) {
			super(value);
		}
	}

	private static class TextColor extends ConfigElement<Color> {
		private TextColor(Color value) {
			super(value);
		}
	}
}
