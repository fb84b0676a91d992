/*
 * Text field whose preferred width is clamped between a minimum and a maximum, both equal for a
 * fixed width. It shows a light grey background when not editable.
 */
package com.pritario.bpo.jedilib.view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SizedTextField extends JTextField {

	private final int minWidth;
	private final int maxWidth;

	public SizedTextField(final int fixedWidth) {
		this(fixedWidth, fixedWidth);
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension size = super.getPreferredSize();
		size.width = Math.min(Math.max(size.width, minWidth), maxWidth);
		return size;
	}

	@Override
	public Color getBackground() {
		return isEditable() ? super.getBackground() : new Color(230, 230, 230);
	}

	@Override
	public void setText(final String t) {
		super.setText(t);
		// Collapses the selection to position 0, so new text is not left selected.
		setSelectionStart(0);
		setSelectionEnd(0);
	}
}
