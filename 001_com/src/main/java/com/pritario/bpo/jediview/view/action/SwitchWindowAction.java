package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action um das Tab in dem Component zu setzten.
 */
public class SwitchWindowAction extends AbstractArmoredAction {

	/**
	 * {@code SimpleTabbedPane}.
	 */
	private final SimpleTabbedPane tabbedPane;
	/**
	 * Index des zu w&auml;hlenden Tabs.
	 */
	private final int index;

	/**
	 * Konstruktor.
	 * 
	 * @param component
	 *            Aktuelle Komponente
	 * @param tabbedPane
	 *            {@code SimpleTabbedPane}
	 * @param index
	 */
	public SwitchWindowAction(final Component component, final SimpleTabbedPane tabbedPane, final int index) {
		// The resource key is empty. The displayed name is replaced right away by the title of the
		// tab at index.
		super(component, "");
		this.tabbedPane = tabbedPane;
		this.index = index;
		// The title is read once, so renaming the tab later does not change the action's name.
		this.putValue(NAME, this.tabbedPane.getTitleAt(index));
	}

	@Override
	protected void actionPerformedArmored(ActionEvent e) throws Exception {
		this.tabbedPane.setSelectedIndex(this.index);
	}
}
