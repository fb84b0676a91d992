/*
 * Shows an information dialog whose text is a resource template filled with the licensed user
 * name; any failure is reported by the armored base class.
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

public class AboutAction extends AbstractArmoredAction {

	public AboutAction(Component component) {
		super(component, "application.action.about");
	}

	@Override
	protected void actionPerformedArmored(final ActionEvent e) {
		final JPanel main = new JPanel(new GridLayout(1, 1));
		final LicenseInfo licenseInfo = new LicenseInfo();
		final String template = getString("application.action.about.text");
		// The user name is passed as argument {0} of the template and is read from a fresh
		// LicenseInfo each time the action runs.
		main.add(new JLabel(MessageFormat.format(template, licenseInfo.getUserName())));
		JOptionPane.showMessageDialog(getComponent(), main, getString("application.action.about"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
