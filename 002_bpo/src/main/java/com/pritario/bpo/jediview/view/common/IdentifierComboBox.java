/*
 * A combo box that asks layout for only 100 pixels of width, while getSize outside its own layout
 * reports at least 200 or its natural width if larger.
 */
package com.pritario.bpo.jediview.view.common;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Einheitliche Darstellung der Combobox im jediview-tool
 * Anmerkung: Vermutlich funktioniert das nur mit Objekten die ein
 *            toString() anbieten.
 */
public class IdentifierComboBox<CheckIdentifier> extends JComboBox<CheckIdentifier>
        implements ListCellRenderer<CheckIdentifier> {
	private boolean isLayouting = false;
	private int stdWidth;

	@Override
	public Dimension getPreferredSize() {
		// Stores the natural width for getSize; it stays 0 until this first runs.
		this.stdWidth = super.getPreferredSize().width;
		return new Dimension(100, super.getPreferredSize().height);
	}
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (isLayouting) {
			// During doLayout the real bounds are returned instead of the widened width.
			return size;
		}
		// Example: a natural width of 260 makes getSize report 260; a natural width of 120 makes
		// it 200.
		if (stdWidth > 200) {
			return new Dimension(stdWidth, size.height);
		} else {
			return new Dimension(200, size.height);
		}
	}

	@Override
	public void doLayout() {
		isLayouting = true;
		try {
			super.doLayout();
		} finally {
			isLayouting = false;
		}
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setToolTipText(value == null ? null : value.toString());
		return this;
	}
}
