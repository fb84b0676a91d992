/*
 * Static helpers for Swing and AWT code. They place windows on the screen or relative to another
 * window, and turn a list of path nodes into a readable label. They also run TimerTasks on one
 * shared daemon timer, build GridBagConstraints with a 5-pixel gap at the bottom and right, look
 * up a table's alternate row color, and collect the text of a component tree. The timer is the
 * only shared state, and no method has to be called before another.
 */
package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Classes;
import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import sun.swing.DefaultLookup;

/**
 * General util class for the GUI.
 * Contains some often needed functions.
 */
public final class ViewUtil {
	/**
	 * The private constructor stops the class from being created, since every member is static.
	 */
	private ViewUtil() {
	}

	public static void center(Window w) {
		center(w, w.getWidth(), w.getHeight());
	}

	/**
	 * Centers on the primary screen size from the default Toolkit: with a 1920x1080 screen and an
	 * 800x600 window, the bounds become (560, 240, 800, 600).
	 */
	public static void center(Window w, int width, int height) {
		Dimension size = new Dimension(width, height);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		w.setBounds((screen.width - size.width) / 2, (screen.height - size.height) / 2, size.width, size.height);
	}

	public static void center(Window parent, Window w) {
		center(parent, w, w.getWidth(), w.getHeight());
	}

	/**
	 * Does the same arithmetic against the parent's size, then shifts it by the parent's position,
	 * so the child sits centered over the parent rather than the screen.
	 */
	public static void center(Window parent, Window w, int width, int height) {
		Dimension size = new Dimension(width, height);
		Dimension screen = parent.getSize();
		w.setBounds((screen.width - size.width) / 2 + parent.getX(), (screen.height - size.height) / 2 + parent.getY(), size.width, size.height);
	}

	public static void right(Window parent, Window w, int width, int height) {
		center(parent, w, width, height);
		int maxRight = 0;
		// Adds up the widths of all screen devices to get a right-hand limit.
		for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			maxRight += gd.getDefaultConfiguration().getBounds().width;
		}
		// Places the window just right of the parent unless its right edge would pass the limit.
		// For a 400-wide window, a parent at x=100 with width 800 on one 1920-wide screen gives
		// min(900, 1520)=900. The vertical position from the centering step is kept.
		w.setLocation(Math.min(parent.getX() + parent.getWidth(), maxRight - width), w.getY());
	}

	public static String renderMigPath(List<String> migPath) {
		return  renderMigPath(migPath, true);
	}

	/**
	 * Splits each node at its first "__" into a name and an index, and a node without "__" counts
	 * as index 0. With indexes, ["SG0__0", "SG2__0", "NAD__1"] gives "SG2 / NAD (2)": the index is
	 * shown one-based and left out when it is zero. A null list gives "". A suffix that is not an
	 * integer throws NumberFormatException when withIndex is true.
	 */
	public static String renderMigPath(List<String> migPath, boolean withIndex) {
		LinkedList<String> path = new LinkedList<>(migPath == null ? Collections.emptyList() : migPath);
		// Wurzelelement "SG0__0" wird nicht angezeigt
		if (!path.isEmpty() && path.getFirst().contains("SG0__0")) path.removeFirst();
		StringBuilder s = new StringBuilder();
		for (String node : path) {
			s.append(" / ");
			String name = node.contains("__") ? node.substring(0, node.indexOf("__")) : node;
			String index = node.contains("__") ? node.substring(node.indexOf("__") + 2) : "0";
			s.append(name); // Das ist das Wort, nicht das XPath!
			if (withIndex && !"0".equals(index)) {
				s.append(" (");
				s.append(Integer.parseInt(index) + 1);
				s.append(")");
			}
		}
		// Every node gets a leading " / ", so removing the first one leaves separators only
		// between nodes.
		return s.toString().replaceFirst(" / ", "");
	}

	/**
	 * One daemon timer serves both schedule methods, so pending tasks do not keep the JVM alive.
	 * Every task runs in turn on its single thread, and under java.util.Timer rules a task that
	 * throws ends that thread for all later callers.
	 */
	private static Timer TIMER = new Timer(true);

	public static void schedule(TimerTask task, long delay, long period) {
		TIMER.schedule(task, delay, period);
	}

	public static void schedule(TimerTask task, long delay) {
		TIMER.schedule(task, delay);
	}

	/**
	 * Returns the look-and-feel's "Table.alternateRowColor" for the component's UI delegate. It
	 * falls back to white when the component is not a JComponent or its ui field holds no
	 * ComponentUI.
	 */
	public static Color getUnselectedTableCellRendererBackground(Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			// Das ui-Feld wird per Reflection gelesen
			Object ui = Classes.getFieldValue(jc, "ui");
			if (ui instanceof ComponentUI) {
				return DefaultLookup.getColor(jc, (ComponentUI) ui, "Table.alternateRowColor");
			}
		}
		return Color.WHITE;
	}

	public static GridBagConstraints fixCon(int gridx, int gridy) {
		return fixCon(gridx, gridy, 1, 1);
	}

	/**
	 * Builds a fixed cell with zero weights, no fill (0), a west anchor and a 5-pixel gap below
	 * and to the right.
	 */
	public static GridBagConstraints fixCon(int gridx, int gridy, int gridwidth, int gridheight) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0, 0, GridBagConstraints.WEST, 0, new Insets(0, 0, 5, 5), 0, 0);
	}

	public static GridBagConstraints fixCon(int gridx, int gridy, int gridwidth, int gridheight, int anchor) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0, 0, anchor, 0, new Insets(0, 0, 5, 5), 0, 0);
	}

	/**
	 * Builds a growing cell with weight 1 both ways and fill BOTH, so the component takes up the
	 * spare space.
	 */
	public static GridBagConstraints dynCon(int gridx, int gridy, int gridwidth, int gridheight) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0);
	}

	/**
	 * Walks the tree breadth-first. When Methods.find yields a getText method, a String result is
	 * appended and the children are not visited; only containers without one are expanded. The
	 * walk stops early if the next queued entry is null. Text between angle brackets is stripped
	 * at the end, so "<html><b>Name</b></html>" becomes "Name".
	 */
	public static String getText(Component component) {
		StringBuilder string = new StringBuilder();
		List<Component> queue = new LinkedList<>();
		queue.add(component);
		while (!queue.isEmpty() && queue.get(0) != null) {
			component = queue.remove(0);
			Method method = Methods.find("getText", component);
			if (method != null) {
				Object o = Methods.execute(method, component);
				if (o instanceof String) {
					string.append(o);
				}
			}
			else if (component instanceof Container) {
				queue.addAll(Objects.asList(((Container) component).getComponents()));
			}
		}
		return string.toString().replaceAll("<.*?>", "");
	}
}
