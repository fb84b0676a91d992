/*
 * Models one EDIFACT segment as a tree node under a group, holding an ordered list of simple and
 * composite children plus its MIG metadata. Changes to parent, index or metadata go through
 * setParent, setIndex or update, each of which resets the path caches afterwards. getQualifier
 * first looks for a flagged qualifier among the children, then falls back to fixed codes for UNH
 * and BGM, and to the first required, filled element for CAV. getValues reads element values by
 * ID, optionally inside a named composite.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Model container for EDIFACT segments.
 * One segment contains either values or composites.
 */
@Getter
@EqualsAndHashCode(of = {"index", "parent", "name"})
@ToString(exclude = "parent")
@Slf4j
public final class Segment extends AbstractNode<Compound> implements GroupChild<SegmentChild>, Repeatable, Serializable {

    // Transient, so a deserialized segment has no parent until setParent is called.
    transient private Compound parent;
    private String name;
    private String description;
    final private String rawDescription;
    private String nr;
    private int index;
    private Item.EdifactState edifactState;
    private Item.BdewState bdewState;
    private int repetitionCount;

    // Order is kept; add skips a child already present by its equals, while insert does no such
    // check.
    private final List<SegmentChild> children = new ArrayList<>();

    public Segment(Group parent, String name, String description, String rawDescription, int index, String nr, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount) {
        this.parent = parent;
        this.name = name;
        this.description = description;
        this.rawDescription = rawDescription;
        this.index = index;
        this.nr = nr;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
        this.repetitionCount = repetitionCount;
    }

    @Override
    public void setParent(Compound parent) {
        this.parent = parent;
        // Paths run through the parent, so the cached paths are reset after every reparent.
        resetPathCaches();
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
        resetPathCaches();
    }

    @Override
    public String getPathId() {
        // Name plus index, e.g. name LIN at index 3 gives LIN__3, so repeated segments sharing an
        // ID stay distinct.
        return getName() + "__" + getIndex();
    }

    @Override
    public String getId() {
        return getName();
    }

    @Override
    public Group getGroup() {
        // Assumes the parent is a Group; any other Compound parent makes this cast throw
        // ClassCastException.
        return (Group) getParent();
    }

    @Override
    public boolean isRepeatable() {
        // In the BDEW sense, a count of 0 or 1 is not repeatable, and 2 or more is.
        return getRepetitionCount() > 1;
    }

    @Override
    public SegmentChild add(SegmentChild child) {
        if (!children.contains(child)) {
            children.add(child);
        }
        return child;
    }

    @Override
    public void remove(SegmentChild child) {
        children.remove(child);
    }

    @Override
    public SegmentChild insert(int index, SegmentChild child) {
        // An index outside 0..size leaves the list unchanged, yet the child is still returned.
        if (index > -1 && index <= children.size()) {
            children.add(index, child);
        }
        return child;
    }

