/*
 * Toggles the visibility of a shared identifier view, but only when the comparison license is
 * present; otherwise it shows an access-denied dialog. The view is registered with the current
 * ExitAction at construction, so it is disposed with the application.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.view.diff.IdentifierView;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Zeigen des Identifier-&Uuml;bersichtsfensters.
 */
public class ShowIdentifierViewAction extends AbstractResourceAction {

	/**
	 * Fenster.
	 */
	private final IdentifierView<ViewConfiguration> identifierView;

	/**
	 * Konstruktor.
	 * 
	 * @param identifierView
	 */
	public ShowIdentifierViewAction(final IdentifierView<ViewConfiguration> identifierView) {
		super("jedilib.identifierview.activate");
		this.identifierView = identifierView;
		// Um es beim Schließen der Anwendung zu schließen:
		ExitAction.getCurrent().addFrame(identifierView);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!LicenseInfo.isVergleichLicensed()) {
			// The dialog's parent is a new frame that is never shown.
			final JFrame frame = new JFrame("Zugriff verweigert");
			final JPanel main = new JPanel(new GridLayout(1, 1));
			main.add(new JLabel("Kein Zugriff mit dieser Lizenzversion"));
			JOptionPane.showMessageDialog(frame, main);
		} else {
			this.identifierView.setVisible(!this.identifierView.isVisible());
		}
	}

	public void updateView() {
		// A null view is tolerated here, and ExitAction also skips null frames when disposing.
		if (this.identifierView != null) {
			this.identifierView.update();
		}
	}
}
