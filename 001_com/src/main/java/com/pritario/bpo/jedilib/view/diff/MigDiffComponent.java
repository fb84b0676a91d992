/*
 * Builds a side-by-side diff view of two messages, where both panes show the same merged tree and
 * each renderer is told which side it draws. update() refreshes the DiffConfigInput and rebuilds
 * the whole view inside a wait window. createComponent() asks the provider for a DiffTreeIndex,
 * creates a left and a right tree, and links their expansion, selection, scroll models and one
 * external scroll bar. The check boxes and the listener lists outlive each rebuild.
 * DiffStateProviderImpl reads the check boxes on every call, so the renderers and the navigation
 * buttons always see the current filter. The tree and the index stay null until the first
 * update().
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.AbstractReflectionTreeModel;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelListener;
import java.awt.print.PrinterJob;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * T is the configuration type whose left, right and current instances the DiffConfigInput
 * supplies.
 */
public class MigDiffComponent<T extends AbstractConfiguration> extends JPanel implements Resource {
    /**
     * Reads the check boxes live and is handed to every renderer and every navigation action, so
     * ticking a box changes both painting and navigation.
     */
    private final DiffStateProvider diffStateProvider = new DiffStateProviderImpl();
    private final Resource resource;
    private final DiffConfigInput<T> diffConfigInput;
    /**
     * Turns the left and right messages into a DiffTreeIndex on each rebuild.
     */
    private final DiffTreeIndexProvider diffTreeIndexProvider;
    private final boolean showReallyChangedBox;
    private final Collection<Action> actions;
    /**
     * Both stay null until update() first runs createComponent, and each rebuild replaces them.
     */
    private DiffTreeIndex diffTreeIndex = null;
    private MigDiffTree migDiffTree = null;
    /**
     * Created once and rebound to the new left pane's scroll model on each rebuild, so update()
     * can read its position before a rebuild and restore it afterwards.
     */
    private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
    /**
     * These boxes are created once and added to each new toolbar, so their ticks survive rebuilds.
     */
    private final JCheckBox newNodes;
    private final JCheckBox removedNodes;
    private final JCheckBox changedNodes;
    private final JCheckBox reallyChangedNodes;
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Holds the listeners attached by the last rebuild, so the next rebuild can detach them before
     * adding new ones; otherwise the boxes would keep repainting trees that are no longer shown.
     */
    private ItemListener currentTreeRepainter = null;
    private ActionListener currentBtnClick = null;

    /**
     * Uses an empty anonymous Resource, DiffTreeIndex::new as the index provider, and shows the
     * really-changed box.
     */
    public MigDiffComponent(DiffConfigInput<T> diffConfigInput, Action... actions) {
        this(new Resource() {
        }, diffConfigInput, DiffTreeIndex::new, true, actions);
    }

    /**
     * Builds no tree yet, so the panel stays empty until update() is called; new, removed and
     * changed start ticked and really-changed starts unticked.
     */
    public MigDiffComponent(Resource resource, DiffConfigInput<T> diffConfigInput, DiffTreeIndexProvider diffTreeIndexProvider, boolean showReallyChangedBox, Action... actions) {
        super(new GridLayout(1, 1));
        this.resource = resource;
        this.diffConfigInput = diffConfigInput;
        this.diffTreeIndexProvider = diffTreeIndexProvider;
        this.showReallyChangedBox = showReallyChangedBox;
        this.actions = Objects.asList(actions);
        this.newNodes = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
        this.removedNodes = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
        this.changedNodes = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
        this.reallyChangedNodes = new JCheckBox(getString("jedilib.diffcomponent.reallyChanged"), false);
    }

    /**
     * Does nothing before the first update(); otherwise it expands the path in the left tree,
     * which the right tree follows as its expansion listener.
     */
    public void selectNode(Node<?> node) {
        if (migDiffTree == null) {
            return;
        }
        migDiffTree.expandPath(node);
    }

