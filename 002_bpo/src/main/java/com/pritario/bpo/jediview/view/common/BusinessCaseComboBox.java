/*
 * A combo box that asks layout for a fixed 200-pixel width, while getSize outside its own layout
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
 *            und arbeitet mit den Geschäftsprozessen im View
 */
public class BusinessCaseComboBox<String> extends JComboBox<String> implements ListCellRenderer<String> {
	private boolean isLayouting = false;
	private int stdWidth;

	@Override
	public Dimension getPreferredSize() {
		// Remembers the natural width for getSize; until this first runs stdWidth stays 0, so
		// getSize reports 200.
		this.stdWidth = super.getPreferredSize().width;
		return new Dimension(200, super.getPreferredSize().height);
	}
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		// Inside doLayout the true size is returned, so the layout works from the actual bounds.
		if (isLayouting) {
			return size;
		}
		// Example: a natural width of 350 gives 350, a natural width of 150 gives 200.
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
