/*
 * Tree node for a composite element that sits under a Compound parent and holds an ordered list of
 * Simple children. Its path id is built from the code and the index. So setParent, setIndex and
 * update all reset the inherited path caches. Equality and hashing use only parent, code and
 * index; name, states, repetition count and children do not affect them.
 */
package com.pritario.bpo.jedilib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
public final class Composite extends AbstractNode<Compound> implements Compound<Simple>, SegmentChild, Serializable {

    @EqualsAndHashCode.Include
    @ToString.Exclude
    private transient Compound parent = null;

    /**
     * The code.
     */
    @EqualsAndHashCode.Include
    private String code = "";

    /**
     * The index.
     */
    @EqualsAndHashCode.Include
    private int index;

    /**
     * The name.
     */
    private String name = "";

    /**
     * The state according to edifact.
     */
    private EdifactState edifactState = EdifactState.MANDATORY;

    /**
     * The state according to BDEW.
     */
    private BdewState bdewState = BdewState.REQUIRED;

    /**
     * The repetition count.
     */
    private int repetitionCount;

    /**
     * The children.
     */
    private final List<Simple> children = new ArrayList<>();

    @Override
    public void setParent(Compound parent) {
        this.parent = parent;
        resetPathCaches();
    }

    @Override
    public String getPathId() {
        // Code C1 at index 2 gives the path id C1__2, which the inherited getPath appends to the
        // parent's path.
        return getCode() + "__" + getIndex();
    }

    @Override
    public String getId() {
        return getCode();
    }

    @Override
    public Segment getSegment() {
        // Starts at this node and checks each ancestor in turn, returning the nearest Segment, or
        // null when no ancestor is one.
        Node current = this;
        while (current != null) {
            final Node parent = current.getParent();
            if (parent instanceof Segment) {
                return (Segment) parent;
            }
            current = parent;
        }
        return null;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
        resetPathCaches();
    }

    public Simple getQualifier() {
        // Returns the first child flagged as a qualifier, or null if none is.
        for (Simple child : this.children) {
            if (child.isQualifier()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Simple add(final Simple child) {
        // A child already present, judged by equals, is not added twice; the given object is
        // returned either way.
        if (!children.contains(child)) {
            children.add(child);
        }
        return child;
    }

    @Override
    public void remove(final Simple child) {
        children.remove(child);
    }

    @Override
    public Simple insert(final int index, final Simple child) {
        // An index outside 0..size is ignored without error, and unlike add there is no duplicate
        // check.
        if (index > -1 && index <= children.size()) {
            children.add(index, child);
        }
        return child;
    }

    public void update(final String code, final String name, final EdifactState edifactState, final BdewState bdewState) {
        this.code = code;
        // The code is part of the path id.
        resetPathCaches();
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
    }

}