    /**
     * Reads the selection model that both trees share, and returns null when nothing is selected
     * or the last path element is not a Node.
     */
    public Node getSelectedNode() {
        TreePath selectionPath = migDiffTree.getSelectionPath();
        Object lpc = selectionPath != null ? selectionPath.getLastPathComponent() : null;
        return lpc instanceof Node ? (Node) lpc : null;
    }

    /**
     * Listeners are kept here rather than on a tree, so they survive rebuilds; each new shared
     * selection model forwards its events to them.
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        listenerList.add(TreeSelectionListener.class, listener);
    }

    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        listenerList.remove(TreeSelectionListener.class, listener);
    }

    /**
     * Resource lookups delegate to the injected resource, so getString and getIcon resolve against
     * its base names.
     */
    @Override
    public Set<String> getBaseNames() {
        return resource.getBaseNames();
    }

    public void update() {
        update(false);
    }

    /**
     * Stores the scroll value and range, refreshes the input and rebuilds under a wait window,
     * then puts the old position back unless a reset is asked for.
     */
    public void update(boolean resetScrollPos) {
        // Scrollposition speichern
        int value = scrollBar.getValue();
        int minimum = scrollBar.getMinimum();
        int maximum = scrollBar.getMaximum();
        // DiffConfigInput anlegen bzw. updaten
        try {
            // Checked exceptions from the update or the rebuild come out of WaitWindow.show and
            // are rethrown unchecked.
            WaitWindow.show(SwingUtilities.getWindowAncestor(this), getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.diff-calculated"), () -> {
                diffConfigInput.update();
                // The panel's GridLayout(1,1) holds a single child, so the old view is removed
                // before the new one is added.
                removeAll();
                add(createComponent());
            });

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Scrollposition wiederherstellen
        if (!resetScrollPos) {
            // By now scrollBar is bound to the new model, so this moves the rebuilt view; an
            // extent of 0 is passed with the old min and max.
            scrollBar.setValues(value, 0, minimum, maximum);
            // A unit step of 19 equals the tree row height, and the block step of 152 is 8 rows
            // (152 / 19 = 8).
            scrollBar.setUnitIncrement(19);
            scrollBar.setBlockIncrement(152);
        }
    }

