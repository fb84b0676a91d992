/*
 * Base for actions whose work runs in actionPerformedArmored: the final actionPerformed calls it
 * and turns any Exception into a log entry and an error dialog titled with the application name.
 * When a stack trace is available, the dialog gets a button that expands the trace in place. The
 * class also offers file and directory choosers set up for single selection, plus lookups of the
 * root and window of the component given at construction.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ViewUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basisklasse f&uuml;r Aktionen, die Ausnahmen abfangen, protokollieren
 * und in einem Fehlerdialog mit optionalen Details anzeigen.
 */
public abstract class AbstractArmoredAction extends AbstractResourceAction {

	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(AbstractArmoredAction.class);
	/**
	 * Aktu&auml;re Komponente.
	 */
	private final Component component;

	/**
	 * Konstruktor.
	 * 
	 * @param component
	 *            Aktu&auml;re Komponente
	 * @param name
	 *            Name
	 */
	public AbstractArmoredAction(final Component component, final String name) {
		super(name);
		this.component = component;
	}

	/**
	 * Konstruktor.
	 * 
	 * @param component
	 *            Aktu&auml;re Komponente
	 * @param name
	 *            Name
	 * @param icon
	 *            Icon
	 */
	public AbstractArmoredAction(final Component component, final String name, final Icon icon) {
		super(name, icon);
		this.component = component;
	}

	/**
	 * Root.
	 * 
	 * @return Wurzelkomponente der Komponente
	 */
	protected final Component getRoot() {
		// Goes through getComponent, so a subclass that overrides that method also changes the
		// root and window found here.
		return SwingUtilities.getRoot(this.getComponent());
	}

	/**
	 * Ansprechbares Fenster.
	 * 
	 * @return Fenster der Komponente
	 */
	protected final Window getWindow() {
		return SwingUtilities.getWindowAncestor(this.getComponent());
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Only Exception is caught; Errors propagate to the caller unchanged.
		try {
			this.actionPerformedArmored(e);
		} catch (final Exception ex) {
			AbstractArmoredAction.log.error("An unexpected error occurred.", ex);
			final StringWriter out = new StringWriter();
			ex.printStackTrace(new PrintWriter(out));
			// The full stack trace, causes included, is rendered to text here so the details view
			// can show it later without keeping the exception.
			final String stack = out.toString();
			final String m = MessageFormat.format(this.getString("armored.action.error.occured"), Utils.nvl(ex.getMessage(), ""));
			// With an empty trace the dialog shows only the message; otherwise it uses a panel
			// with the message on top and a details area below.
			if (Utils.nvl(stack, "").isEmpty()) {
				JOptionPane.showMessageDialog(this.getComponent(), m, this.getApplicationName(), JOptionPane.ERROR_MESSAGE);
			} else {
				final JPanel pan = new JPanel(new BorderLayout(5, 5));
				pan.add(new JLabel(m), BorderLayout.NORTH);
				final JPanel details = new JPanel(new BorderLayout(0, 0));
				pan.add(details, BorderLayout.CENTER);
				final JButton btn = new JButton(new AbstractResourceAction(this.getString("armored.action.show.details")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Clicking replaces the button in the details panel with a read-only
						// 400x200 scrolling trace. The dialog window is then packed and centered
						// again so it grows to fit the new content.
						details.removeAll();
						final JTextPane error = new JTextPane();
						error.setText(stack);
						error.setEditable(false);
						final JScrollPane sp = new JScrollPane(error);
						sp.setPreferredSize(new Dimension(400, 200));
						details.setLayout(new GridLayout(1, 1));
						details.add(sp);
						final Window window = SwingUtilities.getWindowAncestor(details);
						window.pack();
						ViewUtil.center(window);
						// Moves the caret to the start so the trace is shown from its first line.
						error.select(0, 0);
					}
				});
				details.add(btn, BorderLayout.EAST);
				JOptionPane.showMessageDialog(this.getComponent(), pan, this.getApplicationName(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Eigentliche {@code actionPerformed}-Methode.
	 * 
	 * @param e
	 * @throws java.lang.Exception
	 */
	protected abstract void actionPerformedArmored(ActionEvent e) throws Exception;

	/**
	 * {@code JFileChooser} mit {@code FileFilter}.
	 * 
	 * @param path
	 *            Pfad
	 * @param fileDesc
	 *            Anzeigename
	 * @param fileExtensions
	 *            Dateiendungen
	 * @return {@code JFileChooser}
	 */
	protected final JFileChooser createFileChooser(final String path, final String fileDesc, final String... fileExtensions) {
		final JFileChooser fc = new JFileChooser(path);
		// Only files matching the given extensions are listed, since the accept-all filter is
		// turned off.
		fc.setFileFilter(new FileNameExtensionFilter(fileDesc, fileExtensions));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		return fc;
	}

	/**
	 * {@code JFileChooser} f&uuml;r Verzeichnisse.
	 * 
	 * @param path
	 *            Pfad
	 * @return {@code JFileChooser}
	 */
	protected final JFileChooser createDirChooser(final String path) {
		// A null or empty path falls back to the system temporary directory.
		final JFileChooser fc = new JFileChooser(Utils.nvl(Utils.nvl(path, "").isEmpty() ? null : path, System.getProperty("java.io.tmpdir")));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		// For each combo box found inside the chooser, its parent container is hidden while the
		// box's model is empty and shown otherwise.
		for (final JComboBox<?> box : AbstractArmoredAction.find(fc, JComboBox.class)) {
			box.getParent().setVisible(box.getModel().getSize() > 0);
		}
		return fc;
	}

	/**
	 * Depth-first search for components of the given type; once a component matches, its own
	 * children are not searched. Results go into a set, so duplicates collapse and order is not
	 * kept.
	 */
	private static <T> Set<T> find(Component comp, Class<T> clazz) {
		final HashSet<T> result = new HashSet<T>();
		if (clazz.isInstance(comp)) {
			result.add(clazz.cast(comp));
		} else {
			if (comp instanceof Container) {
				for (final Component child : ((Container) comp).getComponents()) {
					result.addAll(AbstractArmoredAction.find(child, clazz));
				}
			}
		}
		return result;
	}

	/**
	 * Not final, so subclasses may return a different component; the error dialogs, getRoot and
	 * getWindow all use this value.
	 */
	protected Component getComponent() {
		return this.component;
	}
}
