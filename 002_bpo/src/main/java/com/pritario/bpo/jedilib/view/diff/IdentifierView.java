/*
 * Shows, in a frame of its own, the values that differ between the left and right messages of a
 * diff and that matter to check identifiers, as a two-level tree. update reads both
 * configurations, gets a DiffTreeIndex from the index provider and rebuilds the whole content
 * pane: a new IdentifierViewTreeModel, a MigDiffTree with a colouring renderer, and a toolbar to
 * regroup, collapse, expand and search, plus two check boxes. The model can group values under
 * check identifiers or identifiers under values, and both groupings hang under the Boolean root
 * true. Selecting a value leaf passes its node to the registered listeners while auto-select is
 * ticked. Ticking showAll rebuilds the tree with every diff state instead of only new and removed
 * ones.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.AbstractReflectionTreeModel;
import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.LocalMethods;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

public final class IdentifierView<T extends AbstractConfiguration<?, ?>> extends BaseFrame implements Resource {

    /**
     * Handed to each newly built model on every update, so a change takes effect only at the next
     * rebuild.
     */
    @Getter
    @Setter public Map<String, List<String>> ignoreFilter = new HashMap<>();
    private final DiffConfigInput<T> diffConfigInput;
    private final DiffTreeIndexProvider diffTreeIndexProvider;
    private final CheckIdentifierDescriptionProvider checkIdentifierDescriptionProvider;
    /**
     * Colours the check identifier rows; it is null when the frame is opened through showWindow,
     * and those rows are then left uncoloured.
     */
    private final CheckIdentifierStateProvider cIdStateProvider;

    public interface IdentifierViewSelectionListener {

        void selectionChanged(Node<?> node);
    }

    /**
     * Insertion-ordered and free of duplicates, so listeners are notified in the order they were
     * added, each once.
     */
    private final Set<IdentifierViewSelectionListener> listeners = new LinkedHashSet<>();

    /**
     * Starts ticked, and reports itself as hidden while no listener is registered, because the
     * option then has no effect.
     */
    private final JCheckBox autoSelect = new JCheckBox("", true) {
        @Override
        public boolean isVisible() {
            return super.isVisible() && IdentifierView.this.listeners.isEmpty() == false;
        }
    };
    /**
     * Every toggle calls update, which rebuilds the model with either all diff states or only NEW
     * and REMOVED.
     */
    private final JCheckBox showAll;

    /**
     * Hidden on close, so the same frame can be shown again; the final update fills the content,
     * or leaves it empty while either message is missing.
     */
    public IdentifierView(DiffConfigInput<T> diffConfigInput, DiffTreeIndexProvider diffTreeIndexProvider,
            CheckIdentifierDescriptionProvider checkIdentifierDescriptionProvider,
            CheckIdentifierStateProvider checkIdentifierStateProvider) throws HeadlessException {
        super("");
        this.diffConfigInput = diffConfigInput;
        this.diffTreeIndexProvider = diffTreeIndexProvider;
        this.checkIdentifierDescriptionProvider = checkIdentifierDescriptionProvider;
        this.cIdStateProvider = checkIdentifierStateProvider;
        this.showAll = new JCheckBox("", false);
        this.showAll.addItemListener(e -> update());
        setShowAllVisible(false);

        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        ViewUtil.center(this, 1000, 600);
        update();
    }

    /**
     * Opens a standalone frame with no identifier state provider, which is disposed on close
     * instead of hidden.
     */
    public static <T extends AbstractConfiguration<?, ?>> void showWindow(DiffConfigInput<T> diffConfigInput,
            DiffTreeIndexProvider diffTreeIndexProvider,
            CheckIdentifierDescriptionProvider checkIdentifierDescriptionProvider, boolean showAllVisible) {

        IdentifierView<?> v;
        v = new IdentifierView<>(diffConfigInput, diffTreeIndexProvider, checkIdentifierDescriptionProvider, null);
        v.setShowAllVisible(showAllVisible);
        v.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        v.setVisible(true);
    }

    private void setShowAllVisible(boolean visible) {
        this.showAll.setVisible(visible);
    }

    /**
     * Returns without touching the frame if either configuration or its message is null. Otherwise
     * it throws away every component and builds new ones, and revalidate lays out the new content.
     */
    public void update() {
        T leftConf = diffConfigInput.getLeftMessage();
        T rightConf = diffConfigInput.getRightMessage();
        Message left = leftConf == null ? null : leftConf.getMessage();
        Message right = rightConf == null ? null : rightConf.getMessage();
        if (left == null || right == null) {
            return;
        }

        setTitle(getString("jedilib.identifierview.title") + " - " + right.getType().name());

        getContentPane().removeAll();

        createComponent(diffConfigInput, diffTreeIndexProvider.getDiffTreeIndex(left, right));
        revalidate();

    }

    /**
     * The tree, model and listeners are built anew on each call, while the autoSelect and showAll
     * boxes are reused and added to the new toolbar again.
     */
    private void createComponent(DiffConfigInput<T> diffConfigInput, DiffTreeIndex diffTreeIndex) {

        final IdentifierViewTreeModel<T> model = new IdentifierViewTreeModel<>(diffConfigInput, diffTreeIndex,
                ignoreFilter, showAll.isSelected());
        final MigDiffTree tree = new MigDiffTree(model);
        tree.setRootVisible(false);
        tree.setCellRenderer(new TreeCellRenderer() {
            private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                Color col = null;
                Object val = value;
                if (val instanceof IdentifierValue) {
                    DiffState.State state = diffTreeIndex.get(((IdentifierValue) val).getValue()).getState();
                    // NEW values are drawn green and REMOVED ones red; any other state is white
                    // unless the row is selected, where null leaves the selection highlight
                    // visible.
                    col = DiffState.State.NEW.equals(state) ? MigDiffTreeRenderer.COLOR_GREEN :
                            DiffState.State.REMOVED.equals(state) ? MigDiffTreeRenderer.COLOR_RED : (sel ? null : Color.WHITE);
                    val = getFullSegmentDescriptionFromIdentifierValue(val);

                } else if (val instanceof String) {
                    // String rows are check identifiers; they are shown through the label of a
                    // CheckIdentifier built with their description, which falls back to an empty
                    // string.
                    String desc = checkIdentifierDescriptionProvider.getDescription((String) val, "");
                    CheckIdentifier checkIdentifier = new CheckIdentifier((String) val, desc);
                    val = checkIdentifier.getLabel();
                    col = cIdStateProvider == null ? null :
                            (cIdStateProvider.isNew(checkIdentifier) ? MigDiffTreeRenderer.COLOR_GREEN :
                                    (cIdStateProvider.isDeleted(checkIdentifier) ? MigDiffTreeRenderer.COLOR_RED :
                                            MigDiffTreeRenderer.COLOR_YELLOW));
                }

                Component c = defaultRenderer.getTreeCellRendererComponent(tree, val, sel, expanded, leaf, row, hasFocus);
                // Without a colour, setOpaque(false) is applied when the component has that
                // method, so the black background is not painted.
                c.setBackground(col == null ? Color.BLACK : col);
                Methods.executeIfPresent("setOpaque", c, col != null);
                return c;
            }

        });

        // Only value leaves notify listeners; clicks on identifier rows are ignored.
        tree.addTreeSelectionListener(e -> {
            TreePath path = e.getPath();
            if (path != null && path.getLastPathComponent() instanceof IdentifierValue) {
                Node<?> node = ((IdentifierValue) path.getLastPathComponent()).getValue();
                if (autoSelect.isSelected()) {
                    listeners.forEach(l -> l.selectionChanged(node));
                }
            }
        });

        autoSelect.setText(getString("jedilib.identifierview.autoselect"));
        autoSelect.setToolTipText(getString("jedilib.identifierview.autoselect.tootip"));
        showAll.setText(getString("jedilib.identifierview.showAll"));

        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        JEdiToolBar tb = new JEdiToolBar();
        // The button starts with the switch-view_pi text, which matches the model's initial
        // grouping by identifier. Each click swaps the model's grouping and toggles the label
        // between the two texts.
        tb.add(new AbstractAction(getString("jedilib.identifierview.switch-view_pi")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.switchView();
                String value = getValue("Name").toString();
                if (value.startsWith(getString("jedilib.identifierview.switch-view"))) {
                    putValue("Name", getString("jedilib.identifierview.switch-view_pi"));
                } else {
                    putValue("Name", getString("jedilib.identifierview.switch-view"));
                }
            }
        });
        tb.addSeparator();
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.closeall"),
                getIcon("jedilib.diffcomponent.closeall.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                tree.collapseAll();
            }
        });
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showall"),
                getIcon("jedilib.diffcomponent.showall.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                tree.expandAll();
            }
        });
        tb.addSeparator();
        tb.add(new SearchComponent(150, getString("jedilib.diffcomponent.search"), sc -> {
            return search(tree, sc.getText());
        }));
        tb.addSeparator();
        tb.add(autoSelect);
        tb.add(showAll);

        main.add(tb, BorderLayout.NORTH);
        main.add(new JScrollPane(tree), BorderLayout.CENTER);

        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(main);
    }

    /**
     * Builds "value - description" and prefixes each ancestor below the root from the inside out.
     * For example, a value Z01 under a segment inside group SG4 becomes "SG4 name / Z01 -
     * description", while the segment itself is left out unless its parent's id is SG0.
     */
    private String getFullSegmentDescriptionFromIdentifierValue(Object identifierValue) {
        Simple.Value v = ((IdentifierValue) identifierValue).getValue();
        StringBuilder val = new StringBuilder(v.getValue() + " - " + v.getDescription());

        Node<?> n = v.getParent();
        // The root is never added, because the loop stops at the node whose parent is null.
        while (n != null && n.getParent() != null) {
            if (n instanceof Group) {
                val.insert(0, n.getId() + " " + ((Group) n).getName() + " / ");
            } else if (n.getParent().getId().equals("SG0") && (n instanceof Segment)) {
                val.insert(0, n.getId() + " " + ((Segment) n).getDescription() + " / ");
            }
            n = n.getParent();
        }
        return val.toString();
    }

    /**
     * Walks all rows in depth-first order, matches the pattern against each row's rendered text,
     * and selects, expands to and centres the first hit after the current selection.
     */
    public boolean search(MigDiffTree tree, String pattern) {
        List<Child> all = getNodes(tree.getModel(), null, null);
        if (all.isEmpty()) {
            return false;
        }

        TreePath selPath = tree.getSelectionPath();
        // A Child is made from the parent and the object so that it equals the matching entry of
        // the list; the parent path always exists, since the root is part of every path.
        Child o = selPath == null ? null : new Child(selPath.getParentPath().getLastPathComponent(),
                selPath.getLastPathComponent());

        // The first pass searches after the current selection. The second pass starts again at
        // the top (indexOf(null) is -1), which makes the search wrap around.
        for (int i = 0; i < 2; i++) {
            int start = all.indexOf(o) + 1;

            for (int row = start; row < all.size(); row++) {
                Child node = all.get(row);

                // Rendering the row makes the search match the text the user sees, such as the
                // full segment description or the identifier label, rather than toString.
                Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node.getObject(), false,
                        tree.isExpanded(row), tree.getModel().isLeaf(node.getObject()), row, false);

                if (Utils.contains(ViewUtil.getText(c), pattern)) {
                    TreePath path = new TreePath(tree.getModel().getRoot());
                    // The tree is at most two levels deep, so the path is the root, then the
                    // parent unless the parent is the root, then the node. The identity check
                    // works because the root is the same Boolean object that getNodes stores as
                    // the parent.
                    if (path.getLastPathComponent() != node.getParent()) {
                        path = path.pathByAddingChild(node.getParent());
                    }
                    path = path.pathByAddingChild(node.getObject());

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
     * Returns every node below the root in pre-order as (parent, node) pairs; the root itself is
     * left out, and the first call passes null for both arguments.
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

    /**
     * Lombok equality over both fields lets List.indexOf find the selected row by value.
     */
    @Getter
    @EqualsAndHashCode
    @RequiredArgsConstructor
    private static final class Child {

        private final Object parent;
        private final Object object;
    }

    /**
     * Keeps Object identity for equals and hashCode, so each wrapper is a separate key in the
     * model's maps, even when two wrap the same value.
     */
    @Getter
    @RequiredArgsConstructor
    public static final class IdentifierValue {

        private final Simple.Value value;

    }

    /**
     * Holds both groupings up front, and children points at whichever one is shown; getRoot's true
     * is the key of the top-level list in each.
     */
    public static final class IdentifierViewTreeModel<T extends AbstractConfiguration<?, ?>> extends AbstractReflectionTreeModel {

        private final Map<Object, List<?>> childrenByValue = new LinkedHashMap<>();
        private final Map<Object, List<?>> childrenByIdentifier = new LinkedHashMap<>();
        @Getter public Map<Object, List<?>> children;

        private IdentifierViewTreeModel(DiffConfigInput<T> diffConfigInput, DiffTreeIndex diffTreeIndex,
                Map<String, List<String>> ignoreFilter, boolean showAll) {
            // Without showAll, only NEW and REMOVED values are offered.
            Set<DiffState.State> states = showAll ? Objects.asSet(DiffState.State.values()) : Objects.asSet(
                    DiffState.State.NEW, DiffState.State.REMOVED);
            T leftMessage = diffConfigInput.getLeftMessage();
            T rightMessage = diffConfigInput.getRightMessage();

            // Finds the check identifiers for a node. A REMOVED node is looked up in the left
            // configuration by its left path, and any other node in the right configuration by its
            // right path.
            LocalMethods.One<List, Node<?>> getCheckIdentifiers = node -> {
                DiffState diffState = diffTreeIndex.get(node);

                boolean removed = DiffState.State.REMOVED.equals(diffState.getState());

                T cfg = removed ? leftMessage : rightMessage;
                // Strips the outer brackets and splits on "][", so "[A][B][C]" becomes the list A,
                // B, C.
                List<String> nodeMigPath = Arrays.asList(
                        (removed ? diffState.getLeft() : diffState.getRight()).replaceAll("^\\[(.*)]$", "$1").split("]\\["));

                // An AHB message counts when at least one of its values at that path has a state
                // other than None.
                return cfg.getAhbMessages().stream().filter(m -> {
                            List<AhbValue> values = m.getValues(nodeMigPath);

                            return values.stream().anyMatch(v -> AhbValue.AhbState.None.equals(v.getState()) == false);
                        }
                ).map(AbstractAhbMessage::getCheckIdentifier).collect(Collectors.toList());
            };

            // Keeps Simple.Value nodes whose path does not match the UNH*S009*0057 pattern, whose
            // state is in the chosen set and which have at least one check identifier.
            List<IdentifierValue> nodes = diffTreeIndex.getNodes().stream().filter(n -> n instanceof Simple.Value).filter(
                    n -> !Utils.contains(Utils.toString(n.getPath()), "UNH*S009*0057")).filter(
                    n -> states.contains(diffTreeIndex.get(n).getState())).filter(n -> getCheckIdentifiers.exec(n).isEmpty() == false)
                    .map(n -> new IdentifierValue((Simple.Value) n))
                    .collect(Collectors.toList());

            // The identifiers are computed a second time here, because the filter above only
            // tested that the list was not empty.
            for (IdentifierValue v : nodes) {
                childrenByValue.put(v, getCheckIdentifiers.exec(v.getValue()));
            }

            // Inverts the map so that each identifier lists its values in the same order as the
            // value list.
            for (Map.Entry<Object, List<?>> entry : childrenByValue.entrySet()) {
                for (Object identifier : entry.getValue()) {
                    List<?> list = childrenByIdentifier.computeIfAbsent(identifier, k -> new ArrayList<>());
                    ((List<Object>) list).add(entry.getKey());
                }
            }
            // The root key is added only after the inversion, so true never appears among the
            // identifiers. Only String keys are listed under the root, sorted in natural order.
            childrenByValue.put(true, nodes);
            childrenByIdentifier.put(true,
                    (List<?>) Objects.grep(childrenByIdentifier.keySet(), String.class).stream().sorted().collect(Collectors.toList()));
            children = childrenByIdentifier;
        }

        /**
         * Compares references to decide which grouping to show, then fires a change so the tree
         * reloads.
         */
        public void switchView() {
            children = children == childrenByValue ? childrenByIdentifier : childrenByValue;
            fireDataChanged();
        }

        /**
         * Autoboxes to the shared Boolean.TRUE, the same key used for the top-level lists.
         */
        @Override
        public Object getRoot() {
            return true;
        }

        /**
         * Returns null for objects that have no entry in the current grouping, such as its leaves.
         */
        public List<?> getChildren(Object o) {
            return children.get(o);
        }
    }

    /**
     * Also stores the name as the short description, so the button's tooltip shows the action's
     * name.
     */
    private static abstract class AbstractTooltipAction extends AbstractAction {

        public AbstractTooltipAction(String name, Icon icon) {
            super(name, icon);
            putValue(SHORT_DESCRIPTION, name);
        }
    }
}