    /**
     * Expects non-null left and right configurations; the current one may be null.
     */
    private Component createComponent() {
        // Input laden
        T current = diffConfigInput.getCurrentMessage();
        T leftConf = diffConfigInput.getLeftMessage();
        T rightConf = diffConfigInput.getRightMessage();
        // Panel erstellen
        JPanel main = new JPanel(new BorderLayout(5, 5));
        JPanel diffBack = new JPanel(new BorderLayout(0, 0));
        JPanel diff = new JPanel(new GridLayout(1, 2));
        // DiffIndex generieren
        Message left = leftConf.getMessage();
        Message right = rightConf.getMessage();
        // Kept in the field so getDiffTreeIndex() returns the index of the view on screen.
        diffTreeIndex = diffTreeIndexProvider.getDiffTreeIndex(left, right);
        // Die Bäume erzeugen

        MigDiffTree leftTree = createTree(new DiffTreeModel(diffTreeIndex.getMerged()), diffTreeIndex, MigDiffTreeRenderer.Site.Left);
        MigDiffTree rightTree = createTree(new DiffTreeModel(diffTreeIndex.getMerged()), diffTreeIndex, MigDiffTreeRenderer.Site.Right);
        // Public selection and expansion calls go to the left tree, and the right tree mirrors it.
        migDiffTree = leftTree;

        // Each tree listens to the other's expansion events, so expanding on either side opens the
        // same path on both.
        leftTree.addTreeExpansionListener(rightTree);
        rightTree.addTreeExpansionListener(leftTree);

        TreeSelectionModel selectionModel = leftTree.getSelectionModel();
        // With one shared selection model, a selection in either tree shows in both, because both
        // models hold the same node objects.
        rightTree.setSelectionModel(selectionModel);

        selectionModel.addTreeSelectionListener(e -> Objects.asList(listenerList.getListeners(TreeSelectionListener.class)).forEach(l -> l.valueChanged(e)));

        // Die Scrollpanes erzeugen und synchronisieren
        JScrollPane leftPane = new JScrollPane(leftTree);
        JScrollPane rightPane = new JScrollPane(rightTree);
        // Sharing both scroll models keeps the two panes aligned row for row and column for
        // column.
        rightPane.getVerticalScrollBar().setModel(leftPane.getVerticalScrollBar().getModel());
        rightPane.getHorizontalScrollBar().setModel(leftPane.getHorizontalScrollBar().getModel());

        // Vertikale Scrollbars der Panes ausblenden, gemeinsame Scrollbar zur Synchronisierung verwenden
        leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // The panes' own vertical bars are hidden, and this single bar, placed east of both panes,
        // drives their shared model.
        scrollBar.setModel(leftPane.getVerticalScrollBar().getModel());

        // Mausrad an die gemeinsame Scrollbar weiterleiten
        MouseWheelListener mouseWheelAdapter = e -> {
            // Converts wheel notches to pixels at 19 per row; for example, one notch with a scroll
            // amount of 3 moves 57 pixels, which is 3 rows.
            int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            scrollBar.setValue(scrollBar.getValue() + amount);
        };
        leftTree.addMouseWheelListener(mouseWheelAdapter);
        rightTree.addMouseWheelListener(mouseWheelAdapter);

        // Label und Pfadanzeige
        JPanel leftComp = new JPanel(new BorderLayout(2, 2));
        JPanel rightComp = new JPanel(new BorderLayout(2, 2));

        // Returns a fresh compound border on each exec() call, so every label gets its own border
        // instance.
        LocalMethods.Zero<Border> borderFactory = () -> BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createCompoundBorder(BorderFactory
                                .createEtchedBorder(),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        JLabel leftLabel = new JLabel(leftConf.getLabel());
        JLabel rightLabel = new JLabel(rightConf.getLabel());

        leftLabel.setBorder(borderFactory.exec());
        rightLabel.setBorder(borderFactory.exec());

        // Only the side whose message is the very same object (==) as the current one is tinted
        // green; with no current config, neither side is.
        Message msg = current == null ? null : current.getMessage();
        leftLabel.setForeground(msg == left ? Color.GREEN.darker() : leftLabel.getForeground());
        rightLabel.setForeground(msg == right ? Color.GREEN.darker() : rightLabel.getForeground());

        JLabel leftPath = new JLabel("-");
        JLabel rightPath = new JLabel("-");
        // Both path labels show the same text because the selection is shared; the text falls back
        // to "-" when the selection is empty or is not a Node.
        leftTree.addTreeSelectionListener(e -> {
            String text = "-";
            TreePath path = e.getPath();
            if (path != null && path.getLastPathComponent() instanceof Node) {
                text = ViewUtil.renderMigPath(((Node<?>) path.getLastPathComponent()).getPath());
            }
            leftPath.setText(text);
            rightPath.setText(text);
        });

        leftPath.setBorder(borderFactory.exec());
        rightPath.setBorder(borderFactory.exec());

        leftComp.add(leftLabel, BorderLayout.NORTH);
        rightComp.add(rightLabel, BorderLayout.NORTH);
        leftComp.add(leftPane, BorderLayout.CENTER);
        rightComp.add(rightPane, BorderLayout.CENTER);
        leftComp.add(leftPath, BorderLayout.SOUTH);
        rightComp.add(rightPath, BorderLayout.SOUTH);

        // Diff zusammensetzen
        diff.add(leftComp);
        diff.add(rightComp);
        diffBack.add(diff, BorderLayout.CENTER);
        diffBack.add(scrollBar, BorderLayout.EAST);

        // Component zusammensetzen und anzeigen
        main.add(createHeader(diffTreeIndex, leftTree, rightTree), BorderLayout.NORTH);
        main.add(diffBack, BorderLayout.CENTER);

        // The group makes changed and really-changed mutually exclusive; btnClick adds a way to
        // untick both.
        ButtonGroup bg = new ButtonGroup();
        bg.add(changedNodes);
        bg.add(reallyChangedNodes);

        ItemListener treeRepainter = e -> {
            leftTree.repaint();
            rightTree.repaint();
        };

        ActionListener btnClick = new ActionListener() {
            // Starts from the tick state at build time, so a second click on the box already
            // ticked is recognised.
            private Object previous = changedNodes.isSelected() ? changedNodes : reallyChangedNodes.isSelected() ? reallyChangedNodes : null;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof JCheckBox && Objects.asSet(changedNodes, reallyChangedNodes).contains(e.getSource())) {
                    // A second click on the same box clears the group, leaving both unticked,
                    // which a plain ButtonGroup would not allow.
                    if (Objects.equal(previous, e.getSource())) {
                        bg.clearSelection();
                        previous = null;
                    } else {
                        previous = e.getSource();
                    }
                }
            }
        };

