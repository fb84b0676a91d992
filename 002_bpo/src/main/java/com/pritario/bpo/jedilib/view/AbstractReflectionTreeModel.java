package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Methods;

import java.util.Collections;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractReflectionTreeModel implements TreeModel {

    /**
     * Liste aller angemeldeten Listener.
     */
    private final EventListenerList listeners = new EventListenerList();

    /**
     * Default-Konstruktor.
     */
    protected AbstractReflectionTreeModel() {
        super();
    }

    /**
     * Liest über Reflektion die Kindelemente. Das sind entweder alle Elemente aus einer Methode getChildren() in {@code
     * parent}, falls möglich, oder alle Elemente aus einer Methode getChildren(parent) aus {@code this} Modell. Es muss
     * sich immer um Listen handeln, da nur auf Listen ein index-Zugriff möglich ist.
     *
     * @param parent Eltern-element
     *
     * @return Liste der Kinder (niemals {@code null})
     */
    private List<?> getChildren(Object parent) {
        // The parent's own no-argument getChildren() is tried first. Any result that is not a
        // List, including null, falls through to this model's getChildren(parent).
        Object children = Methods.executeIfPresent("getChildren", parent);
        if (children instanceof List) {
            return (List<?>) children;
        }

        children = Methods.executeIfPresent("getChildren", this, parent);
        if (children instanceof List) {
            return (List<?>) children;
        }

        // If neither source yields a List, the node is treated as a leaf, so callers never receive
        // null.
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getChild(Object parent, int index) {
        List<?> children = getChildren(parent);
        // An index past the end returns null instead of throwing. A negative index still reaches
        // List.get and throws.
        if (children.size() > index) {
            return children.get(index);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getChildCount(Object parent) {
        // Children are read again on every call, so the count always reflects the current list and
        // is never cached.
        return getChildren(parent).size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isLeaf(Object node) {
        return getChildCount(node) < 1;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Der Baum ist nicht änderbar. Diese Methode ist daher leer.
     */
    @Override
    public final void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getIndexOfChild(Object parent, Object child) {
        // Returns -1 when the child is not in the parent's current list, as TreeModel expects for
        // unknown children.
        return getChildren(parent).indexOf(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    /**
     * Erzeugt ein neues {@link TreeModelEvent} und reicht es an alle angemeldeten Listener weiter.
     */
    public final void fireDataChanged() {
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            // Each listener gets its own event, and the event always reports the whole tree below
            // the root as changed.
            listener.treeStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
        }
    }
}
