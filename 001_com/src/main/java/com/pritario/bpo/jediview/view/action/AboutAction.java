/*
 * Shows an information dialog over the action's component: the demo text for a demo license,
 * otherwise the about text with the licensed user name filled into its placeholder. Any exception
 * thrown here is reported through the base class's error dialog.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.model.LicenseInfo;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Über.
 */
public class AboutAction extends AbstractArmoredAction {

	public AboutAction(final Component component) {
		super(component, "application.action.about");
	}

	@Override
	protected void actionPerformedArmored(ActionEvent e) {
		// Hauptkomponente aufbauen:
		final JPanel main = new JPanel(new GridLayout(1, 1));
		final LicenseInfo licenseInfo = new LicenseInfo();
		// The user name is only read for a non-demo license.
		main.add(new JLabel(LicenseInfo.isDemo() ? this.getString("application.action.about.textdemo") : MessageFormat.format(this.getString("application.action.about.text"), licenseInfo.getUserName())));
		// Dialog anzeigen:
		JOptionPane.showMessageDialog(this.getComponent(), main, this.getString("application.action.about"), JOptionPane.INFORMATION_MESSAGE);
	}
}
