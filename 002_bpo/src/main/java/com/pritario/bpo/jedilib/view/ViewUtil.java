package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Classes;
import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 *		Sammlung verschiedener Anzeige-Methoden.
 */
public final class ViewUtil {
	/**
	 * Daemon timer: a single background thread runs all scheduled tasks in turn. It is not the
	 * Swing event thread and does not keep the JVM alive.
	 */
	private static Timer TIMER = new Timer(true);

	private ViewUtil() {
		// noop
	}

	/**
	 * Zentriert ein Fenster auf dem Bildschirm
	 * @param w
	 */
	public static void center(final Window w) {
		center(w, w.getWidth(), w.getHeight());
	}

	/**
	 * Zentriert ein Fenster auf dem Bildschirm
	 * @param w
	 * @param width Die gewünschte Breite
	 * @param height Die gewünschte Höhe
	 */
	public static void center(final Window w, final int width, final int height) {
		final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice[] gs = ge.getScreenDevices();
		final Dimension size = new Dimension(width, height);
		// Always centred on the first screen device: 800x600 on 1920x1080 goes to (560, 240).
		final DisplayMode screen = gs[0].getDisplayMode();
		w.setBounds(
			(screen.getWidth() - size.width) / 2,
			(screen.getHeight() - size.height) / 2,
			size.width,
			size.height
		);
	}

	/**
	 * Zentriert ein Fenster auf einem anderem
	 * @param parent
	 * @param w
	 */
	public static void center(final Window parent, final Window w) {
		center(parent, w, w.getWidth(), w.getHeight());
	}

	/**
	 * Zentriert ein Fenster auf einem anderen
	 * @param parent
	 * @param w
	 * @param width Die gewünschte Breite
	 * @param height Die gewünschte Höhe
	 */
	public static void center(final Window parent, final Window w, final int width, final int height) {
		final Dimension size = new Dimension(width, height);
		final Dimension screen = parent.getSize();
		// Relative to the parent: a parent at (100, 50) sized 1000x800 puts a 400x200 window at
		// (400, 350).
		w.setBounds(
			(screen.width - size.width) / 2 + parent.getX(),
			(screen.height - size.height) / 2 + parent.getY(),
			size.width,
			size.height
		);
	}

	/**
	 * Setzt ein Fenster rechts neben ein anderes
	 * @param parent
	 * @param w
	 * @param width Die gewünschte Breite
	 * @param height Die gewünschte Höhe
	 */
	public static void right(final Window parent, final Window w, final int width, final int height) {
		// The vertical position comes from centring on the parent; only x is changed afterwards.
		center(parent, w, width, height);
		// Sums all screen widths, treating the screens as placed side by side. Two screens 1920
		// wide give 3840; a parent at x 3000 with width 600 and a window 400 wide give min(3600,
		// 3440) = 3440.
		int maxRight = 0;
		for (final GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			maxRight += gd.getDefaultConfiguration().getBounds().width;
		}
		w.setLocation(Math.min(parent.getX() + parent.getWidth(), maxRight - width), w.getY());
	}

	/**
	 * Baut aus einem MigPath eine Anzeigekette unter Berücksichtigung des Indexes.
	 * <p><b>Beispiel:</b> <tt>SG0__0.SG2__0.SG2__1.SG2__2</tt> wird <tt>SG2 / SG2 (2) / SG2 (3)</tt>
	 * @param migPath
	 * @return Der im MIG-Path übermittelte Pfad
	 */
	public static String renderMigPath(final List<String> migPath) {
		return renderMigPath(migPath, true);
	}

