/*
 * Shows two configuration messages side by side as a diff. update() refreshes the input and then
 * rebuilds the whole panel under a wait window through createComponent. createComponent gets a
 * DiffTreeIndex from the provider and builds two trees over its merged message; the trees share
 * one selection model, one set of scroll models and each other's expansion events. The toolbar
 * from createHeader steps between differing nodes through the index, filtered by the states that
 * DiffStateProviderImpl reads from the check boxes, and each tree renderer is given that same
 * provider. The check boxes outlive each rebuild, so every build detaches the previous build's
 * listeners from them before attaching its own.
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
import com.pritario.bpo.jedilib.view.MouseListener;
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
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelListener;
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

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public class MigDiffComponent<T extends AbstractConfiguration> extends JPanel implements Resource {

    /**
     * Reads the check boxes on every call, so renderers and navigation pick up a changed filter
     * without a rebuild.
     */
    @Getter
    private final DiffStateProvider diffStateProvider = new DiffStateProviderImpl();
    /**
     * Supplies getBaseNames; the short constructor passes an anonymous Resource that overrides
     * nothing.
     */
    private final Resource resource;
    private final DiffConfigInput<T> diffConfigInput;
    private final DiffTreeIndexProvider diffTreeIndexProvider;
    private final boolean showReallyChangedBox;
    private final Collection<Action> actions;
    @Getter
    private DiffTreeIndex diffTreeIndex = null;
    /**
     * Left tree of the latest build, used by selectNode and getSelectedNode; null before the first
     * update.
     */
    private MigDiffTree migDiffTree = null;
    /**
     * The one visible vertical bar, placed at the east edge; each build gives it the left pane's
     * vertical model, which the right pane shares too.
     */
    private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
    /**
     * Created once in the constructor and reused by every rebuild; new, removed and changed start
     * selected, reallyChanged starts off.
     */
    private final JCheckBox newNodes, removedNodes, changedNodes, reallyChangedNodes;
    private final MouseListener mouseListener;
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Kept so the next build can remove these listeners; without that, each update would stack
     * another repaint and click listener on the same boxes, and old ones would keep acting on
     * discarded trees.
     */
    private ItemListener lastTreeRepainter = null;
    private ActionListener lastBtnClick = null;

    /**
     * Uses DiffTreeIndex's constructor as the index provider, no mouse listener, and shows the
     * really-changed box.
     */
    public MigDiffComponent(DiffConfigInput<T> diffConfigInput, Action... actions) {
        this(new Resource() {
        }, diffConfigInput, DiffTreeIndex::new, null, true, actions);
    }

    public MigDiffComponent(Resource resource, DiffConfigInput<T> diffConfigInput,
                            DiffTreeIndexProvider diffTreeIndexProvider, MouseListener mouseListener,
                            boolean showReallyChangedBox, Action... actions) {
        // A 1x1 grid lets the single child added by update fill the panel.
        super(new GridLayout(1, 1));
        this.resource = resource;
        this.mouseListener = mouseListener;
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
     * Does nothing before the first update; otherwise delegates to the left tree, whose selection
     * model the right tree shares.
     */
    public void selectNode(Node<?> node) {
        if (migDiffTree == null) {
            return;
        }
        migDiffTree.expandPath(node);
    }

    /**
     * Returns null when there is no tree yet, nothing is selected, or the selected component is
     * not a Node.
     */
    public Node<?> getSelectedNode() {
        if (migDiffTree == null) {
            return null;
        }
        final TreePath selectionPath = migDiffTree.getSelectionPath();
        final Object lpc = selectionPath != null ? selectionPath.getLastPathComponent() : null;
        return lpc instanceof Node ? (Node<?>) lpc : null;
    }

    /**
     * Listeners are kept here rather than on a tree so they survive rebuilds; each build forwards
     * its selection events to them.
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        listenerList.add(TreeSelectionListener.class, listener);
    }

    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        listenerList.remove(TreeSelectionListener.class, listener);
    }

    @Override
    public Set<String> getBaseNames() {
        return resource.getBaseNames();
    }

    public void update() {
        update(false);
    }

    /**
     * The rebuild swaps in a new scroll model, so the old value, minimum and maximum are read
     * first and, unless resetScrollPos is set, written onto the new model with extent 0. The unit
     * increment of 19 is one tree row and the block increment of 152 is eight rows; both are set
     * only on this path.
     */
    public void update(boolean resetScrollPos) {
        final int value = scrollBar.getValue();
        final int minimum = scrollBar.getMinimum();
        final int maximum = scrollBar.getMaximum();
        try {
            // Inside the task the input is refreshed before createComponent reads its messages,
            // and removeAll keeps the panel at one child; a checked exception from the wait window
            // is rethrown unchecked.
            WaitWindow.show(SwingUtilities.getWindowAncestor(MigDiffComponent.this), getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.diff-calculated"), () -> {
                diffConfigInput.update();
                removeAll();
                add(createComponent());
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (!resetScrollPos) {
            scrollBar.setValues(value, 0, minimum, maximum);
            scrollBar.setUnitIncrement(19);
            scrollBar.setBlockIncrement(152);
        }
    }

    private java.awt.Component createComponent() {
        T
                current = diffConfigInput.getCurrentMessage(),
                leftConf = diffConfigInput.getLeftMessage(),
                rightConf = diffConfigInput.getRightMessage();

        final JPanel
                main = new JPanel(new BorderLayout(5, 5)),
                diffBack = new JPanel(new BorderLayout(0, 0)),
                diff = new JPanel(new GridLayout(1, 2));

        final Message
                left = leftConf.getMessage(),
                right = rightConf.getMessage();

        // Both tree models are built on the index's merged message, so with the same expansion
        // both sides show the same rows, and the Site decides which side each renderer draws.
        diffTreeIndex = diffTreeIndexProvider.getDiffTreeIndex(left, right);

        final MigDiffTree
                leftTree = createTree(new DiffTreeModel(diffTreeIndex.getMerged()), diffTreeIndex, MigDiffTreeRenderer.Site.Left),
                rightTree = createTree(new DiffTreeModel(diffTreeIndex.getMerged()), diffTreeIndex, MigDiffTreeRenderer.Site.Right);

        // Zu Default-Control DiffTree wird der linke.
        migDiffTree = leftTree;

        // Each tree is registered as expansion listener of the other, which is why some actions
        // below expand only the left tree.
        leftTree.addTreeExpansionListener(rightTree);
        rightTree.addTreeExpansionListener(leftTree);
        // One shared selection model means a selection in either tree is a selection of the same
        // path in both.
        TreeSelectionModel selectionModel = leftTree.getSelectionModel();
        rightTree.setSelectionModel(selectionModel);

        // The listener array is read at event time, so listeners added after this build still
        // receive events.
        selectionModel.addTreeSelectionListener(e -> Objects.asList(listenerList.getListeners(TreeSelectionListener.class)).forEach(l -> l.valueChanged(e)));

        JScrollPane
                leftPane = new JScrollPane(leftTree),
                rightPane = new JScrollPane(rightTree);

        // Shared scroll models keep both panes scrolled in step.
        rightPane.getVerticalScrollBar().setModel(leftPane.getVerticalScrollBar().getModel());
        rightPane.getHorizontalScrollBar().setModel(leftPane.getHorizontalScrollBar().getModel());

        // Both panes hide their own vertical bars; the shared scrollBar added at the east edge
        // takes their place.
        leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        scrollBar.setModel(leftPane.getVerticalScrollBar().getModel());

        // Scrolls in row units of 19 pixels: rotation 1 with scroll amount 3 moves 57 pixels down,
        // and rotation -1 moves up by the same.
        final MouseWheelListener mouseWheelAdapter = e -> {
            final int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            scrollBar.setValue(scrollBar.getValue() + amount);
        };

        leftTree.addMouseWheelListener(mouseWheelAdapter);
        rightTree.addMouseWheelListener(mouseWheelAdapter);

        // Both adapters are built for the left tree, so the handler sees the left tree whichever
        // side was clicked.
        if (mouseListener != null) {
            leftTree.addMouseListener(mouseListener.getMigAdapter(migDiffTree));
            rightTree.addMouseListener(mouseListener.getMigAdapter(migDiffTree));
        }

        JPanel
                leftComp = new JPanel(new BorderLayout(2, 2)),
                rightComp = new JPanel(new BorderLayout(2, 2));

        // Returns a fresh compound border on each call, so every label gets its own instance.
        LocalMethods.Zero<Border> borderFactory = () -> BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        JLabel
                leftLabel = new JLabel(leftConf.getLabel()),
                rightLabel = new JLabel(rightConf.getLabel());

        leftLabel.setBorder(borderFactory.exec());
        rightLabel.setBorder(borderFactory.exec());

        // Compares message objects by reference; the side holding the current message gets a dark
        // green label, and neither does when current is null.
        final Message msg = current == null ? null : current.getMessage();
        leftLabel.setForeground(msg == left ? Color.GREEN.darker() : leftLabel.getForeground());
        rightLabel.setForeground(msg == right ? Color.GREEN.darker() : rightLabel.getForeground());

        JLabel
                leftPath = new JLabel("-"),
                rightPath = new JLabel("-");

        // Since the selection model is shared, this fires for selections made in either tree, and
        // both path labels show the same rendered path, or "-" when the path is missing or not a
        // Node.
        leftTree.addTreeSelectionListener(e -> {
            String text = "-";
            final TreePath path = e.getPath();
            if (path != null && path.getLastPathComponent() instanceof Node<?>) {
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
        diff.add(leftComp);
        diff.add(rightComp);
        diffBack.add(diff, BorderLayout.CENTER);
        diffBack.add(scrollBar, BorderLayout.EAST);

        main.add(createHeader(diffTreeIndex, leftTree, rightTree), BorderLayout.NORTH);
        main.add(diffBack, BorderLayout.CENTER);

        // The group makes changed and reallyChanged mutually exclusive; a new group is made on
        // every build.
        final ButtonGroup bg = new ButtonGroup();
        bg.add(changedNodes);
        bg.add(reallyChangedNodes);

        final ItemListener treeRepainter = e -> {
            leftTree.repaint();
            rightTree.repaint();
        };

        // A ButtonGroup cannot be deselected by clicking. This listener clears the group when the
        // already selected box is clicked again, so both boxes can end up off. previous starts as
        // the box that is selected now.
        final ActionListener btnClick = new ActionListener() {
            private Object previous = changedNodes.isSelected() ? changedNodes : reallyChangedNodes.isSelected() ? reallyChangedNodes : null;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the two grouped boxes count. Trace: changed is selected and previous is
                // changed; clicking changed again leaves it selected, so the group is cleared and
                // previous becomes null; clicking reallyChanged afterwards just records it as
                // previous.
                if (e.getSource() instanceof JCheckBox && Objects.asSet(changedNodes, reallyChangedNodes).contains(e.getSource())) {
                    if (Objects.equal(previous, e.getSource())) {
                        bg.clearSelection();
                        this.previous = null;
                    } else {
                        this.previous = e.getSource();
                    }
                }
            }
        };

        // Detach the previous build's listeners before attaching new ones to the long-lived boxes.
        if (lastTreeRepainter != null) {
            newNodes.removeItemListener(lastTreeRepainter);
            removedNodes.removeItemListener(lastTreeRepainter);
            changedNodes.removeItemListener(lastTreeRepainter);
            reallyChangedNodes.removeItemListener(lastTreeRepainter);
        }
        if (lastBtnClick != null) {
            changedNodes.removeActionListener(lastBtnClick);
            reallyChangedNodes.removeActionListener(lastBtnClick);
        }
        lastTreeRepainter = treeRepainter;
        lastBtnClick = btnClick;

        newNodes.addItemListener(treeRepainter);
        removedNodes.addItemListener(treeRepainter);

        changedNodes.addItemListener(treeRepainter);
        changedNodes.addActionListener(btnClick);

        reallyChangedNodes.addItemListener(treeRepainter);
        reallyChangedNodes.addActionListener(btnClick);

        // Only the left tree is expanded here; the right one receives the left's expansion events
        // as a registered listener.
        leftTree.expandAll();

        return main;
    }

    private Component createHeader(DiffTreeIndex diffTreeIndex, MigDiffTree left, MigDiffTree right) {
        JEdiToolBar tb = new JEdiToolBar();

        // Collapse both trees explicitly, then expand only the left one on showall.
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
                left.expandAll();
            }
        });

        // Collapses everything, then walks from the current left selection through each node
        // matching the active states. NEW nodes are expanded fully, REMOVED nodes only through
        // Group and Segment. Each pass re-reads the left selection as its start; the loop stops
        // when the index returns null or the same node as the start, and afterwards the first
        // matching node is expanded again.
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showchanges"), getIcon("jedilib.diffcomponent.showchanges.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                left.collapseAll();
                right.collapseAll();

                Node<?> next, node;

                do {
                    node = (Node<?>) left.getLastSelectedPathComponent();
                    next = node != null ? diffTreeIndex.getNext(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
                    left.expandPath(next);
                    if (next != null) {
                        final DiffState diffState = diffTreeIndex.get(next);
                        switch (diffState.getState()) {
                            case NEW:
                                left.expandAll(next);
                                break;
                            case REMOVED:
                                left.expandAll(next, Group.class, Segment.class);
                                break;
                            default:
                                break;
                        }
                    }

                } while (next != null && next != node);
                left.expandPath(diffTreeIndex.getFirst(getDiffStateProvider().getStates()));
            }
        });

        // Caller actions follow a separator; an action whose NAME equals the createSeparator
        // marker becomes another separator instead of a button.
        if (!actions.isEmpty()) {

            tb.addSeparator();

            actions.forEach(a -> {
                if ("s-e-p-a-r-a-t-o-r".equals(a.getValue(Action.NAME))) {
                    tb.addSeparator();
                } else {
                    tb.add(a);
                }
            });
        }

        tb.add(newNodes);
        tb.addSeparator();
        tb.add(removedNodes);
        tb.addSeparator();
        tb.add(changedNodes);

        // The really-changed box stays in the button group and is still read by the state provider
        // when it is hidden.
        if (showReallyChangedBox) {
            tb.addSeparator();
            tb.add(reallyChangedNodes);
        }

        tb.addSeparator();

        // The four navigation buttons ask the index for the first, previous, next or last node
        // among the currently checked states; previous and next fall back to the first node when
        // nothing is selected.
        tb.add(new AbstractAction("  |<<  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                left.expandPath(diffTreeIndex.getFirst(getDiffStateProvider().getStates()));
            }
        });

        tb.add(new AbstractAction("  <<  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Node<?> node = (Node<?>) left.getLastSelectedPathComponent();
                Node<?> prev = node != null ? diffTreeIndex.getPrev(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
                left.expandPath(prev);
            }
        });

        tb.add(new AbstractAction("  >>  ") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Node<?> node = (Node<?>) left.getLastSelectedPathComponent();
                Node<?> next = node != null ? diffTreeIndex.getNext(node, getDiffStateProvider().getStates()) : diffTreeIndex.getFirst(getDiffStateProvider().getStates());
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

        // Search runs with this build's index and trees, captured when the header is created.
        tb.add(new SearchComponent(150, getString("jedilib.diffcomponent.search"), sc -> search(diffTreeIndex, left, right, sc.getText())));


        // Looks for any differing node in all four states, ignoring the check boxes, so the
        // no-changes hint depends only on the data.
        Node<?> first = diffTreeIndex.getFirst(DiffState.State.NEW, DiffState.State.CHANGED, DiffState.State.REMOVED, DiffState.State.REALLY_CHANGED);
        DiffState diffState = first == null ? null : diffTreeIndex.get(first);

        DiffState.State state = diffState == null ? DiffState.State.SAME : diffState.getState();
        boolean
                hasModified = Objects.asSet(DiffState.State.NEW, DiffState.State.CHANGED, DiffState.State.REMOVED, DiffState.State.REALLY_CHANGED).contains(state);

        if (!hasModified) {
            JLabel hinweisText = new JLabel(getString("migcomponent.noChanges"));
            hinweisText.setFont(hinweisText.getFont().deriveFont(13f).deriveFont(Font.BOLD));
            hinweisText.setForeground(Color.BLACK);
            tb.add(hinweisText);
        }

        return tb;
    }

    /**
     * Walks every index node in order and renders it with both trees' renderers (unselected,
     * collapsed, row -1, no focus), so the match is tested against the text shown on either side.
     * The first pass starts after the current selection; the second sets object to null, so
     * indexOf gives -1 and the start becomes 1. With five nodes and index 2 selected, rows 3 and 4
     * are tried, then rows 1 to 4. Returns true at the first match; returns false if nothing
     * matches, the index is empty, or the selection is not a Node.
     */
    public boolean search(DiffTreeIndex diffTreeIndex, MigDiffTree left, MigDiffTree right, String pattern) {

        List<Tools.InstanceKey<Node>>
                all = diffTreeIndex.getNodes().stream().map(n -> new Tools.InstanceKey<Node>(n)).collect(Collectors.toList());

        if (all.size() < 1) return false;

        final TreePath selectionPath = left.getSelectionPath();
        Object o = selectionPath == null ? all.get(0).getObject() : selectionPath.getLastPathComponent();

        if (o instanceof Node) {
            Node<?> object = (Node) o;

            // two passes: from the current selection to the end, then from the beginning
            for (int i = 0; i < 2; i++) {
                int
                        start = Math.max(0, all.indexOf(new Tools.InstanceKey<>(object))) + 1;
                for (int row = start; row < all.size(); row++) {
                    Node<?>
                            node = all.get(row).getObject();

                    Component
                            cl = left.getCellRenderer().getTreeCellRendererComponent(left, node, false, false, false, -1, false),
                            cr = right.getCellRenderer().getTreeCellRendererComponent(right, node, false, false, false, -1, false);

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
     * Registering with the tooltip manager lets the renderer's tooltips show; the row height of 19
     * matches the scroll increments and the wheel step.
     */
    private MigDiffTree createTree(TreeModel treeModel, DiffTreeIndex diffTreeIndex, MigDiffTreeRenderer.Site site) {
        final MigDiffTree tree = new MigDiffTree(treeModel);
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setRootVisible(false);
        tree.setCellRenderer(new MigDiffTreeRenderer(diffTreeIndex, site, getDiffStateProvider()));
        tree.setRowHeight(19);
        return tree;
    }

    /**
     * Marker action that does nothing; createHeader recognises it by this exact name and adds a
     * separator instead.
     */
    public static Action createSeparator() {
        return new AbstractAction("s-e-p-a-r-a-t-o-r") {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    /**
     * Uses the action name as its tooltip as well.
     */
    private abstract static class AbstractTooltipAction extends AbstractAction {
        public AbstractTooltipAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, name);
        }

        public AbstractTooltipAction(String name, Icon icon) {
            super(name, icon);
            putValue(SHORT_DESCRIPTION, name);
        }
    }

    /**
     * The root is the message's top group; getChildren turns a Simple with null values into an
     * empty list.
     */
    @RequiredArgsConstructor
    private final static class DiffTreeModel extends AbstractReflectionTreeModel {
        @Getter
        private final Message message;

        @Override
        public Object getRoot() {
            return message.getGroup();
        }

        public List<?> getChildren(Simple simple) {
            List<Simple.Value> values = simple.getValues();
            return values != null ? values : Collections.emptyList();
        }
    }

    /**
     * Builds the state filter from the boxes in the order new, removed, changed, really changed.
     * The changed box also adds REALLY_CHANGED, and the linked set drops the duplicate, so with
     * only changed checked the result is CHANGED and REALLY_CHANGED. With every box off the array
     * is empty.
     */
    private class DiffStateProviderImpl implements DiffStateProvider {
        @Override
        public DiffState.State[] getStates() {
            final Set<DiffState.State> states = new LinkedHashSet<>();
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

        /**
         * Rebuilds the state array on each call, so the answer always follows the current boxes.
         */
        @Override
        public boolean contains(DiffState.State state) {
            return Objects.asSet(getStates()).contains(state);
        }
    }
}
