/*
 * Shows a registration panel with the user name and license key, pre-filled from the constructor
 * arguments and read back through the getters after the user edits them. A status message above
 * the fields is chosen once at construction: a prompt to register when either value is empty,
 * otherwise a wrong-key or registered notice depending on a fresh LicenseInfo's validity.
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

    /**
     * The fields are filled before createComponent runs, because the status message tests them for
     * emptiness.
     */
    public RegistrationComponent(String userName, String licenseKey) {
        super(new GridLayout(1, 1));
        this.username.setText(userName);
        this.licensekey.setText(licenseKey);
        add(createComponent());
    }

    public String getUsername() {
        return username.getText();
    }

    public String getLicensekey() {
        return licensekey.getText();
    }

    private Component createComponent() {
        final JPanel main = new JPanel(new BorderLayout(5, 5));

        final LicenseInfo li = new LicenseInfo();
        final boolean isValid = li.isValid();

        final JLabel messageLabel = new JLabel();
        final boolean isRegistered = !getUsername().isEmpty() && !getLicensekey().isEmpty();
        final String message;
        // Validity and the user name in the notice come from the new LicenseInfo, not from the
        // values shown here, and the message is not updated when the fields change.
        if (isRegistered) {
            if (!isValid) {
                message = getString("registrationcomponent.wrongkey");
            } else {
                message = MessageFormat.format(getString("registrationcomponent.registered"), li.getUserName());
            }
        } else {
            message = getString("registrationcomponent.pleaseregister");
        }
        messageLabel.setText(message);
        messageLabel.setBorder(BorderFactory.createTitledBorder(""));

        final JPanel userPanel = new JPanel(new GridLayout(1, 1));
        userPanel.setBorder(BorderFactory.createTitledBorder(getString("registrationcomponent.username")));
        userPanel.add(username);

        final JPanel northPanel = new JPanel(new BorderLayout(5, 5));
        northPanel.add(messageLabel, BorderLayout.NORTH);
        northPanel.add(userPanel, BorderLayout.CENTER);

        final JPanel licensePanel = new JPanel(new GridLayout(1, 1));
        licensePanel.setBorder(BorderFactory.createTitledBorder(getString("registrationcomponent.licensekey")));
        final JScrollPane licenseScrollPane = new JScrollPane(licensekey) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                // Keeps the key area at least as wide as the user name field and at least 200
                // pixels high; before layout the field's width is 0, so the scroll pane's own
                // width applies.
                size.width = Math.max(size.width, username.getWidth());
                size.height = Math.max(size.height, 200);
                return size;
            }
        };

        licensePanel.add(licenseScrollPane);

        main.add(northPanel, BorderLayout.NORTH);
        main.add(licensePanel, BorderLayout.CENTER);
        return main;
    }
}
