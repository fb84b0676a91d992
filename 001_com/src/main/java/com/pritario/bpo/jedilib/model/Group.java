/*
 * Models a segment group as a node in a tree under a Compound parent, holding an ordered list of
 * child items and groups. A group without a parent acts as root and reports fixed values (id SG0,
 * index 0, name Segmentgruppe 0, states M and R, one repetition) whatever its fields hold. Only
 * the root keeps the cached list of all groups; nested groups forward lookups and cache resets to
 * the root from getRoot(). Changes to parent, index or identity reset the inherited path caches,
 * and changes to children reset the groups cache.
 */
package com.pritario.bpo.jedilib.model;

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
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Equality and hash code use index, parent and id; toString leaves out parent and the groups
 * cache.
 */
@SuppressWarnings("WeakerAccess")
@ToString(exclude = {"parent", "allGroups"})
@EqualsAndHashCode(of = {"index", "parent", "id"})
public final class Group extends AbstractNode<Compound> implements GroupChild<GroupChild>, Repeatable, Serializable {

  private static final Logger log = LoggerFactory.getLogger(Group.class);
  @Setter(AccessLevel.PACKAGE)
  @Getter
  private transient Compound parent = null;
  @Getter(AccessLevel.PUBLIC)
  private String id = "";
  @Getter(AccessLevel.PUBLIC)
  private int index;
  @Getter(AccessLevel.PUBLIC)
  private String name;
  private String comparableName;
  private Item.EdifactState edifactState = M;
  private Item.BdewState bdewState = R;
  @Getter(AccessLevel.PUBLIC)
  private int repetitionCount;

  @Getter
  private final List<GroupChild> children = new ArrayList<>();
  // Transient, so after Java deserialization it is null; getAllGroups rebuilds it on demand.
  private transient PhoenixValue<List<Group>> allGroups = createPhoenixValueForGroups();

  private PhoenixValue<List<Group>> createPhoenixValueForGroups() {
    // Lists this group first, then every group returned by getAllChildren(), in that order.
    return new PhoenixValue<>(() -> {
      final List<Group> groups = new LinkedList<>();

      groups.add(Group.this);
      groups.addAll(getAllChildren().stream().filter(c -> c instanceof Group).map(c -> (Group) c).collect(Collectors.toList()));

      return groups;
    });
  }

  // Builds a root group with the same fixed values the getters report for a root.
  public Group() {
    this(null, "SG0", 0, "Segmentgruppe 0", M, R, 1);
  }

  public Group(final Compound parent,
               final String id,
               final int index,
               final String name,
               final Item.EdifactState edifactState,
               final Item.BdewState bdewState,
               final int repetitionCount) {
    this.parent = parent;
    this.id = id;
    this.index = index;
    this.name = name;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.repetitionCount = repetitionCount;
  }

  // Root status depends on the parent, so both the path caches and the groups cache are reset.
  @Override
  public void setParent(Compound parent) {
    this.parent = parent;
    resetPathCaches();
    resetAllGroupsCache();
  }

  @Override
  public void setIndex(final int index) {
    this.index = index;
    resetPathCaches();
  }

  private boolean isRoot() {
    return getParent() == null;
  }

  @Override
  public String getId() {
    return isRoot() ? "SG0" : id;
  }

  @Override
  public int getIndex() {
    return isRoot() ? 0 : index;
  }

  public String getName() {
    return isRoot() ? "Segmentgruppe 0" : name;
  }

  public String createComparableName() {
    return isRoot() ? "segmentgruppe0" : name.replaceAll(" ", "").toLowerCase(Locale.GERMANY);
  }

  @Override
  public Item.EdifactState getEdifactState() {
    return isRoot() ? M : edifactState;
  }

  @Override
  public Item.BdewState getBdewState() {
    return isRoot() ? R : bdewState;
  }

  @Override
  public int getRepetitionCount() {
    return isRoot() ? 1 : repetitionCount;
  }

  @Override
  public String getPathId() {
    return getId() + "__" + getIndex();
  }

  // Strips SG and parses the rest, so SG12 gives 12 and the root gives 0; any other non-numeric
  // remainder throws NumberFormatException.
  public Integer getNumber() {
    return Integer.parseInt(String.valueOf(getId()).replaceAll("SG", ""));
  }

  @Override
  public Group getGroup() {
    return (Group) getParent();
  }

  @Override
  public boolean isRepeatable() {
    return getRepetitionCount() > 1;
  }

  // Resets path caches because the id feeds getPathId; membership is unchanged, so the groups
  // cache stays.
  public void update(final String id, final String name, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount) {
    this.id = id;
    this.name = name;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.repetitionCount = repetitionCount;
    resetPathCaches();
  }

  @Override
  public GroupChild add(final GroupChild child) {
    // Duplicates per equals are ignored, and the child is returned whether or not it was added.
    if (!children.contains(child)) {
      children.add(child);
      resetAllGroupsCache();
    }

    return child;
  }

  @Override
  public void remove(final GroupChild child) {
    children.remove(child);
    resetAllGroupsCache();
  }

  @Override
  public GroupChild insert(int index, final GroupChild child) {
    // Valid positions run from 0 to the size inclusive; with three children, 3 appends and 4 is
    // only logged.
    if (index > -1 && index <= children.size()) {
      children.add(index, child);
      resetAllGroupsCache();
    }
    else {
      log.warn("Ungültiger Index beim Hinzufügen des Items {} zur Gruppe {}: {}", child.getMigPath(), getMigPath(), index);
    }

    return child;
  }

  public Segment getFirstSegment() {
    for (GroupChild child : getChildren()) {
      if (child instanceof Segment) {
        return (Segment) child;
      }
    }
    return null;
  }

  // The root clears its own cache; a nested group forwards the reset to its root when that root is
  // a Group.
  private void resetAllGroupsCache() {
    if (isRoot()) {
      if (allGroups != null) {
        allGroups.burn();
      }
    }
    else { // => NestedGroup
      final Node root = getRoot();

      if (root instanceof Group) {
        ((Group) root).resetAllGroupsCache();
      }
    }
  }

  // The root recreates a missing cache before reading it; nested groups read the root's list, or
  // get an empty list when the root is not a Group.
  public final List<Group> getAllGroups() {
    if (isRoot()) {
      if (allGroups == null) {
        allGroups = createPhoenixValueForGroups();
      }

      return allGroups.get();
    }

    final Node root = getRoot();

    return root instanceof Group ? ((Group) root).getAllGroups() : Collections.emptyList();
  }
}
