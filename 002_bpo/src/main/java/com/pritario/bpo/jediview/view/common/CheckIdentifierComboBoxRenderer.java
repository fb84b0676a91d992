package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for {@link CheckIdentifier} entries in combo boxes
 *
 * It generates Tooltips for the identifiers in the combobox
 */
public class CheckIdentifierComboBoxRenderer implements ListCellRenderer<CheckIdentifier>, JEdiViewResource {
	/**
	 * Display Messagetype after the identifier
	 */
	private final boolean displayMessagetype;

	/**
	 * Defines the look of entries in combo boxes
	 */
	protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

	/**
	 * @param displayMessagetype if the message type should be displayed
	 */
	public CheckIdentifierComboBoxRenderer(boolean displayMessagetype) {
		// The flag is fixed for the lifetime of the renderer.
		this.displayMessagetype = displayMessagetype;

	}

	/**
	 * Combo Box rendering
	 *
	 * @param list View the box to be rendered.
	 * @param value The {@link CheckIdentifier} to be rendered.
	 * @param index The index of the cell to be rendered.
	 * @param isSelected True if cell is selected, false otherwise.
	 * @param cellHasFocus True if cell has focus, false otherwise,
	 * @return The component used for drawing the specified cell.
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends CheckIdentifier> list, CheckIdentifier value, int index, boolean isSelected, boolean cellHasFocus) {

		// A null value, such as no choice, shows the text of resource key filter.useCaseAll.
		String showValue = getString("filter.useCaseAll");
		// The tooltip is set on the whole list, not per cell, and a null value leaves the previous
		// tooltip as it is.
		if (value != null) {
			String identifier = value.getIdentifier();
			// A null type falls back to the form without the type, even when displayMessagetype is
			// true.
			Message.Type type = Utils.getIdentifierType(identifier);
			// For identifier id, type T and description d, the shown text is "id (T) - d"; without
			// the type it is "id - d".
			if (displayMessagetype && type != null) {
				//display the message type as well
				showValue = identifier + " (" + type.name() + ") - " + value.getDescription();
			} else {
				//added description for the identifiers
				showValue = identifier + " - " + value.getDescription();
			}
			//Tooltip contains the shown text
			list.setToolTipText(Utils.convertToHtmlText(showValue));
		}

		//Standard look
		return defaultRenderer.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
	}
}
