/*
 * Shows a window with a tree that pairs the simple values of a left/right message diff with the
 * check identifiers whose AHB messages use them. By default only new and removed values are
 * listed. update() reads both configurations, gets a diff index for the pair and rebuilds the
 * whole content pane through createComponent, which sets up the tree model, a colouring renderer
 * and a toolbar for switching views, collapsing, expanding, printing and searching. The tree model
 * builds two child maps once, keyed by parent with Boolean.TRUE as the root, and switchView only
 * changes which map answers. Selecting a value row passes its node to registered listeners while
 * auto-select is ticked.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.AbstractReflectionTreeModel;
import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jeditools.tools.LocalMethods;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Zeigt alle Prüfidentifikatoren an. 
 * @param <T> MessageType
 */
public final class IdentifierView<T extends AbstractConfiguration<?, ?>> extends BaseFrame implements Resource {

	private final DiffConfigInput<T>                    diffConfigInput;
	private final DiffTreeIndexProvider                 diffTreeIndexProvider;
	private final CheckIdentifierDescriptionProvider    checkIdentifierDescriptionProvider;
	/**
	 * May be null, as showWindow passes it; the renderer then leaves identifier rows without a
	 * background colour.
	 */
	private final CheckIdentifierStateProvider          cIdStateProvider;
	/**
	 * Insertion-ordered and free of duplicates, so listeners are told in the order they were
	 * added, and a listener added twice is called once.
	 */
	private final Set<IdentifierViewSelectionListener>  listeners       = new LinkedHashSet();
	/**
	 * Starts ticked, so selections are forwarded by default, and the box hides itself while no
	 * listener is registered, because ticking it would then change nothing.
	 */
	private final JCheckBox                             autoSelect      = new JCheckBox("", true) {
		@Override
		public boolean isVisible() {
			return super.isVisible() && !listeners.isEmpty();
		}
	};
	/**
	 * Unticked, only NEW and REMOVED values are kept; every toggle rebuilds the tree through
	 * update().
	 */
	private final JCheckBox                             showAll;

	/**
	 * @param diffConfigInput                    Input für links und rechts
	 * @param diffTreeIndexProvider              Zum Ermitteln der Unterschiede
	 * @param checkIdentifierDescriptionProvider Zum Ermitteln der Beschreibung von Prüfidentifikatoren
	 * @param checkIdentifierStateProvider       Zum Ermitteln des Status von Prüfidentifikatoren
	 * @throws HeadlessException Die Exception wird ausgelöst, wenn GraphicsEnvironment.isHeadless() true zurückgibt
	 */
	public IdentifierView(
		DiffConfigInput<T>                      diffConfigInput,
		DiffTreeIndexProvider                   diffTreeIndexProvider,
		CheckIdentifierDescriptionProvider      checkIdentifierDescriptionProvider,
		CheckIdentifierStateProvider            checkIdentifierStateProvider) throws HeadlessException {

		super("");
		this.diffConfigInput                    = diffConfigInput;
		this.diffTreeIndexProvider              = diffTreeIndexProvider;
		this.checkIdentifierDescriptionProvider = checkIdentifierDescriptionProvider;
		this.cIdStateProvider                   = checkIdentifierStateProvider;
		showAll                                 = new JCheckBox("", false);
		// Any item change rebuilds from scratch, so the old model, its expansion and its selection
		// are dropped.
		showAll.addItemListener(e -> update());
		// Stays hidden until a caller opts in through setShowAllVisible.
		setShowAllVisible(false);
		// If either side has no message yet, the pane stays empty and the title stays blank.
		update();
		// Hiding keeps the instance so it can be shown again; showWindow switches to disposing for
		// the windows it opens.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		ViewUtil.center(this, 800, 600);
	}