        // Removes the previous rebuild's listeners before attaching the new ones, so each box ends
        // up with exactly one repainter and one click handler.
        if (currentTreeRepainter != null) {
            newNodes.removeItemListener(currentTreeRepainter);
            removedNodes.removeItemListener(currentTreeRepainter);
            changedNodes.removeItemListener(currentTreeRepainter);
            changedNodes.removeActionListener(currentBtnClick);
            reallyChangedNodes.removeItemListener(currentTreeRepainter);
            reallyChangedNodes.removeActionListener(currentBtnClick);
        }
        currentTreeRepainter = treeRepainter;
        currentBtnClick = btnClick;
        newNodes.addItemListener(treeRepainter);
        removedNodes.addItemListener(treeRepainter);
        changedNodes.addItemListener(treeRepainter);
        changedNodes.addActionListener(btnClick);
        reallyChangedNodes.addItemListener(treeRepainter);
        reallyChangedNodes.addActionListener(btnClick);

        // Expanding the left tree is enough, because the right tree copies its expansions.
        leftTree.expandAll();
        return main;
    }

    /**
     * Builds the toolbar in a fixed order: collapse, expand, show changes, caller actions, print,
     * filter boxes, navigation and search.
     */
    private Component createHeader(DiffTreeIndex diffTreeIndex, MigDiffTree left, MigDiffTree right) {
        JEdiToolBar tb = new JEdiToolBar();
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.closeall"), getIcon("jedilib.diffcomponent.closeall.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                left.collapseAll();
                right.collapseAll();
            }
        });
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showall"), getIcon("jedilib.diffcomponent.showall.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the left tree is expanded; the right one follows through its expansion
                // listener.
                left.expandAll();
            }
        });
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showchanges"), getIcon("jedilib.diffcomponent.showchanges.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starting from collapsed trees leaves only the paths to matching diffs open.
                left.collapseAll();
                right.collapseAll();
                Node node;
                Node next;
                // Each pass re-reads the selection, so the walk moves forward only as far as
                // expandPath(next) moves the selection. It stops when getNext returns null or
                // returns the same node again.
                do {
                    node = (Node) left.getLastSelectedPathComponent();
                    next = node != null ? diffTreeIndex.getNext(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
                    left.expandPath(next);
                    if (next != null) {
                        DiffState diffState = diffTreeIndex.get(next);
                        if (diffState != null) {
                            switch (diffState.getState()) {
                                case NEW:
                                    // A new node opens its whole subtree, while a removed one
                                    // opens only down through Group and Segment nodes.
                                    left.expandAll(next);
                                    break;
                                case REMOVED:
                                    left.expandAll(next, Group.class, Segment.class);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } while (next != null && next != node);
                // After the walk, the view returns to the first node that matches the active
                // states.
                left.expandPath(diffTreeIndex.getFirst(getDiffStateProvider().getStates()));
            }

        });
        if (!actions.isEmpty()) {
            tb.addSeparator();
            actions.forEach(a -> {
                // An action named like the one from createSeparator() becomes a toolbar separator
                // instead of a button.
                if ("s-e-p-a-r-a-t-o-r".equals(a.getValue("Name"))) {
                    tb.addSeparator();
                } else {
                    tb.add(a);
                }
            });
        }
        tb.addSeparator();
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.print"), getIcon("jedilib.diffcomponent.print.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                PrinterJob job = PrinterJob.getPrinterJob();
                // Remembers the lead row and clears the selection before printing, then restores
                // the row in finally, also after a cancel or an error; -1 means there was no
                // selection.
                int row = left.getLeadSelectionRow();
                left.clearSelection();
                job.setPrintable(new MigDiffPrint(left, right));
                job.setJobName("JEdi Diff " + diffConfigInput.getLeftMessage().getLabel() + " vs " + diffConfigInput.getRightMessage().getLabel());
                try {
                    if (job.printDialog()) {
                        Window window = SwingUtilities.getWindowAncestor(MigDiffComponent.this);
                        // Printing runs inside a wait window, and any failure is only written to
                        // standard error.
                        WaitWindow.show(window, getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.printing-in-progress"), job::print);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (row > -1) {
                        left.setSelectionRow(row);
                    }
                }
            }
        });
        tb.addSeparator();
        tb.add(newNodes);
        tb.addSeparator();
        tb.add(removedNodes);
        tb.addSeparator();
        tb.add(changedNodes);
        // The really-changed box appears only when the constructor flag asks for it; the box still
        // feeds getStates() either way.
        if (showReallyChangedBox) {
            tb.addSeparator();
            tb.add(reallyChangedNodes);
        }
        tb.addSeparator();
        // The four navigation buttons go to the first, previous, next and last node whose state is
        // in the active set; with no selection, previous and next start at the first one.
        tb.add(new AbstractAction("  |<<  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                left.expandPath(diffTreeIndex.getFirst(getDiffStateProvider().getStates()));
            }
        });
        tb.add(new AbstractAction("  <<  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Node node = (Node) left.getLastSelectedPathComponent();
                Node prev = node != null ? diffTreeIndex.getPrev(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
                left.expandPath(prev);
            }
        });
        tb.add(new AbstractAction("  >>  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Node node = (Node) left.getLastSelectedPathComponent();
                Node next = node != null ? diffTreeIndex.getNext(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
                left.expandPath(next);
            }
        });
        tb.add(new AbstractAction("  >>|  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                left.expandPath(diffTreeIndex.getLast(getDiffStateProvider().getStates()));
            }
        });
        tb.addSeparator();
        // Runs a search each time the 150-pixel search field fires, against this rebuild's index
        // and trees.
        tb.add(new SearchComponent(150, getString("jedilib.diffcomponent.search"), sc -> search(diffTreeIndex, left, right, sc.getText())));
        return tb;
    }

    /**
     * Searches the index nodes in order, starting after the current selection, and matches on the
     * rendered text of either side. It selects the first hit through expandPath and returns true,
     * or returns false when nothing matches.
     */
    public boolean search(DiffTreeIndex diffTreeIndex, MigDiffTree left, MigDiffTree right, String pattern) {
        // Nodes are wrapped in Tools.InstanceKey, and lookups use the same wrapping.
        List<Tools.InstanceKey<Node>> all = diffTreeIndex.getNodes().stream().map(n -> new Tools.InstanceKey<>(n)).collect(Collectors.toList());
        if (all.size() < 1) {
            return false;
        }
        TreePath selectionPath = left.getSelectionPath();
        // With no selection, the search starts from the first node, so index 0 itself is never
        // tested.
        Object o = selectionPath == null ? all.get(0).getObject() : selectionPath.getLastPathComponent();
        if (o instanceof Node) {
            Node object = (Node) o;
            // The first pass runs from just after the selection to the end. The second, with
            // object cleared, finds index -1, which is clamped to 0 and gives a start of 1. For
            // example, with the selection at 4, the passes check 5..end and then 1..end.
            for (int i = 0; i < 2; i++) {
                int start = Math.max(0, all.indexOf(new Tools.InstanceKey<>(object))) + 1;
                for (int row = start; row < all.size(); row++) {
                    Node<?> node = all.get(row).getObject();
                    // Rendering each node as the user sees it, on both sides, lets the pattern
                    // match displayed text, including side-specific content.
                    Component cl = left.getCellRenderer().getTreeCellRendererComponent(left, node, false, false, false, -1, false);
                    Component cr = right.getCellRenderer().getTreeCellRendererComponent(right, node, false, false, false, -1, false);
                    if (Utils.contains(ViewUtil.getText(cl), pattern) || Utils.contains(ViewUtil.getText(cr), pattern)) {
                        left.expandPath(node);
                        return true;
                    }
                }
                object = null;
            }
        }
        return false;
    }

    /**
     * A row height of 19 matches the scroll unit and wheel step in this class; the root stays
     * hidden, and the tree is registered so its renderer's tooltips show.
     */
    private MigDiffTree createTree(TreeModel treeModel, DiffTreeIndex diffTreeIndex, MigDiffTreeRenderer.Site site) {
        MigDiffTree tree = new MigDiffTree(treeModel);
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setRootVisible(false);
        tree.setCellRenderer(new MigDiffTreeRenderer(diffTreeIndex, site, getDiffStateProvider()));
        tree.setRowHeight(19);
        return tree;
    }

    /**
     * The name is only a marker that createHeader looks for; the action itself does nothing.
     */
    public static Action createSeparator() {
        return new AbstractAction("s-e-p-a-r-a-t-o-r") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // no operation
            }
        };
    }

    public DiffStateProvider getDiffStateProvider() {
        return diffStateProvider;
    }

    /**
     * Uses the action name as its tooltip, so icon-only toolbar buttons still explain themselves.
     */
    private abstract static class AbstractTooltipAction extends AbstractAction {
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
     * Its root is the message's top group; getChildren(Simple) gives a Simple's values, or an
     * empty list when it has none.
     */
    private static final class DiffTreeModel extends AbstractReflectionTreeModel {
        private final Message message;

        @Override
        public Object getRoot() {
            return message.getGroup();
        }

        public List getChildren(Simple simple) {
            List<Simple.Value> values = simple.getValues();
            return values != null ? values : Collections.emptyList();
        }

        public DiffTreeModel(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Null before the first update(), and replaced by each rebuild.
     */
    public DiffTreeIndex getDiffTreeIndex() {
        return diffTreeIndex;
    }

    /**
     * Rebuilds the active state set on every call, in the order NEW, REMOVED, CHANGED,
     * REALLY_CHANGED. Ticking changed adds both CHANGED and REALLY_CHANGED, and the LinkedHashSet
     * drops the duplicate if really-changed is also ticked. For example, new plus changed gives
     * [NEW, CHANGED, REALLY_CHANGED], and no ticks gives an empty array.
     */
    private class DiffStateProviderImpl implements DiffStateProvider {
        @Override
        public DiffState.State[] getStates() {
            Set<DiffState.State> states = new LinkedHashSet<>();
            if (newNodes.isSelected()) {
                states.add(DiffState.State.NEW);
            }
            if (removedNodes.isSelected()) {
                states.add(DiffState.State.REMOVED);
            }
            if (changedNodes.isSelected()) {
                states.add(DiffState.State.CHANGED);
                states.add(DiffState.State.REALLY_CHANGED);
            }
            if (reallyChangedNodes.isSelected()) {
                states.add(DiffState.State.REALLY_CHANGED);
            }
            return states.toArray(new DiffState.State[states.size()]);
        }

        @Override
        public boolean contains(DiffState.State state) {
            // Evaluates getStates() afresh on each call, so the answer follows the boxes at once.
            return Objects.asSet(getStates()).contains(state);
        }
    }

}
