/*
 * Shows one side of a diff as a Swing tree that can copy its rows to the clipboard and follow
 * expand and collapse events from other trees. As a TreeExpansionListener it repeats each incoming
 * expansion or collapse on this tree. The ignore list suppresses that repeat while this tree is
 * dispatching its own expansion events. Mouse presses beside a row are moved into that row's
 * bounds. The rest of the class expands, collapses, selects and centres paths built from model
 * Node parents.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Compound;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.JEdiTree;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.LocalMethods;

import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Mig diff tree.
 */
@SuppressWarnings("serial")
public final class MigDiffTree
        extends JEdiTree
        implements TreeExpansionListener, ClipboardAdapter.ClipboardTreeAccess {
    
    /**
     * Holds one fresh key per fireTreeExpanded or fireTreeCollapsed call in progress. Incoming
     * listener callbacks act only while it is empty, and it is synchronized so keys can be added
     * and removed from any thread.
     */
    private List<Object> ignore = Collections.synchronizedList(new LinkedList<>());
    
    public MigDiffTree(final TreeModel newModel) {
        super(newModel);
        // Selecting a path also expands its ancestors, so expandPath(Node) can show a node just by
        // selecting it.
        getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
        setExpandsSelectedPaths(true);
        ClipboardAdapter.enable(this);
    }
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        int row = getClosestRowForLocation(e.getX(), e.getY());
        if (row > -1) {
            Rectangle bounds = getRowBounds(row);
            if (!bounds.contains(e.getX(), e.getY())) {
                // Clamps the point to one pixel inside the closest row. For bounds x=20, width=100
                // and a click at x=300, x becomes min(max(21, 300), 118) = 118, so a press to the
                // right of a label still hits its row.
                int x = Math.min(Math.max(bounds.x + 1, e.getX()), bounds.x + bounds.width - 2);
                int y = Math.min(Math.max(bounds.y + 1, e.getY()), bounds.y + bounds.height - 2);
                e = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), x, y, e.getClickCount(),
                        e.isPopupTrigger(), e.getButton());
            }
        }
        super.processMouseEvent(e);
    }
    
    @Override
    public String getTextAt(int row) {
        // Renders the row the way it is painted, unselected and without focus, and takes the text
        // from the resulting component; with no renderer the row text is empty.
        TreeCellRenderer renderer = getTree().getCellRenderer();
        if (renderer != null) {
            Object value = getTree().getPathForRow(row).getLastPathComponent();
            Component c = renderer.getTreeCellRendererComponent(getTree(), value, false, getTree().isExpanded(row),
                    getTree().getModel().isLeaf(value), row, false);
            return ViewUtil.getText(c);
        }
        return ""; //$NON-NLS-1$
    }
    
    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // Skipped while this tree is firing its own expansion, so an event that returns during
        // that dispatch does not expand the path a second time.
        if (this.ignore.isEmpty()) {
            expandPath(event.getPath());
        }
    }
    
    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        if (this.ignore.isEmpty()) {
            collapsePath(event.getPath());
        }
    }
    
    @Override
    public void fireTreeExpanded(TreePath path) {
        // A new Object per call keeps nested calls apart: remove drops only this call's key, and
        // the list stays non-empty until the outermost call finishes.
        Object key = new Object();
        this.ignore.add(key);
        super.fireTreeExpanded(path);
        this.ignore.remove(key);
    }
    
    @Override
    public void fireTreeCollapsed(TreePath path) {
        Object key = new Object();
        this.ignore.add(key);
        super.fireTreeCollapsed(path);
        this.ignore.remove(key);
    }
    
    public void expandAll() {
        // getRowCount is read again on every pass, so rows revealed by an expansion are reached
        // later in the same loop, and the whole tree ends up expanded.
        for (int i = 0; i < getRowCount(); i++) {
            expandPath(getPathForRow(i));
        }
    }
    
    public void expandAll(Node node, Class... types) {
        // True when the node is an instance of at least one of the given types.
        LocalMethods.Zero<Boolean> check = () -> {
            for (Class type : Objects.asList(types)) {
                if (type.isInstance(node)) {
                    return true;
                }
            }
            return false;
        };
        // With no types given, every node is visited. Otherwise a node matching none of the types
        // is skipped together with its whole subtree. Each visit also selects and scrolls, so the
        // last node visited ends up selected.
        if (Objects.isEmpty(types) || check.exec()) {
            expandPath(node);
            if (node instanceof Compound) {
                for (Object o : ((Compound) node).getChildren()) {
                    if (o instanceof Node) expandAll((Node) o, types);
                }
            } else if (node instanceof Simple) {
                for (Simple.Value v : ((Simple) node).getValues()) {
                    expandAll(v, types);
                }
            }
        }
    }
    
    public void collapseAll() {
        TreeModel model = getModel();
        // Setting a different model makes JTree drop its expansion state, and restoring the
        // original model then shows only the root level.
        setModel(new DefaultTreeModel(new DefaultMutableTreeNode("")));
        setModel(model);
    }
    
    public void expandPath(Node node) {
        List<Node> nodes = new LinkedList<>();
        // Walks up the parent chain and inserts each node at the front, so the list runs from root
        // to node; a null node gives an empty list and nothing happens.
        for (Node n = node; n != null; n = n.getParent()) {
            nodes.add(0, n);
        }
        if (!nodes.isEmpty()) {
            TreePath path = new TreePath(nodes.toArray());
            // Only the parent path is expanded so the node becomes visible; the node itself stays
            // collapsed.
            expandPath(path.getParentPath());
            setSelectionPath(path);
            scrollPathToCenter(path);
        }
    }
    
}
