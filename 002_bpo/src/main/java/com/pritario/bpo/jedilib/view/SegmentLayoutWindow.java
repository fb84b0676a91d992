/*
 * Shows, in one always-on-top frame, the layout of the message segment that contains or starts a
 * selected item: rows for its enclosing groups and the segment itself, then one row per child
 * element, with the selected element highlighted. The open window and a map of named selection
 * sources are static and shared. putCaller registers sources, toggle creates the window and
 * subscribes it to every registered source, and close unsubscribes and disposes it. Each selection
 * event calls setItem, which rebuilds the content and packs the frame. renderImage builds a window
 * that is never shown and paints the same layout into an image.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.SegmentChild;
import com.pritario.bpo.jedilib.model.Simple;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *		Ermittelt das zum Nachrichtenelement passende Segment und
 *		zeigt die Struktur des Nachrichtensegments an.
 */
public class SegmentLayoutWindow extends BaseFrame implements ElementSelectionListener<Item> {

	public static final String LABEL = "Segmentlayout anzeigen/ausblenden";

	/**
	 * The open window, or null. Only toggle and close set it; putCaller reads it to rewire
	 * listeners while a window is open.
	 */
	private static SegmentLayoutWindow current = null;
	/**
	 * Sources are kept even while no window is open, so toggle can subscribe a new window to all
	 * of them.
	 */
	private static final Map<String, ElementSelectionListenerCaller<Item>> callers = new HashMap<>();

	/**
	 * Replaces the source stored under key, and a null caller removes the key. While a window is
	 * open, the old source stops notifying it and the new one starts, so switching sources leaves
	 * no stale subscription.
	 */
	public static void putCaller(final String key, final ElementSelectionListenerCaller<Item> caller) {
		if (current != null) {
			final ElementSelectionListenerCaller<Item> oldCaller = callers.get(key);
			if (oldCaller != null) {
				oldCaller.removeElementSelectionListener(current);
			}
			if (caller != null) {
				/* Remove sorgt dafür, dass es nur einmal gesetzt ist */
				caller.removeElementSelectionListener(current);
				caller.addElementSelectionListener(current);
			}
		}
		if (caller != null) {
			callers.put(key, caller);
		} else {
			callers.remove(key);
		}
	}

	/**
	 * Opens a window for selected when none is open, otherwise closes the current one; on the
	 * close path selected and title are ignored.
	 */
	public static void toggle(final Item selected, final String title) {
		if (current == null) {
			current = new SegmentLayoutWindow(title);
			for (final ElementSelectionListenerCaller<Item> caller : callers.values()) {
				if (caller != null) {
					/* Remove sorgt dafür, dass es nur einmal gesetzt ist */
					caller.removeElementSelectionListener(current);
					caller.addElementSelectionListener(current);
				}
			}
			// setItem runs before setVisible, so pack has already sized the frame to its content
			// when it appears.
			current.setItem(selected);
			current.setVisible(true);
		} else {
			close();
		}
	}

	public static void close() {
		final SegmentLayoutWindow c = current;
		// current is cleared before listeners are removed and the frame is disposed, so the static
		// state already reports no open window during that teardown.
		current = null;
		if (c != null) {
			for (final ElementSelectionListenerCaller<Item> caller : callers.values()) {
				if (caller != null) {
					caller.removeElementSelectionListener(c);
				}
			}
			c.setVisible(false);
			c.dispose();
		}
	}

	/**
	 * The window is filled through setItem, whose pack gives the content pane its size, and it is
	 * never shown or subscribed to any source. Its content pane is painted through a
	 * CellRendererPane, and the window is disposed afterwards.
	 */
	public static RenderedImage renderImage(final Item item) {
		final SegmentLayoutWindow slw = new SegmentLayoutWindow("");
		slw.setItem(item);
		final Container p = slw.getContentPane();
		// The size comes from the pack in setItem; BufferedImage rejects a zero width or height.
		final BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.paintComponent(img.getGraphics(), p, new CellRendererPane(), 0, 0, p.getWidth(), p.getHeight());
		slw.dispose();
		return img;
	}

