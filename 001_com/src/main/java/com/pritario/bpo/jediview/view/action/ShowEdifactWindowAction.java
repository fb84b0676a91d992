/*
 * Toggles a frame that hosts an EDIFACT component, gated by license: titles containing "Parser"
 * need the parser license, titles containing "Builder" need the builder license, and anything else
 * gets an access-denied message. The frame is created once in the constructor and registered with
 * the current ExitAction, so it is disposed when the application closes. Closing the frame calls
 * the same action, so the frame is hidden rather than disposed.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.AbstractEdifactComponent;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Zeigen der EDIFACT-Komponenten.
 */
public class ShowEdifactWindowAction extends AbstractResourceAction {

	private final EdifactFrame edifactFrame;
	private final AbstractEdifactComponent component;

	/**
	 * Konstruktor.
	 * 
	 * @param comp
	 *            {@code EdifactWindowComponent}
	 * @param activateRes
	 * @param titleRes
	 */
	public ShowEdifactWindowAction(final AbstractEdifactComponent comp, final String activateRes, final String titleRes) {
		super(activateRes);
		this.edifactFrame = new EdifactFrame(this, this.getString(titleRes), comp);
		ExitAction.getCurrent().addFrame(this.edifactFrame);
		this.component = comp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The component is reset on every call, before the license check, whether the frame is
		// about to be shown, hidden or refused.
		this.edifactFrame.reset();

		// The check goes by the translated title text, so the resource named by titleRes must
		// contain "Parser" or "Builder" for access to be granted.
		if (LicenseInfo.isParserLicensed() && this.edifactFrame.getTitle().contains("Parser")) {
			this.edifactFrame.setVisible(!this.edifactFrame.isVisible());
		} else if (LicenseInfo.isBuilderLicensed() && this.edifactFrame.getTitle().contains("Builder")) {
			this.edifactFrame.setVisible(!this.edifactFrame.isVisible());
		} else {
			final JPanel main = new JPanel(new GridLayout(1, 1));
			main.add(new JLabel("Kein Zugriff mit dieser Lizenzversion"));
			JOptionPane.showMessageDialog(this.component, main);
		}
	}

	public EdifactFrame getEdifactFrame() {
		return this.edifactFrame;
	}

	/**
	 * {@code EdifactFrame}.
	 */
	public static final class EdifactFrame extends BaseFrame {

		private final AbstractEdifactComponent edifactWindowComponent;

		/**
		 * Konstruktor.
		 * 
		 * @param action
		 * @param title
		 * @param edifactWindowComponent
		 */
		private EdifactFrame(final ShowEdifactWindowAction action, final String title, final AbstractEdifactComponent edifactWindowComponent) throws HeadlessException {
			super(title);
			this.edifactWindowComponent = edifactWindowComponent;
			// The frame does nothing on close by itself; the listener routes closing through the
			// action, which resets the component and flips visibility to hidden.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					action.actionPerformed(new ActionEvent(this, 0, ""));
				}
			});

			// Größe:
			final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// The size is capped at 1280x768 and at the screen, with 40 pixels of height held
			// back; on a 1366x768 screen this gives 1280x728.
			ViewUtil.center(this, Math.min(1280, screen.width), Math.min(768, screen.height - 40));

			// Layout:
			this.getContentPane().setLayout(new GridLayout());
			this.getContentPane().add(edifactWindowComponent);
		}

		private void reset() {
			this.edifactWindowComponent.reset(true);
		}
	}
}