	/**
	 * Zeigt ein Fenster zum Betrachten der Prüfidentifikatoren an. 
	 * <p/>
	 * @param <T>                                Message
	 * @param diffConfigInput                    Input für links und rechts
	 * @param diffTreeIndexProvider              Zum Ermitteln der Unterschiede
	 * @param checkIdentifierDescriptionProvider Zum Ermitteln der Beschreibung von Prüfidentifikatoren
	 * @param showAllVisible                     Soll die Checkbox zum Anzeigen aller Zustände sichtbar sein oder nicht
	 */
	public static <T extends AbstractConfiguration<?, ?>> void showWindow(
		DiffConfigInput<T>                      diffConfigInput,
		DiffTreeIndexProvider                   diffTreeIndexProvider,
		CheckIdentifierDescriptionProvider      checkIdentifierDescriptionProvider,
		boolean                                 showAllVisible) {
		// No state provider is passed, so identifier rows in these windows get no background
		// colour.
		IdentifierView v = new IdentifierView(
				diffConfigInput, 
				diffTreeIndexProvider, 
				checkIdentifierDescriptionProvider, 
				null);
		v.setShowAllVisible(showAllVisible);
		v.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		v.setVisible(true);
	}

	/**
	 * Zeigt ein Fenster zum Betrachten der Prüfidentifikatoren an. 
	 * <p/>
	 * @param <T>                                Message
	 * @param diffConfigInput                    Input für links und rechts
	 * @param diffTreeIndexProvider              Zum Ermitteln der Unterschiede
	 * @param checkIdentifierDescriptionProvider Zum Ermitteln der Beschreibung von Prüfidentifikatoren
	 */
	public static <T extends AbstractConfiguration<?, ?>> void showWindow(
		DiffConfigInput<T>                      diffConfigInput,
		DiffTreeIndexProvider                   diffTreeIndexProvider,
		CheckIdentifierDescriptionProvider      checkIdentifierDescriptionProvider) {
		showWindow(diffConfigInput, diffTreeIndexProvider, checkIdentifierDescriptionProvider, false);
	}
	
	/**
	 * @param visible Checkbox zum Anzeigen aller Zustände anzeigen oder nicht
	 */
	public void setShowAllVisible(boolean visible) {
		showAll.setVisible(visible);
	}
	
	/**
	 * Fügt ein Listener hinzu
	 * @param l der Listener
	 */
	public void addListener(IdentifierViewSelectionListener l) {
		listeners.add(l);
	}

	/**
	 * Rebuilds the view from the current inputs without reusing the old tree model, so it can be
	 * called again after the configurations change.
	 */
	public void update() {

		// die Messages pro Seite
		final T leftConf  = diffConfigInput.getLeftMessage();
		final T rightConf = diffConfigInput.getRightMessage();

		// die eigentlichen Messages
		final Message left  = leftConf  == null ? null : leftConf.getMessage();
		final Message right = rightConf == null ? null : rightConf.getMessage();

		// Both sides are needed because the diff index is computed from the pair; otherwise the
		// previous title and content are left unchanged.
		if (left != null && right != null)  {
			setTitle(getString("jedilib.identifierview.title") + " - " + right.getType().name());
			// Old components are removed first, else the new panel would be added next to the
			// previous one.
			getContentPane().removeAll();
			createComponent(
				diffConfigInput,
				diffTreeIndexProvider.getDiffTreeIndex(left, right));
			// Needed because components were swapped on a frame that may already be laid out.
			revalidate();
		}
	}