	protected SegmentLayoutWindow(final String title) {
		super(title);
		setAlwaysOnTop(true);
		setLocationByPlatform(true);
		setResizable(false);
		getContentPane().setLayout(new GridLayout(1, 1));
		// Closing from the title bar goes through toggle, which takes the close path while current
		// is set and so also clears the static state.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				SegmentLayoutWindow.toggle(null, "");
			}
		});
	}

	@Override
	public void itemSelected(final Item current, final Item previous) {
		setItem(current);
	}

	/**
	 * Returns the item itself or its nearest ancestor that is a Segment. If there is none and the
	 * item is a Group, the group's first segment is used instead; a null item yields null.
	 */
	private Segment getSegment(final Item item) {
		Item segment = item;
		while (segment != null) {
			if (segment instanceof Segment) {
				return (Segment) segment;
			}
			segment = segment.getParent();
		}
		if (item instanceof Group) {
			return ((Group) item).getFirstSegment();
		}
		return null;
	}

	/**
	 * The whole content pane is replaced on every call. Without a segment a red-framed notice is
	 * shown, and pack resizes the non-resizable frame to the new content.
	 */
	protected final void setItem(final Item item) {
		final Segment seg = getSegment(item);

		getContentPane().removeAll();
		if (seg != null) {
			getContentPane().add(createComponent(seg, item));
		} else {
			final JLabel lab = new JLabel("Kein Nachrichtensegment gefunden");
			lab.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(3, 3, 3, 3, Color.RED),
				BorderFactory.createMatteBorder(3, 3, 3, 3, Color.WHITE))
			);
			lab.setOpaque(true);
			lab.setBackground(Color.WHITE);
			getContentPane().add(lab);
		}
		pack();
	}

	/**
	 * Built from top to bottom: title, top header, enclosing groups, segment row, lower header,
	 * then the segment, each child, and the simple elements under each composite. The lower rows
	 * sit in the NORTH of a BorderLayout panel so they keep their preferred height instead of
	 * stretching.
	 */
	private JComponent createComponent(final Segment seg, final Item item) {
		final JPanel root = new JPanel(new BorderLayout());

		root.setBackground(Color.WHITE);
		root.setOpaque(true);

		final JPanel rows = new JPanel(new GridLayout(0, 1, 5, 5));
		rows.setOpaque(false);

		JLabel lab = new FixedLabel("Segmentlayout", 300, SwingConstants.LEFT);
		lab.setOpaque(true);
		lab.setBackground(Color.LIGHT_GRAY);
		lab.setFont(lab.getFont().deriveFont(15f).deriveFont(Font.BOLD));
		rows.add(lab);
		rows.add(createTopHeader());
		final List<JComponent> grps = new ArrayList<>();
		Item comp = seg;
		// Groups are collected from the segment upwards. Example: segment inside group B inside
		// group A, both numbered above zero: collected B, A, then reversed so A is shown above B.
		while (comp.getParent() instanceof Group) {
			final Group g = (Group) comp.getParent();
			// Groups numbered zero or lower get no row.
			if (g.getNumber() > 0) {
				grps.add(createTopRow(g));
			}
			comp = comp.getParent();
		}
		Collections.reverse(grps);
		for (final JComponent grp : grps) {
			rows.add(grp);
		}
		rows.add(createTopRow(seg));
		rows.add(createLowerHeader());
		// No gaps here, unlike the 5-pixel gaps of the upper rows, so the element list stays
		// dense.
		final JPanel lowerRows = new JPanel(new GridLayout(0, 1, 0, 0));
		lowerRows.setOpaque(false);
		lowerRows.add(createLowerRow(seg, item));
		for (final SegmentChild child : seg.getChildren()) {
			lowerRows.add(createLowerRow(child, item));
			if (child instanceof Composite) {
				for (Simple simple : ((Composite) child).getChildren()) {
					lowerRows.add(createLowerRow(simple, item));
				}
			}
		}
		root.add(rows, BorderLayout.NORTH);
		final JPanel center = new JPanel(new BorderLayout());
		center.setOpaque(false);
		center.add(lowerRows, BorderLayout.NORTH);
		root.add(center, BorderLayout.CENTER);
		return root;
	}

	private JComponent createTopHeader() {
		final JPanel root = new JPanel(new FlowLayout(FlowLayout.LEADING));

		root.setBackground(Color.LIGHT_GRAY);

		root.add(new FixedLabel("Bez", 40));
		root.add(new FixedLabel("Edi", 40));
		root.add(new FixedLabel("Bdew", 40));
		root.add(new FixedLabel("MaxWdh", 50));
		root.add(new FixedLabel("Ebene", 40));
		root.add(new FixedLabel("Name", 200, SwingConstants.LEFT));
		return root;
	}

	private JComponent createTopRow(final Item item) {
		final JPanel root = new JPanel(new FlowLayout(FlowLayout.LEADING));

		root.setBackground(Color.WHITE);

		final FixedLabel bez = new FixedLabel(item.getId(), 40, Color.LIGHT_GRAY);
		bez.setFont(bez.getFont().deriveFont(Font.BOLD));
		root.add(bez);

		final Item.EdifactState ediState = item.getEdifactState();
		root.add(new FixedLabel(ediState.getCode(), 40));
		// The Bdew column repeats the Edifact code when that state equals Item.M, otherwise it
		// shows the item's own Bdew state.
		root.add(new FixedLabel(Item.M.equals(ediState) ? ediState.getCode() : item.getBdewState().getCode(), 40));
		root.add(new FixedLabel(item.getRepetitionCount(), 50));
		// A segment subtracts 2 from its path size, a group subtracts 1; for example, a segment
		// with a path of 4 entries shows level 2.
		root.add(new FixedLabel(item.getPath().size() - (item instanceof Segment ? 2 : 1), 40));
		if (item instanceof Segment) {
			root.add(new FixedLabel(((Segment) item).getDescription(), 200, SwingConstants.LEFT));
		} else {
			// Non-segments get their name by calling getName reflectively, if the item has such a
			// method.
			root.add(new FixedLabel(Methods.executeIfPresent("getName", item), 200, SwingConstants.LEFT));
		}
		return root;
	}

	private JComponent createLowerHeader() {
		final JPanel root = new JPanel(new FlowLayout(FlowLayout.LEADING));

		root.setBackground(Color.LIGHT_GRAY);
		root.add(new FixedLabel("Bez", 40, SwingConstants.LEFT));
		root.add(new FixedLabel("Name", 100, SwingConstants.LEFT));
		root.add(new FixedLabel("Edi", 40));
		root.add(new FixedLabel("Bdew", 40));
		root.add(new FixedLabel("Format", 50, SwingConstants.LEFT));
		root.add(new FixedLabel("Anwendung", 150, SwingConstants.LEFT));
		return root;
	}

	/**
	 * The row of the selected item gets a bright yellow background. A segment row shows only its
	 * id; other rows show code, name and both states, and Simple elements also show format and
	 * values.
	 */
	private JComponent createLowerRow(final Item item, final Item selected) {
		final JPanel root = new JPanel(new FlowLayout(FlowLayout.LEADING));

		root.setBackground(Objects.equal(item, selected) ? Color.YELLOW.brighter() : Color.WHITE);
		// A fixed height of 11 pixels overrides each label's font height, keeping the element list
		// compact.
		final int height = 11;
		if (item instanceof Segment) {
			root.add(new FixedLabel(item.getId(), new Dimension(40, height), SwingConstants.LEFT));
		} else {
			// Elements inside a composite get two leading spaces, so they appear indented under
			// it.
			root.add(new FixedLabel((item.getParent() instanceof Composite ? "  " : "") + Methods.executeIfPresent("getCode", item), new Dimension(40, height), SwingConstants.LEFT));
			root.add(new FixedLabel(Methods.executeIfPresent("getName", item), new Dimension(100, height), SwingConstants.LEFT));

			Item.EdifactState ediState = item.getEdifactState();
			root.add(new FixedLabel(ediState.getCode(), new Dimension(40, height)));
			root.add(new FixedLabel(Item.M.equals(ediState) ? ediState.getCode() : item.getBdewState().getCode(), new Dimension(40, height)));

			String format = "";
			String values = "";
			if (item instanceof Simple) {
				final Simple simple = (Simple) item;

				// Type code, then ".." if the length is above one, then the length: type code X
				// with length 35 gives "X..35", and with length 1 it gives "X1".
				format = simple.getType().getCode() + (simple.getLength() > 1 ? ".." : "") + simple.getLength();
				values = simple.getValueString().replaceAll("#", ", ");
			}
			root.add(new FixedLabel(format, new Dimension(50, height), SwingConstants.LEFT));
			root.add(new FixedLabel(values, new Dimension(150, height), SwingConstants.LEFT));
		}
		return root;
	}

	/**
	 * Label with a fixed preferred width and an optional fixed height. Null text is shown as "-",
	 * the text is repeated as tooltip, and a given colour makes it opaque.
	 */
	public static class FixedLabel extends JLabel {

		private final int width, height;

		public FixedLabel(final Object text, final Dimension size) {
			this(text, size, SwingConstants.CENTER);
		}

		public FixedLabel(final Object text, final int width) {
			this(text, width, SwingConstants.CENTER);
		}

		public FixedLabel(final Object text, final int width, final int horizontalAlignment) {
			// A height of -1 keeps the label's natural height, as getPreferredSize shows.
			this(text, new Dimension(width, -1), null, horizontalAlignment);
		}

		public FixedLabel(final Object text, final Dimension size, final int horizontalAlignment) {
			this(text, size, null, horizontalAlignment);
		}

		public FixedLabel(final Object text, final int width, final Color color) {
			this(text, new Dimension(width, -1), color, SwingConstants.CENTER);
		}

		public FixedLabel(final Object text, final Dimension size, final Color color, final int horizontalAlignment) {
			super(text == null ? "-" : String.valueOf(text), horizontalAlignment);
			setToolTipText(getText());
			width = size.width;
			height = size.height;
			if (color == null) {
				setOpaque(false);
			} else {
				setBackground(color);
				setOpaque(true);
			}
		}

		@Override
		public Dimension getPreferredSize() {
			final Dimension size = super.getPreferredSize();
			size.width = width;
			// Heights below 1 keep the height computed by the superclass.
			size.height = height < 1 ? size.height : height;
			return size;
		}
	}
}
