/*
 * Opens the desktop mail client with a new message to a fixed recipient, using the application
 * name as the subject.
 */
package com.pritario.bpo.jediview.view.action;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ContactAction extends AbstractArmoredAction {

	public ContactAction(Component component) {
		super(component, "application.action.contact");
	}

	@Override
	protected void actionPerformedArmored(ActionEvent e) {
		contactAction(getString("application.name"));
	}

	/**
	 * Create new mail to developer
	 */
	public static void contactAction(String applicationName) {
		// Spaces are percent-encoded because java.net.URI rejects raw spaces with a
		// URISyntaxException.
		final String content = ("?subject=" + applicationName).replaceAll(" ", "%20");
		try {
			Desktop.getDesktop().mail(new URI("mailto:contact@mail.example" + content));
		} catch (IOException | URISyntaxException e) {
			// Checked failures are rethrown unchecked so that, when called from
			// actionPerformedArmored, they appear in the armored error dialog.
			throw new RuntimeException(e);
		}
	}
	
}
