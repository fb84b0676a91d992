/*
 * Gives each model node lazily built views of its place in the tree: a list of path ids, a list of
 * the node objects from the root down, and a string form of the id path. Each view is built from
 * the parent's view of the same kind plus this node's own entry, so a read walks up the parent
 * chain. The views are held in PhoenixValue instances created from suppliers, and subclasses call
 * resetPathCaches when the parent or the path id changes.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jeditools.tools.PhoenixValue;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for model nodes implementing path caching and base functionality.
 *
 * @param <T> Parent node type
 */
public abstract class AbstractNode<T extends Node> implements Node<T> {

    private transient PhoenixValue<List<String>> path = createPhoenixValueForPath();
    private transient PhoenixValue<List<Node>> objectPath = createPhoenixValueForObjectPath();
    private transient PhoenixValue<String> migPath = createPhoenixValueForMigPath();

    private PhoenixValue<List<String>> createPhoenixValueForPath() {
        return new PhoenixValue<>(() -> {
            final List<String> parentPath = getParent() != null ? getParent().getPath() : Collections.emptyList();
            // A node without a parent yields a one-element list; a parent path of [A__0] and path
            // id B__1 give [A__0, B__1].
            return FastUnmodifiableList.unmodifiableList(parentPath, getPathId());
        });
    }

    private PhoenixValue<List<Node>> createPhoenixValueForObjectPath() {
        return new PhoenixValue<>(() -> {
            final List<Node> path = new ArrayList<>();

            final Node<?> parent = getParent();
            if (parent != null) {
                path.addAll(parent.getObjectPath());
            }

            // The node itself goes last, so index 0 holds the root and the final entry is this
            // node.
            path.add(this);

            return path;
        });
    }

    private PhoenixValue<String> createPhoenixValueForMigPath() {
        return new PhoenixValue<>(() -> PathAware.toPath(getPath()));
    }

    @Override
    public final List<String> getPath() {
        // If the transient field is null, the holder is recreated before use; the other two
        // getters do the same.
        if (path == null) {
            path = createPhoenixValueForPath();
        }
        return path.get();
    }

    @Override
    public List<Node> getObjectPath() {
        if (objectPath == null) {
            objectPath = createPhoenixValueForObjectPath();
        }
        return objectPath.get();
    }

    @Override
    public String getMigPath() {
        if (migPath == null) {
            migPath = createPhoenixValueForMigPath();
        }
        return migPath.get();
    }

    protected void resetPathCaches() {
        if (path != null) {
            path.burn();
        }
        if (objectPath != null) {
            objectPath.burn();
        }
        if (migPath != null) {
            migPath.burn();
        }
    }

    /**
     * The hash code of the built list is computed once, so hashing path lists repeatedly and
     * comparing unequal ones cost little.
     */
    public static final class FastUnmodifiableList {

        @SafeVarargs
        public static <T> List<T> unmodifiableList(final List<T> list, T... additional) {
            return Collections.unmodifiableList(new FastHashList<>(list, additional));
        }

        private static final class FastHashList<T> extends ArrayList<T> {

            private final int hashCode;

            @SafeVarargs
            private FastHashList(final Collection<? extends T> c, T... additional) {
                // pre allocate
                super(c.size() + additional.length);
                // The parent's elements come first and the extra elements follow, matching the
                // order the path supplier expects.
                addAll(c);
                addAll(Objects.asList(additional));
                // calculate hash code at instance creation. list is immutable
                hashCode = super.hashCode();
            }

            @Override
            public int hashCode() {
                return hashCode;
            }

            @Override
            public boolean equals(final Object o) {
                // A list with a different hash code is rejected before any element comparison;
                // only when the hashes match does ArrayList.equals compare the elements.
                return o == this || (o instanceof List && o.hashCode() == hashCode && super.equals(o));
            }


        }
    }

}