	private void createComponent(DiffConfigInput<T> diffConfigInput, DiffTreeIndex diffTreeIndex) {

		// The show-all flag is read once here, and the model keeps this filtered node set until
		// the next update().
		final IdentifierViewTreeModel<T> model = new IdentifierViewTreeModel(diffConfigInput, diffTreeIndex, showAll.isSelected());
		final MigDiffTree                tree  = new MigDiffTree(model);
		tree.setRootVisible(false);
		tree.setCellRenderer(new TreeCellRenderer() {
			// Draws the actual label; this renderer only rewrites the shown value and picks a
			// background.
			private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				Color col = null;
				Object val = value;
				// Value rows get the ancestor ids prefixed, outermost first, leaving out the
				// topmost node with no parent: for value v under B under A under root R, the text
				// becomes "A / B / v - description".
				if (val instanceof IdentifierValue) {
					Simple.Value v = ((IdentifierValue) val).getValue();
					val = v.getValue() + " - " + v.getDescription();
					Node n = v.getParent();
					while (n != null && n.getParent() != null) {
						val = n.getId() + " / " + val;
						n = n.getParent();
					}
					DiffState.State state = diffTreeIndex.get(v).getState();
					// Green for new, red for removed, white for other states; a selected row of
					// another state gets no colour so the default selection look stays.
					col                   = DiffState.State.NEW.equals(state) ? MigDiffTreeRenderer.COLOR_GREEN : DiffState.State.REMOVED.equals(state) ? MigDiffTreeRenderer.COLOR_RED : sel ? null : Color.WHITE;
				} else if (val instanceof String) {
					String          desc            = checkIdentifierDescriptionProvider.getDescription((String) val, "");
					CheckIdentifier checkIdentifier = new CheckIdentifier((String) val, desc);
					val                             = checkIdentifier.getLabel();
					// With a state provider, isNew is tested before isDeleted, and any identifier
					// that is neither is yellow.
					col                             = cIdStateProvider == null ? null : cIdStateProvider.isNew(checkIdentifier) ? MigDiffTreeRenderer.COLOR_GREEN : cIdStateProvider.isDeleted(checkIdentifier) ? MigDiffTreeRenderer.COLOR_RED : MigDiffTreeRenderer.COLOR_YELLOW;
				}
				Component c = defaultRenderer.getTreeCellRendererComponent(tree, val, sel, expanded, leaf, row, hasFocus);
				c.setBackground(col == null ? Color.BLACK : col);
				// Opacity is requested only when a colour was chosen, so uncoloured rows are made
				// non-opaque.
				Methods.executeIfPresent("setOpaque", c, col != null);
				return c;
			}
		});

		tree.addTreeSelectionListener(e -> {
			final TreePath p = e.getPath();
			// Only selections that end in a value row notify listeners; identifier rows never do.
			if (p != null && p.getLastPathComponent() instanceof IdentifierValue) {
				final Node node = ((IdentifierValue) p.getLastPathComponent()).getValue();
				if (autoSelect.isSelected()) {
					listeners.forEach(l -> l.selectionChanged(node));
				}
			}
		});

		// Texts are set on each rebuild because the check boxes are reused while the toolbar is
		// new.
		autoSelect.setText(getString("jedilib.identifierview.autoselect"));
		autoSelect.setToolTipText(getString("jedilib.identifierview.autoselect.tootip"));
		showAll.setText(getString("jedilib.identifierview.showAll"));

