/*
 * Builds the registration form: a status message, a user name field and a scrollable license key
 * area, all prefilled from the constructor arguments. The constructor stores the texts before it
 * builds the layout, because createComponent reads them back through getUsername and getLicensekey
 * to choose the message. Callers such as a confirm dialog read the edited values afterwards
 * through the same two getters.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.SizedTextField;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class RegistrationComponent extends JPanel implements JEdiViewResource {

	private final JTextField username = new SizedTextField(400);
	private final JTextArea licensekey = new JTextArea();

	public RegistrationComponent(final String userName, final String licenseKey) {
		// The one-cell grid makes the single built panel fill the whole component.
		super(new GridLayout(1, 1));
		this.username.setText(userName);
		this.licensekey.setText(licenseKey);
		this.add(this.createComponent());
	}

	public String getUsername() {
		return this.username.getText();
	}

	public String getLicensekey() {
		return this.licensekey.getText();
	}

	private Component createComponent() {
		// Hauptpanel:
		final JPanel main = new JPanel(new BorderLayout(5, 5));

		// Meldung:
		final LicenseInfo li = new LicenseInfo();
		// Validity comes from a fresh LicenseInfo and not from the texts in the fields, so the
		// message reflects the stored license even if the caller passed other values.
		final boolean isValid = li.isValid();
		final JLabel messageLabel = new JLabel();
		final String message;
		// Message choice: a demo license comes first. Otherwise, a non-empty name and key with a
		// valid license give the registered text with LicenseInfo's user name. Both non-empty but
		// invalid give the wrong-key text. An empty name or key asks the user to register.
		if (LicenseInfo.isDemo()) {
			message = this.getString("registrationcomponent.demolicense");
		} else {
			final boolean isRegistered = !this.getUsername().isEmpty() && !this.getLicensekey().isEmpty();
			if (isRegistered) {
				if (!isValid) {
					message = this.getString("registrationcomponent.wrongkey");
				} else {
					message = MessageFormat.format(this.getString("registrationcomponent.registered"), li.getUserName());
				}
			} else {
				message = this.getString("registrationcomponent.pleaseregister");
			}
		}
		messageLabel.setText(message);
		messageLabel.setBorder(BorderFactory.createTitledBorder(""));

		// Name:
		final JPanel userPanel = new JPanel(new GridLayout(1, 1));
		userPanel.setBorder(BorderFactory.createTitledBorder(this.getString("registrationcomponent.username")));
		userPanel.add(this.username);

		// Norden:
		final JPanel northPanel = new JPanel(new BorderLayout(5, 5));
		northPanel.add(messageLabel, BorderLayout.NORTH);
		northPanel.add(userPanel, BorderLayout.CENTER);

		// Schlüssel:
		final JPanel licensePanel = new JPanel(new GridLayout(1, 1));
		licensePanel.setBorder(BorderFactory.createTitledBorder(this.getString("registrationcomponent.licensekey")));
		final JScrollPane licenseScrollPane = new JScrollPane(this.licensekey) {
			@Override
			public Dimension getPreferredSize() {
				final Dimension size = super.getPreferredSize();
				// The key area is at least as wide as the name field and at least 200 pixels tall;
				// before the field is laid out its width is 0, so only the scroll pane's own width
				// counts then.
				size.width = Math.max(size.width, RegistrationComponent.this.username.getWidth());
				size.height = Math.max(size.height, 200);
				return size;
			}
		};
		licensePanel.add(licenseScrollPane);

		// Haupt:
		main.add(northPanel, BorderLayout.NORTH);
		main.add(licensePanel, BorderLayout.CENTER);

		// Demo-Lizenz: Eingaben sperren
		if (LicenseInfo.isDemo()) {
			// In demo mode both inputs are disabled, so the getters return the prefilled values
			// unchanged.
			this.username.setEnabled(false);
			this.licensekey.setEnabled(false);
		}

		return main;
	}
}
