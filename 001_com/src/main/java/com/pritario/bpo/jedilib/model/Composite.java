/*
 * Models one composite element in a tree of nodes: it has a parent, a code, an index and an
 * ordered list of Simple children. Each change to parent, index or code is followed by
 * resetPathCaches; the same three values form the equality key, and code and index make up the
 * path id. getSegment climbs parents to the enclosing Segment, and getQualifier picks the
 * qualifier child.
 */
package com.pritario.bpo.jedilib.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Getter
@EqualsAndHashCode(of = {"parent", "code", "index"})
@ToString(exclude = "parent")
public final class Composite extends AbstractNode<Compound> implements Compound<Simple>, SegmentChild, Serializable {

    // Transient, so it is not serialized and a deserialized Composite has a null parent until
    // setParent is called.
    private transient Compound parent = null;
    private String code = "";
    private int index;
    private String name = "";
    private Item.EdifactState edifactState = Item.EdifactState.MANDATORY;
    private Item.BdewState bdewState = Item.BdewState.REQUIRED;
    private int repetitionCount;
    private final List<Simple> children = new ArrayList<>();

    @Override
    public void setParent(Compound parent) {
        this.parent = parent;
        resetPathCaches();
    }

    @Override
    public String getPathId() {
        // Code C with index 1 gives "C__1".
        return getCode() + "__" + getIndex();
    }

    @Override
    public String getId() {
        return getCode();
    }

    @Override
    public Segment getSegment() {
        // Starts from this node's own parent, so a Composite directly under a Segment returns it
        // at once; null when no ancestor is a Segment.
        for (Item current = this; current != null; ) {
            Compound p = (Compound) current.getParent();
            if (p instanceof Segment) return (Segment) p;
            current = p;
        }
        return null;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
        resetPathCaches();
    }

    public Simple getQualifier() {
        for (Simple child : children) {
            if (child.isQualifier()) return child;
        }
        return null;
    }

    @Override
    public Simple add(Simple child) {
        // Duplicates are found with the child's equals, so adding an equal child again keeps one
        // entry but still returns the argument.
        if (!children.contains(child)) {
            children.add(child);
        }
        return child;
    }

    @Override
    public void remove(Simple child) {
        children.remove(child);
    }

    @Override
    public Simple insert(int index, Simple child) {
        // An index equal to size appends; outside 0..size the child is silently not inserted yet
        // still returned, and unlike add there is no duplicate check.
        if (index > -1 && index <= children.size()) {
            children.add(index, child);
        }
        return child;
    }

    public void update(String code, String name, Item.EdifactState edifactState, Item.BdewState bdewState) {
        this.code = code;
        resetPathCaches();
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
    }

    // Unlike the setters, the constructor does not call resetPathCaches.
    public Composite(Compound parent, String code, int index, String name, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount) {
        this.parent = parent;
        this.code = code;
        this.index = index;
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
        this.repetitionCount = repetitionCount;
    }
}
