package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.lang.management.ManagementFactory;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>
 * This class is meant to be used like this:
 * <p>
 * <code>
 * <pre>
 * WaitWindow waitWindow = WaitWindow.show(parent, &quot;Title&quot;, &quot;Message&quot;);
 * try {
 * 	// long taking operation
 * } finally {
 * 	waitWindow.close();
 * }
 * </pre>
 * </code>
 */
@Slf4j
public class WaitWindow extends JDialog {

	private final Window parent;

	/**
	 * @param parent
	 * @param title
	 * @param text
	 * @throws HeadlessException
	 */
	private WaitWindow(final Window parent, final String title, final Object text) throws HeadlessException {
		// Modeless, so the calling thread keeps running the operation while this shows. The parent
		// is blocked by disabling it in show instead.
		super(parent, title, ModalityType.MODELESS);

		this.parent = parent;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setResizable(false);
		setUndecorated(true);
		// Disabled so the dialog itself takes no input.
		setEnabled(false);
		
		setIconImage(getToolkit().createImage(getClass().getClassLoader().getResource("logo.png")));

		getRootPane().setWindowDecorationStyle(JRootPane.NONE);

		getContentPane().setLayout(new GridLayout());

		final JPanel frame = new JPanel(new GridLayout());
		final JPanel main = new JPanel(new GridLayout());

		getContentPane().add(frame);
		frame.add(main);

		frame.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(Color.GRAY, 2)));
		// A Component is shown as is; any other value is shown as label text, and null shows as
		// "null".
		main.add(text instanceof Component ? (Component) text : new JLabel(String.valueOf(text)));
		main.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), title), BorderFactory.createEmptyBorder(10, 10, 10, 10))));

		pack();
	}

	/**
	 * show the window and return it
	 * 
	 * @param title
	 *            title of the <code>WaitWindow</code>
	 * @param text
	 *            text of the <code>WaitWindow</code>
	 * @return the window
	 */
	public static WaitWindow show(final Window parent, final String title, final Object text) {
		if (parent != null) {
			// The parent is disabled before the dialog is built and only re-enabled by close.
			// Every show must therefore be paired with close, as in the finally pattern above.
			parent.setEnabled(false);
		}
		final WaitWindow waitWindow = new WaitWindow(parent, title, text);
		if (parent != null) {
			// position wait window over parent
			ViewUtil.center(parent, waitWindow);
		} else {
			// if no parent, position window in center of the screen
			ViewUtil.center(waitWindow);
		}
		// stays hidden while a debugger agent is attached
		waitWindow.setVisible(!Objects.contains(ManagementFactory.getRuntimeMXBean().getInputArguments(), s -> s.contains("-agentlib:jdwp")));
		try {
			// Paints at once rather than waiting for a repaint. Any failure here is only logged,
			// so the caller still gets the window and can close it.
			final Graphics g = waitWindow.getGraphics();
			try {
				waitWindow.paint(g);
			} finally {
				if (g != null) {
					g.dispose();
				}
			}
		} catch (final Exception e) {
			log.warn("Exception occurred while painting WaitWindow.", e);
		}
		return waitWindow;
	}

	/**
	 * close the window
	 */
	public final void close() {
		// The parent is re-enabled before hiding so it is usable again as soon as this disappears.
		if (parent != null) {
			parent.setEnabled(true);
		}
		setVisible(false);
		dispose();
	}

	/**
	 * executes a operation with a WaitWindow and returns the result of it or <code>null</code> if none.
	 * 
	 * @param parent
	 *            for the wait window
	 * @param title
	 *            for the wait window
	 * @param text
	 *            the text
	 * @param worker
	 *            the operation to execute
	 * @throws Exception
	 */
	public static <W> W showGet(final Window parent, final String title, final Object text, final Worker<W> worker) throws Exception {
		final WaitWindow ww = WaitWindow.show(parent, title, text);
		W w = null;
		try {
			w = worker.execute();
		} finally {
			// Runs even when the worker throws; the exception still propagates to the caller.
			ww.close();
		}
		return w;
	}

	/**
	 * executes an operation with a WaitWindow
	 * 
	 * @param parent
	 *            for the wait window
	 * @param title
	 *            for the wait window
	 * @param text
	 *            the text
	 * @param worker
	 *            the operation to execute
	 * @throws Exception
	 */
	public static void show(final Window parent, final String title, final Object text, final VoidWorker worker) throws Exception {
		final WaitWindow ww = WaitWindow.show(parent, title, text);
		try {
			worker.execute();
		} finally {
			// Runs even when the worker throws; the exception still propagates to the caller.
			ww.close();
		}
	}

	public static interface Worker<W> {
		W execute() throws Exception;
	}

	public static interface VoidWorker {
		void execute() throws Exception;
	}
}
