/*
 * Node of a segment-group tree: each group holds ordered children, and a group without a parent
 * acts as root and reports fixed values (id SG0, index 0, repetition count 1, states M and R)
 * whatever its fields hold. The list of all groups in the tree is cached in a PhoenixValue on the
 * root only, and child groups forward both reads and resets to the root found through getRoot.
 * Mutating methods reset the path caches or the all-groups cache, and any new mutator must do the
 * same.
 */
package com.pritario.bpo.jedilib.model;

import static com.pritario.bpo.jedilib.model.Item.BdewState.R;
import static com.pritario.bpo.jedilib.model.Item.EdifactState.M;

import com.pritario.bpo.jeditools.tools.PhoenixValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Equality and hash use index, parent and id, so setParent, setIndex and update change how a group
 * compares.
 */
@Getter
@ToString(of = {"id", "index", "name", "comparableName", "edifactState", "bdewState", "repetitionCount", "children"})
@EqualsAndHashCode(of = {"index", "parent", "id"})
@Slf4j
public final class Group extends AbstractNode<Compound> implements GroupChild<GroupChild>, Repeatable, Serializable {

    private transient Compound parent = null;
    private String id = "";
    private int index;
    private String name;
    @Getter(AccessLevel.NONE)
    private String comparableName;
    private Item.EdifactState edifactState = Item.EdifactState.MANDATORY;
    private Item.BdewState bdewState = Item.BdewState.REQUIRED;
    private int repetitionCount;
    private final List<GroupChild> children = new ArrayList<>();
    // Transient, so it is null after deserialization; getAllGroups rebuilds it on demand.
    private transient PhoenixValue<List<Group>> allGroups = createPhoenixValueForGroups();

    private PhoenixValue<List<Group>> createPhoenixValueForGroups() {
        // The supplier lists this group first, then every Group found among getAllChildren, in
        // that order.
        return new PhoenixValue<>(() -> {
            final List<Group> groups = new LinkedList<>();
            groups.add(this);
            groups.addAll(getAllChildren().stream().filter(c -> c instanceof Group).map(c -> (Group) c).collect(Collectors.toList()));
            return groups;
        });
    }

    public Group() {
        this(null, "SG0", 0, "Segmentgruppe 0", M, R, 1);
    }

    public Group(final Compound parent, final String id, final int index, final String name, final Item.EdifactState edifactState, final Item.BdewState bdewState, final int repetitionCount) {
        this.parent = parent;
        this.id = id;
        this.index = index;
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
        this.repetitionCount = repetitionCount;
    }

    @Override
    public void setParent(final Compound parent) {
        // A new parent can change both the path and the root, so both caches are reset.
        this.parent = parent;
        resetPathCaches();
        resetAllGroupsCache();
    }

    @Override
    public void setIndex(final int index) {
        this.index = index;
        // Unlike setParent, only the path caches are reset, because the set of groups in the tree
        // stays the same.
        resetPathCaches();
    }

    private boolean isRoot() {
        return getParent() == null;
    }

    @Override
    public String getId() {
        return isRoot() ? "SG0" : this.id;
    }

    @Override
    public int getIndex() {
        return isRoot() ? 0 : this.index;
    }

    public String getName() {
        return isRoot() ? "Segmentgruppe 0" : this.name;
    }

    public String createComparableName() {
        // Example: the name "Segmentgruppe 12" becomes "segmentgruppe12".
        return isRoot() ? "segmentgruppe0" : this.name.replaceAll(" ", "").toLowerCase(Locale.GERMANY);
    }

    @Override
    public Item.EdifactState getEdifactState() {
        return isRoot() ? M : this.edifactState;
    }

    @Override
    public Item.BdewState getBdewState() {
        return isRoot() ? R : this.bdewState;
    }

    @Override
    public int getRepetitionCount() {
        return isRoot() ? 1 : this.repetitionCount;
    }

    @Override
    public String getPathId() {
        // Example: id "SG5" at index 2 gives "SG5__2".
        return getId() + "__" + getIndex();
    }

    public Integer getNumber() {
        // Strips "SG" and parses the rest, so "SG12" gives 12; a remainder that is not a number
        // makes parseInt throw.
        return Integer.parseInt(String.valueOf(getId()).replaceAll("SG", ""));
    }

    @Override
    public Group getGroup() {
        // The parent must be a Group or null, or the cast throws ClassCastException.
        return (Group) getParent();
    }

    @Override
    public boolean isRepeatable() {
        return getRepetitionCount() > 1;
    }

    public void update(final String id, final String name, final Item.EdifactState edifactState, final Item.BdewState bdewState, final int repetitionCount) {
        this.id = id;
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
        this.repetitionCount = repetitionCount;
        resetPathCaches();
    }

    @Override
    public GroupChild add(final GroupChild child) {
        // A child already present by equals is not added again, and the child is returned either
        // way.
        if (!this.children.contains(child)) {
            this.children.add(child);
            resetAllGroupsCache();
        }
        return child;
    }

    @Override
    public void remove(final GroupChild child) {
        this.children.remove(child);
        resetAllGroupsCache();
    }

    @Override
    public GroupChild insert(final int index, final GroupChild child) {
        // Valid positions run from 0 to size, where size appends; with three children, index 4 is
        // rejected with a warning and nothing is inserted.
        if (index > -1 && index <= children.size()) {
            children.add(index, child);
            resetAllGroupsCache();
        } else {
            log.warn("Ungültiger Index beim Hinzufügen des Items {} zur Gruppe {}: {}", child.getMigPath(), getMigPath(), index);
        }
        return child;
    }

    public Segment getFirstSegment() {
        // Only direct children are checked, so segments inside nested groups are not found.
        for (final GroupChild child : getChildren()) {
            if (child instanceof Segment) {
                return (Segment) child;
            }
        }
        return null;
    }

    private void resetAllGroupsCache() {
        // Only the root owns the live cache; every other group passes the reset up to the root.
        if (isRoot()) {
            if (allGroups != null) {
                allGroups.burn();
            }
        } else {
            final Node root = getRoot();
            if (root instanceof Group) {
                ((Group) root).resetAllGroupsCache();
            }
        }
    }

    public final List<Group> getAllGroups() {
        if (isRoot()) {
            if (allGroups == null) {
                allGroups = createPhoenixValueForGroups();
            }
            return allGroups.get();
        } else {
            final Node root = getRoot();
            // A root that is not a Group yields an empty list.
            return root instanceof Group ? ((Group) root).getAllGroups() : Collections.emptyList();
        }
    }
}