	/**
	 * Baut aus einem MigPath eine Anzeigekette, wahlweise mit Index.
	 * <p><b>Beispiel:</b> <tt>SG0__0.SG2__0.SG2__1.SG2__2</tt> wird <tt>SG2 / SG2 (2) / SG2 (3)</tt>
	 * @param migPath
	 * @param withIndex Wenn gesetzt wird es wie im Beispiel dargestellt, ansonsten nur der Elementname
	 * @return Der im MIG-Path übermittelte Pfad
	 */
	public static String renderMigPath(final List<String> migPath, final boolean withIndex) {
		// A null path gives an empty string.
		final LinkedList<String> path = new LinkedList<>(migPath == null ? Collections.<String>emptyList() : migPath);
		if (!path.isEmpty() && path.getFirst().contains("SG0__0")) {
			/* root nicht darstellen */
			path.removeFirst();
		}
		final StringBuilder s = new StringBuilder();
		for (final String node : path) {
			s.append(" / ");
			// A node without "__" counts as index 0 and gets no suffix. Other indexes must be
			// decimal integers, else parseInt throws NumberFormatException.
			final String name = node.contains("__") ? node.substring(0, node.indexOf("__")) : node;
			final String index = node.contains("__") ? node.substring(node.indexOf("__") + 2) : "0";
			s.append(name);
			if (withIndex && !"0".equals(index)) {
			s.append(" (");
			s.append(Integer.parseInt(index) + 1);
			s.append(")");
			}
		}
		// Every node is prefixed with " / "; only the first prefix is dropped.
		return s.toString().replaceFirst(" / ", "");
	}

	/** Startet eine periodische Aktion */
	public static void schedule(final TimerTask task, final long delay, final long period) {
		TIMER.schedule(task, delay, period);
	}

	/** Startet eine einmalige Aktion nach dem angegebenen Delay */
	public static void schedule(final TimerTask task, final long delay) {
		TIMER.schedule(task, delay);
	}

	/**
	 * Ermittelt die bevorzugte Hintergrundfarbe einer Standardcomponente.
	 * Besitzt die Komponente ein UI, wird <code>null</code> geliefert,
	 * ansonsten weiß.
	 *
	 * @param c
	 * @return Ein Farbwert oder <code>null</code>
	 */
	public static Color getUnselectedTableCellRendererBackground(final Component c) {
		if (c instanceof JComponent) {
			final JComponent jc = (JComponent) c;
			// Reads the field "ui" reflectively.
			final Object ui = Classes.getFieldValue(jc, "ui");
			if (ui instanceof ComponentUI) {
				return null;
			}
		}
		return Color.WHITE;
	}

	/** Liefert eine Konfiguration für ein GridBaglayout */
	public static GridBagConstraints fixCon(final int gridx, final int gridy) {
		return fixCon(gridx, gridy, 1, 1);
	}

	/** Liefert eine Konfiguration für ein GridBaglayout */
	public static GridBagConstraints fixCon(final int gridx, final int gridy, final int gridwidth, final int gridheight) {
		// No weight and no fill; anchored west with a 5 pixel gap below and to the right.
		return new GridBagConstraints(gridx,
			gridy,
			gridwidth,
			gridheight,
			0,
			0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5),
			0,
			0
		);
	}

	/** Liefert eine Konfiguration für ein GridBaglayout */
	public static GridBagConstraints fixCon(final int gridx, final int gridy, final int gridwidth, final int gridheight, final int anchor) {
		return new GridBagConstraints(gridx,
			gridy,
			gridwidth,
			gridheight,
			0,
			0,
			anchor,
			GridBagConstraints.NONE,
			new Insets(0, 0, 5, 5),
			0,
			0
		);
	}

	/** Liefert eine Konfiguration für ein GridBaglayout */
	public static GridBagConstraints dynCon(final int gridx, final int gridy, final int gridwidth, final int gridheight) {
		// Takes all extra space in both directions.
		return new GridBagConstraints(gridx,
			gridy,
			gridwidth,
			gridheight,
			1,
			1,
			GridBagConstraints.WEST,
			GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5),
			0,
			0
		);
	}

	/**
	 * Liefert alle Texte einer Komponente inklusive ihrer Kindkomponenten
	 *
	 * @param component Eine Komponente
	 * @return Sämtliche Texte
	 */
	public static String getText(Component component) {
		final StringBuilder string = new StringBuilder();
		final List<Component> queue = new LinkedList<>();

		queue.add(component);
		// Breadth-first; a null entry at the head ends the walk. A component with getText
		// contributes its text, and its children are skipped.
		while (!queue.isEmpty() && queue.get(0) != null) {
			component = queue.remove(0);
			final Method method = Methods.find("getText", component);
			if (method != null) {
				final Object o = Methods.execute(method, component);
				if (o instanceof String) {
					string.append(o);
				}
			} else if (component instanceof Container) {
				queue.addAll(Objects.asList(((Container) component).getComponents()));
			}
		}
		// Texts are joined without separator and HTML tags are removed, so "<html><b>A</b></html>"
		// gives "A".
		return string.toString().replaceAll("<.*?>", "");
	}
}
