/*
 * Generic tree node for the JSON message model: each item holds typed children and a back link to
 * its parent, and getPath joins the path ids from the root down.
 */
package com.pritario.bpo.json.mig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class JMigItem<C extends JMigItem<?>> {

    /**
     * Transient, so Gson skips it both when writing and when reading and no cycle is written;
     * restoreParent relinks it after reading.
     */
    private transient JMigItem<?> parent;
    private List<C> children;

    /**
     * Returns the children as an unmodifiable list; never {@code null}. An empty list is
     * returned when there are no children.
     *
     * @return the children of this item
     */
    public List<C> getChildren() {
        if (this.children == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(this.children);
    }

    public final void add(final C child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
        child.setParent(this);
    }

    public final void remove(final C child) {
        if (this.children != null) {
            this.children.remove(child);
            child.setParent(null);
            // Setting the emptied list back to null keeps the field out of Gson's output, the same
            // as an item that never had children.
            if (this.children.isEmpty()) {
                this.children = null;
            }
        }
    }

    public abstract String getPathId();

    /**
     * Recurses up to the root, whose null parent gives an empty list; e.g. a code under a simple
     * under a segment in groupZero yields [groupZero bez, segment bez, simple code, code].
     */
    public List<String> getPath() {
        List<String> parentPath = getParent() != null ? getParent().getPath() : Collections.<String>emptyList();
        List<String> result = new ArrayList<>(parentPath);
        result.add(this.getPathId());
        return Collections.unmodifiableList(result);
    }

    public JMigItem<?> getParent() {
        return this.parent;
    }

    void setParent(final JMigItem<?> parent) {
        this.parent = parent;
    }
}
