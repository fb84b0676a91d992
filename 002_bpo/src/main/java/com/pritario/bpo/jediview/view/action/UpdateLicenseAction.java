/*
 * Shows the registration dialog prefilled with the stored user name and key, stores what the user
 * confirms, and repeats the dialog until the license reports itself valid.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.RegistrationComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class UpdateLicenseAction extends AbstractArmoredAction {

	public UpdateLicenseAction(final Component component) {
		super(component, "application.action.license");
	}

	@Override
	protected void actionPerformedArmored(final ActionEvent e) {
		final LicenseInfo li = new LicenseInfo();
		final String userName = li.getUserName();
		final String licenseKey = li.getLicenseKey();
		// continue until license is valid
		boolean first = true;
		// The flag forces the dialog to appear once even when the current license is already
		// valid.
		while (!li.isValid() || first) {
			first = false;
			final RegistrationComponent rc = new RegistrationComponent(userName, licenseKey);
			if (JOptionPane.showConfirmDialog(null, rc, getString("registrationcomponent.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
				li.setCredentials(rc.getUsername(), rc.getLicensekey());
			} else {
				// Cancel restores the credentials read at the start, so a valid original license
				// ends the loop while an invalid one brings the dialog back.
				li.setCredentials(userName, licenseKey);
			}
		}
	}
}
