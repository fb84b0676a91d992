/*
 * Opens a new changelog window on each invocation, so repeated clicks create separate windows;
 * errors while constructing it reach the armored error dialog.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.view.ChangelogFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ChangelogAction extends AbstractArmoredAction {

	public ChangelogAction(final Component component) {
		super(component, "application.action.changelog");
	}

	@Override
	protected void actionPerformedArmored(final ActionEvent e) {
		new ChangelogFrame().setVisible(true);
	}

}