		JPanel main = new JPanel(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

		JEdiToolBar tb = new JEdiToolBar();
		tb.add(new AbstractAction(getString("jedilib.identifierview.switch-view")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switches the model between grouping by identifier and by value; the model
				// refreshes the tree through fireDataChanged.
				model.switchView();
			}
		});
		tb.addSeparator();
		tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.closeall"), getIcon("jedilib.diffcomponent.closeall.img")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				tree.collapseAll();
			}
		});
		tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showall"), getIcon("jedilib.diffcomponent.showall.img")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				tree.expandAll();
			}
		});
		tb.addSeparator();
		tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.print"), getIcon("jedilib.diffcomponent.print.img")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				PrinterJob job     = PrinterJob.getPrinterJob();
				// The selection is cleared so no highlighted row appears in the printout, and the
				// finally block restores it whatever the outcome.
				int        row     = tree.getLeadSelectionRow();
				tree.clearSelection();
				String     label   = diffConfigInput.getLeftMessage().getLabel() + " vs " + diffConfigInput.getRightMessage().getLabel();
				job.setPrintable(new IdentifierViewPrint(getString("jedilib.identifierview.title") + " " + label, tree));
				job.setJobName("JEdi MIG-AHB-Diff " + label);
				try {
					// A false result means the dialog was cancelled, so nothing is printed.
					if (job.printDialog()) {
						Window window = IdentifierView.this;
						WaitWindow.show(
							window,
							getString("jedilib.diffcomponent.pleasewait"),
							getString("jedilib.diffcomponent.printing-in-progress"),
							() -> { job.print(); });
					}
				} catch (Exception exception) {
					// Print errors are written to the error stream and shown to the user.
					exception.printStackTrace();
					JOptionPane.showMessageDialog(IdentifierView.this, exception.toString(), getString("jedilib.diffcomponent.print"), JOptionPane.ERROR_MESSAGE);
				} finally {
					// -1 means no row was selected before printing, so nothing is restored.
					if (row > -1) {
						tree.setSelectionRow(row);
					}
				}
			}
		});
		tb.addSeparator();
		// Each search starts from the entry after the current selection; see search().
		tb.add(new SearchComponent(150, getString("jedilib.diffcomponent.search"), (sc) -> search(tree, sc.getText())));
		tb.addSeparator();
		tb.add(autoSelect);
		tb.add(showAll);
		main.add(tb, BorderLayout.NORTH);
		
		main.add(new JScrollPane(tree), BorderLayout.CENTER);
		// A one-cell grid stretches the single panel over the whole content pane.
		getContentPane().setLayout(new GridLayout(1,1));
		getContentPane().add(main);
	}

	/**
	 * Finds the next node after the selection whose rendered text contains the pattern, wrapping
	 * to the start once, then expands, selects and centres it. Nodes come from the model in
	 * depth-first order, collapsed ones included, and are matched on the renderer's text, so value
	 * rows also match on their ancestor ids. Returns false for an empty model or when nothing
	 * matches.
	 */
	public boolean search(final MigDiffTree tree, final String pattern) {

		final List<Child> all  = getNodes(tree.getModel(), null, null);
		if (all.size() < 1) {
			return false;
		}

		final TreePath  selPath = tree.getSelectionPath();
		// Position is the pair of parent and object, because in the identifier view one value row
		// appears under several identifiers; Child equality compares both fields.
		Child      o    = selPath == null ? null : new Child(selPath.getParentPath().getLastPathComponent(), selPath.getLastPathComponent());
		// Two passes: the first starts after the selection, the second (o cleared) from the top.
		// If the selection is not in the list, indexOf gives -1, so the first pass starts at 0.
		for (int i = 0; i < 2; i++) {
			int start = o == null ? 0 : all.indexOf(o) + 1;
			for (int row = start; row < all.size(); row++) {
				Child node = all.get(row);
				Component c    = tree.getCellRenderer().getTreeCellRendererComponent(tree, node.getObject(), false, tree.isExpanded(row), tree.getModel().isLeaf(node.getObject()), row, false);
				if (Utils.contains(ViewUtil.getText(c), pattern)) {
					// Only the parent is put between root and node, which matches the two levels
					// this model builds.
					TreePath path   = new TreePath(tree.getModel().getRoot());
					if (path.getLastPathComponent() != node.getParent()) {
						path = path.pathByAddingChild(node.getParent());
					}
					path = path.pathByAddingChild(node.getObject());
					// The parent is expanded so the new selection is visible before scrolling.
					tree.expandPath(path.getParentPath());
					tree.setSelectionPath(path);
					tree.scrollPathToCenter(path);
					return true;
				}
			}
			o = null;
		}
		return false;
	}

	/**
	 * Pre-order walk: the root is left out, and each other node is listed before its children,
	 * paired with the parent it was reached from. A node reached from two parents is listed twice.
	 */
	private List<Child> getNodes(TreeModel model, Object parent, Object current) {
		List<Child> result = new ArrayList<>();
		if (current == null) {
			current = model.getRoot();
		} else {
			result.add(new Child(parent, current));
		}
		for (int i = 0; i < model.getChildCount(current); i++) {
			result.addAll(getNodes(model, current, model.getChild(current, i)));
		}
		return result;
	}

	public interface IdentifierViewSelectionListener {

		void selectionChanged(Node newNode);
	}

	@Getter
	@EqualsAndHashCode
	private static final class Child {
		private final Object parent;
		private final Object object;

		public Child(Object parent, Object object) {
			this.parent = parent;
			this.object = object;
		}
	}

	@Getter
	private static final class IdentifierValue {
		private final Simple.Value value;

		public IdentifierValue(Simple.Value value) {
			this.value = value;
		}
	}

	/**
	 * Two fixed child maps with Boolean.TRUE as root key. In the value map, the root holds the
	 * value rows, and each value maps to its identifiers. The identifier map is the inversion plus
	 * a sorted root list of identifiers. getChildren answers from the active map, which starts as
	 * the identifier map.
	 */
	private static final class IdentifierViewTreeModel<T extends AbstractConfiguration<?, ?>> extends AbstractReflectionTreeModel {

		private final Map<Object, List> childrenByValue = new LinkedHashMap();
		private final Map<Object, List> childrenByIdentifier = new LinkedHashMap();
		private Map<Object, List> children;
		
		private IdentifierViewTreeModel(DiffConfigInput<T> diffConfigInput, DiffTreeIndex diffTreeIndex, boolean showAll) {

			final Set<DiffState.State> states = showAll ? Objects.asSet(DiffState.State.values()) : Objects.asSet(DiffState.State.NEW, DiffState.State.REMOVED);
			// Removed nodes use the left configuration and their left path, all others the right.
			// The result is the check identifiers of every AHB message with at least one value at
			// that path whose state is not None, in message order.
			final LocalMethods.One<List, Node<?>> getCheckIdentifiers = (final Node<?> node) -> {
				DiffState               diffState = diffTreeIndex.get(node);
				boolean                 removed   = DiffState.State.REMOVED.equals(diffState.getState());
				T                       cfg       = removed ? diffConfigInput.getLeftMessage() : diffConfigInput.getRightMessage();
				// The regex strips the outer brackets and the split cuts at "][", so "[SG2][NAD]"
				// becomes SG2 and NAD.
				List<String>            nodeMigPath = Arrays.asList((removed ? diffState.getLeft() : diffState.getRight()).replaceAll("^\\[(.*)]$", "$1").split("]\\["));
				return new ArrayList<>(
						cfg.getAhbMessages()
								.stream()
								.filter(m -> {
									List<AhbValue> values = m.getValues(nodeMigPath);
									return values.stream().filter(v -> !AhbValue.AhbState.None.equals(v.getState())).count() > 0;
								})
								.map(AbstractAhbMessage::getCheckIdentifier)
								.collect(Collectors.toList())
						);
			};

			// Keeps simple values in the allowed states whose path text lacks the fixed pattern
			// and which have at least one check identifier.
			final List<IdentifierValue> nodes = new ArrayList<>(diffTreeIndex.getNodes()
				.stream()
				.filter(n -> n instanceof Simple.Value)
				.filter(n -> !Utils.contains(Utils.toString(n.getPath()), "UNH*S009*0057"))
				.filter(n -> states.contains(diffTreeIndex.get(n).getState()))
				.filter(n -> !getCheckIdentifiers.exec(n).isEmpty())
				.map(n -> new IdentifierValue((Simple.Value) n))
				.collect(Collectors.toList())
			);
			// IdentifierValue defines no equals, so each wrapper is its own key even for equal
			// values.
			for (IdentifierValue v : nodes) {
				childrenByValue.put(v, getCheckIdentifiers.exec(v.getValue()));
			}
			// invert
			for (Map.Entry<Object, List> entry : childrenByValue.entrySet()) {
				for (Object identifier : entry.getValue()) {
					List list = childrenByIdentifier.get(identifier);
					if (list == null) {
						list = new ArrayList();
						childrenByIdentifier.put(identifier, list);
					}
					list.add(entry.getKey());
				}
			}
			childrenByValue.put(Boolean.TRUE, nodes);
			// The root list holds the String keys, sorted; Boolean.TRUE is not yet a key of this
			// map, so it cannot appear.
			childrenByIdentifier.put(Boolean.TRUE, Objects.grep(childrenByIdentifier.keySet(), String.class).stream().sorted().collect(Collectors.toList()));
			// Grouping by identifier is the initial view.
			children = childrenByIdentifier;
		}

		public void switchView() {
			// Only the reference changes; both maps stay as built, so switching back and forth
			// costs no rebuild.
			children = (children == childrenByValue) ? childrenByIdentifier : childrenByValue;
			fireDataChanged();
		}

		@Override
		public Object getRoot() {
			return Boolean.TRUE;
		}

		public List getChildren(Object o) {
			return children.get(o);
		}

		public boolean isByIdentifier() {
			return children == childrenByIdentifier;
		}
	}

	/**
	 * Copies the name into SHORT_DESCRIPTION, which Swing uses as the button tooltip.
	 */
	private static abstract class AbstractTooltipAction extends AbstractAction {

		public AbstractTooltipAction(String name) {
			super(name);
			putValue(Action.SHORT_DESCRIPTION, name);
		}

		public AbstractTooltipAction(String name, Icon icon) {
			super(name, icon);
			putValue(Action.SHORT_DESCRIPTION, name);
		}
	}

	/**
	 * Print form of the tree: an 800-unit-wide panel with a 27-unit title bar above a painting of
	 * the live tree, sized to the tree's current height, then scaled and cut into pages.
	 */
	private static final class IdentifierViewPrint extends JPanel implements Printable {

		private final double WIDTH = 800D;
		private final JTree  tree;

		public IdentifierViewPrint(String label, JTree tree) {
			super(new GridLayout(1, 1, 0, 0));
			this.tree = tree;
			this.setBackground(Color.WHITE);
			add(new JTreePainter(label, tree));
			// The height adds the 27 of the title bar to the tree height; layout is run by hand
			// because this panel is not placed in a shown window.
			setSize((int) WIDTH, tree.getHeight() + 27);
			doLayout();
			for (Component component1 : getComponents()) {
				component1.doLayout();
			}
		}

		@Override
		public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {

			// calc scaling
			int rowHeight = 19;
			// Fits the 800 width into the imageable width less 30, which is 15 per side to match
			// the translate below; a 500 width gives 470/800 = 0.5875.
			double scale = (pf.getImageableWidth() - 30D) / WIDTH;
			double height = getHeight() * scale;
			double pageHeight = pf.getImageableHeight() - 30D;
			// Page height is rounded down to whole scaled 19 px rows. 700 px gives 36 rows = 684 px.
			double ph = Math.floor(pageHeight / (rowHeight * scale)) * rowHeight * scale;
			// Whole pages plus one, so a partial last page is printed; a height of 1500 with ph
			// 684 gives 2 + 1 = 3 pages.
			long cnt = Math.round(Math.floor(height / ph)) + 1;
			if (pageIndex < cnt) {
				// Each page shifts the drawing up by its offset and clips to that slice, so page 1
				// with ph 684 shows scaled y 684 to 1368.
				double offset = ph * pageIndex;
				((Graphics2D) graphics).translate(pf.getImageableX() + 15, pf.getImageableY() + 15 - offset);
				graphics.setClip(new Rectangle2D.Double(0, offset, (int) pf.getImageableWidth() - 28, ph));

				Graphics2D g2d = (Graphics2D) graphics;
				AffineTransform bckAt = g2d.getTransform();
				AffineTransform at = (AffineTransform) bckAt.clone();
				// Only the scale factors are multiplied; shear and translation are kept, so the
				// page translation set above stays in effect.
				at.setTransform(bckAt.getScaleX() * scale,
					bckAt.getShearY(), bckAt.getShearX(),
					bckAt.getScaleY() * scale,
					bckAt.getTranslateX(), bckAt.getTranslateY());
				g2d.setTransform(at);

				paint(graphics);

				// The transform is put back as it was before scaling; the translation and clip
				// remain on the graphics.
				g2d.setTransform(bckAt);
				return PAGE_EXISTS;
			} else {
				return NO_SUCH_PAGE;
			}
		}

		private static final class JTreePainter extends JPanel {

			public JTreePainter(String label, JTree tree) {
				super(new BorderLayout(0, 0));
				setBackground(Color.WHITE);
				JLabel lbl = new JLabel(label);
				Dimension size = lbl.getPreferredSize();
				// Fixed at 27 to match the extra height IdentifierViewPrint reserves for this
				// label.
				size.height = 27;
				lbl.setPreferredSize(size);
				lbl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				lbl.setBackground(Color.LIGHT_GRAY);
				lbl.setOpaque(true);
				add(lbl, BorderLayout.NORTH);
				// Paints the live JTree, so the printout shows its current expansion, with the
				// selection already cleared by the print action.
				add(new JComponent() {
					@Override
					protected void paintComponent(Graphics g) {
						setBackground(Color.WHITE);
						super.paintComponent(g);
						tree.paint(g);
					}
				}, BorderLayout.CENTER);
			}
		}
	}
}