    public Simple getQualifier() {
        //-- Look for a child flagged as qualifier.
        for (SegmentChild child : getChildren()) {
            // A direct simple counts only if it is flagged, and a composite delegates to its own
            // qualifier search; the first match in child order wins.
            if (child instanceof Simple) {
                if (((Simple) child).isQualifier()) {
                    return (Simple) child;
                }
            } else if (child instanceof Composite) {
                Simple q = ((Composite) child).getQualifier();
                if (q != null) {
                    return q;
                }
            }
        }

        //-- Start operation on UNH.
        if ("UNH".equals(getName())) {
            // UNH fallback: the simple coded 0065 whose parent is composite S009.
            Simple qual = Utils.first(Objects.grep(Utils.getSimples(this), simple -> {
                Compound p = simple.getParent();
                return "0065".equals(simple.getCode())
                        && p instanceof Composite
                        && "S009".equals(((Composite) p).getCode());
            }));
            if (qual != null) {
                return qual;
            }
        }

        //-- Start operation on BGM.
        if ("BGM".equals(getName())) {
            // BGM fallback: the simple coded 1001 whose parent is composite C002.
            Simple qual = Utils.first(Objects.grep(Utils.getSimples(this), simple -> {
                Compound p = simple.getParent();
                return "1001".equals(simple.getCode())
                        && p instanceof Composite
                        && "C002".equals(((Composite) p).getCode());
            }));
            if (qual != null) {
                return qual;
            }
        }

        // Segments listed in hasNoQualifier are expected to lack one, so only the other segments
        // are logged.
        if (!hasNoQualifier(getName())) {
            log.debug("No Qualifier defined for '{}'.", Utils.toString(getPath()));
        }

        // CAV takes the first required simple that already has values, also looking inside
        // required composites.
        if ("CAV".equals(getName())) {
            for (SegmentChild child : getChildren()) {
                if (child instanceof Simple) {
                    if (Item.R.equals(child.getBdewState())
                            && !((Simple) child).getValues().isEmpty()) {
                        return (Simple) child;
                    }
                } else if (child instanceof Composite) {
                    if (Item.R.equals(child.getBdewState())) {
                        for (Simple simple : ((Composite) child).getChildren()) {
                            if (Item.R.equals(simple.getBdewState()) && !simple.getValues().isEmpty()) {
                                return simple;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean isTrigger() {
        // UNT always triggers; otherwise a segment triggers when it is the first segment child of
        // a group that itself has a parent.
        if ("UNT".equals(getName())) {
            return true;
        }
        Group g = getGroup();
        // The root group has no parent, so its first segment never counts here; the equality check
        // compares index, parent and name.
        return g.getParent() != null
                && Objects.equal(this, Utils.first(Objects.grep(g.getChildren(), Segment.class)));
    }

    // A fixed set of segment names for which no qualifier is defined; matching is exact and
    // case-sensitive.
    public static boolean hasNoQualifier(String name) {
        return Objects.asList("LIN",
                "CAV",
                "UNT",
                "UNA",
                "UNB",
                "UNZ",
                "CNI",
                "UCI",
                "UCM",
                "UCS",
                "UCD").contains(name);
    }

    // Replaces the metadata in one step; parent, index and rawDescription stay unchanged.
    public void update(String name, String desc, String nr, Item.EdifactState edifactState, Item.BdewState bdewState, int repCount) {
        this.name = name;
        this.description = desc;
        this.edifactState = edifactState;
        this.nr = nr;
        this.bdewState = bdewState;
        this.repetitionCount = repCount;
        resetPathCaches();
    }

    public List<Simple.Value> getValues(String simpleId) {
        return getValues(null, simpleId);
    }

    public List<Simple.Value> getValues(String compositeId, String simpleId) {
        // A null or empty simple ID yields an empty list, never null.
        if (Utils.nvl(simpleId, "").isEmpty()) {
            return Collections.emptyList();
        }
        if (Utils.nvl(compositeId, "").isEmpty()) {
            SegmentChild smpl = getChildren().stream()
                    .filter(s -> simpleId.equals(s.getId()) && s instanceof Simple)
                    .findFirst()
                    .orElse(null);
            if (smpl instanceof Simple) {
                return ((Simple) smpl).getValues();
            }
            return Collections.emptyList();
        }
        // With a composite ID, the first composite with that ID is searched for the first simple
        // with the given ID; a miss at either level gives an empty list.
        SegmentChild cmp = getChildren().stream()
                .filter(c -> compositeId.equals(c.getId()) && c instanceof Composite)
                .findFirst()
                .orElse(null);
        if (cmp instanceof Composite) {
            Simple smpl = ((Composite) cmp).getChildren().stream()
                    .filter(s -> simpleId.equals(s.getId()))
                    .findFirst()
                    .orElse(null);
            if (smpl != null) {
                return smpl.getValues();
            }
        }
        return Collections.emptyList();
    }
}
