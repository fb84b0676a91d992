/*
 * Shows the registration form and stores the entered credentials in LicenseInfo, repeating until
 * the license is valid.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.RegistrationComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Update der Registrierung.
 */
public class UpdateLicenseAction extends AbstractArmoredAction {

	public UpdateLicenseAction(final Component component) {
		super(component, "application.action.license");
	}

	@Override
	protected void actionPerformedArmored(ActionEvent e) {
		// Dialog aufbauen:
		final LicenseInfo li = new LicenseInfo();
		final String userName = li.getUserName();
		final String licenseKey = li.getLicenseKey();
		// The flag forces at least one pass even when the stored license is already valid.
		boolean first = true;
		while (!li.isValid() || first) {
			first = false;
			final RegistrationComponent rc = new RegistrationComponent(userName, licenseKey);
			final boolean isDemo = LicenseInfo.isDemo();
			if (!isDemo) {
				final int state = JOptionPane.showConfirmDialog(null, rc, this.getString("registrationcomponent.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				// OK saves the entered name and key. Cancel restores the values read before the
				// loop, so an invalid stored license brings the form up again.
				if (state == JOptionPane.OK_OPTION) {
					li.setCredentials(rc.getUsername(), rc.getLicensekey());
				} else {
					li.setCredentials(userName, licenseKey);
				}
			} else {
				// For a demo license the form is only displayed, with its inputs disabled.
				JOptionPane.showMessageDialog(null, rc, this.getString("registrationcomponent.title"), JOptionPane.PLAIN_MESSAGE);
			}
		}
	}
}
