package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import java.util.List;

/**
 * <p>Super type of all tree-nodes fitting within our object tree model.</p>
 */
public interface Node<T extends Node> extends PathAware {

    /**
     * Get parent of this node or null if this node has no parent.
     *
     * @return the parent or null
     */
    T getParent();

    /**
     * Get the node-path ID corresponding to the {@link #getObjectPath()}.
     *
     * @return the path ID
     */
    String getPathId();

    /**
     * Get the potentially non-unique ID within its parent.
     *
     * @return the ID
     */
    String getId();

    /**
     * Get the path to the root of the tree.
     *
     * @return the object path
     */
    List<Node> getObjectPath();

    /**
     * Get the {@link PathAware#toPath(String) path} to this node.
     * It is a concatenated String
     *
     * @return the complete path to this node
     */
    String getMigPath();

    /**
     * Get the root of the tree.
     *
     * @return the root
     */
    default Node getRoot() {
        // Relies on getObjectPath listing the root as its first entry.
        return Utils.first(getObjectPath());
    }

    /**
     * Get the parent ID or null if no parent is available.
     *
     * @return the parent ID or null.
     */
    default String getParentId() {
        // A node without a parent yields null here instead of throwing.
        T parent = getParent();
        return parent == null ? null : parent.getId();
    }
}
