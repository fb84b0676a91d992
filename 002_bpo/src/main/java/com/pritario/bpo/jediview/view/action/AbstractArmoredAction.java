/*
 * Base for actions whose work goes in actionPerformedArmored; the final actionPerformed runs that
 * method and turns any Exception into a logged error plus an error dialog. The dialog shows the
 * message and, when stack text exists, a button that expands the dialog in place to reveal the
 * trace. The component given at construction is exposed through getComponent and also parents
 * these dialogs.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ViewUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractArmoredAction extends AbstractResourceAction {

	/* defaults */
	private static final Logger log = LoggerFactory.getLogger(AbstractArmoredAction.class);

	/* components */
	private final Component component;

	public AbstractArmoredAction(final Component component, final String name) {
		super(name);
		this.component = component;
	}

	/**
	 * Final so subclasses cannot bypass the error handling; only Exception is caught, so Errors
	 * still propagate to the event thread.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		try {
			actionPerformedArmored(e);
		}
		// an error occured within the implementation
		catch (final Exception ex) {
			// log the error
			log.error("An unexpected error occurred.", ex);

			// get details
			final StringWriter out = new StringWriter();
			ex.printStackTrace(new PrintWriter(out));
			final String stack = out.toString();

			// inform user
			final String template = getString("armored.action.error.occured");
			// A null exception message becomes an empty string, so MessageFormat does not insert
			// the text null into the template.
			final String m = MessageFormat.format(template, Utils.nvl(ex.getMessage(), ""));
			if (Utils.nvl(stack, "").isEmpty()) {
				JOptionPane.showMessageDialog(getComponent(), m, getApplicationName(), JOptionPane.ERROR_MESSAGE);
			} else {

				// panel containing the dialog
				final JPanel pan = new JPanel(new BorderLayout(5, 5));
				pan.add(new JLabel(m), BorderLayout.NORTH);

				// panel for details
				final JPanel details = new JPanel(new BorderLayout(0, 0));
				pan.add(details, BorderLayout.CENTER);

				// button configuration
				final JButton btn = new JButton(
						new AbstractResourceAction(getString("armored.action.show.details")) {

							// Clicking has effect once: removeAll also removes this button, and
							// the details panel then switches to a single-cell grid holding a
							// read-only 400x200 scrolling trace.
							@Override
							public void actionPerformed(final ActionEvent e) {

								// clear panel
								details.removeAll();

								// add details to panel
								final JTextPane error = new JTextPane();
								error.setText(stack);
								error.setEditable(false);
								final JScrollPane sp = new JScrollPane(error);
								sp.setPreferredSize(new Dimension(400, 200));
								details.setLayout(new GridLayout(1, 1));
								details.add(sp);

								// enlarge main window and center
								final Window window = SwingUtilities.getWindowAncestor(details);
								// Packing grows the enclosing dialog to fit the newly added trace,
								// and it is recentred after the size change.
								window.pack();
								ViewUtil.center(window);

								// deselect details text
								error.select(0, 0);
							}
						});
				details.add(btn, BorderLayout.EAST);

				JOptionPane.showMessageDialog(getComponent(), pan, getApplicationName(),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected abstract void actionPerformedArmored(final ActionEvent e) throws Exception;

	protected Component getComponent() {
		return component;
	}
}
