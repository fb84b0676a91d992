/*
 * Represents one segment in a tree of groups, segments, composites and simple elements, with an
 * ordered list of child elements and an identity made of its parent, name and index. The qualifier
 * search tries the children in order first, then fixed code pairs for UNH and BGM, and for CAV
 * falls back to the first required element that has values. setParent, setIndex and update each
 * clear the cached paths because the path id is built from the name and index. Value lookups
 * locate an element by its id, either directly under the segment or inside a named composite.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An EDIFACT segment.
 */
@EqualsAndHashCode(of = {"parent", "name", "index"})
@ToString(exclude = "parent")
@Getter
public final class Segment extends AbstractNode<Compound> implements GroupChild<SegmentChild>, Repeatable, Serializable {

  private static final Logger log = LoggerFactory.getLogger(Segment.class);

  private transient Compound parent = null;
  private String name = "";
  private String description = "";
  private String rawDescription = "";
  private int index;
  private Item.EdifactState edifactState = Item.EdifactState.MANDATORY;
  private Item.BdewState bdewState = Item.BdewState.REQUIRED;
  private int repetitionCount;
  private final List<SegmentChild> children = new ArrayList<>();

  // The parent is typed as Group here, while setParent accepts any Compound.
  public Segment(Group parent, String name, String description, String rawDescription, int index, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount) {
    super();
    this.parent = parent;
    this.name = name;
    this.description = description;
    this.rawDescription = rawDescription;
    this.index = index;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.repetitionCount = repetitionCount;
  }

  @Override
  public void setParent(Compound parent) {
    this.parent = parent;
    this.resetPathCaches();
    // The result is discarded, so what remains is any side effect of the search, such as the debug
    // message logged when a segment outside the hasNoQualifier list has no qualifier.
    this.getQualifier();
  }

  @Override
  public void setIndex(int index) {
    this.index = index;
    this.resetPathCaches();
  }

  @Override
  public String getPathId() {
    // Adding the index keeps repeated segments apart, e.g. name "NAD" at index 2 gives "NAD__2",
    // while getId returns just "NAD".
    return this.getName() + "__" + this.getIndex();
  }

  @Override
  public String getId() {
    return this.getName();
  }

  @Override
  public Group getGroup() {
    // A parent that is a Compound but not a Group makes this cast throw ClassCastException.
    return (Group) this.getParent();
  }

  @Override
  public boolean isRepeatable() {
    // A count of 0 or 1 both mean the segment is not repeatable.
    return this.getRepetitionCount() > 1;
  }

  @Override
  public SegmentChild add(SegmentChild child) {
    // Duplicates are detected with the child's equals. The argument is returned whether or not it
    // was added.
    if (!this.children.contains(child)) {
      this.children.add(child);
    }
    return child;
  }

  @Override
  public void remove(SegmentChild child) {
    this.children.remove(child);
  }

  @Override
  public SegmentChild insert(int index, SegmentChild child) {
    // Positions from 0 to size are accepted. Any other index is ignored without an error, and
    // unlike add there is no duplicate check.
    if (index > -1 && index <= this.children.size()) {
      this.children.add(index, child);
    }
    return child;
  }

  // The first matching child in list order wins, so reordering children can change which element
  // is reported as the qualifier.
  public Simple getQualifier() {
    for (SegmentChild child : this.getChildren()) {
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
    if ("UNH".equals(this.getName())) {
      Simple qual = Utils.first(Objects.grep(Utils.getSimples(this), new Objects.CollectionFilter<Simple>() {

        @Override
        public boolean accept(Simple simple) {
          final Compound p = simple.getParent();
          return "0065".equals(simple.getCode()) && p instanceof Composite && "S009".equals(((Composite) p).getCode());
        }
      }));
      if (qual != null) {
        return qual;
      }
    }
    if ("BGM".equals(this.getName())) {
      Simple qual = Utils.first(Objects.grep(Utils.getSimples(this), new Objects.CollectionFilter<Simple>() {

        @Override
        public boolean accept(Simple simple) {
          final Compound p = simple.getParent();
          return "1001".equals(simple.getCode()) && p instanceof Composite && "C002".equals(((Composite) p).getCode());
        }
      }));
      if (qual != null) {
        return qual;
      }
    }
    // A missing qualifier is only logged, and the search continues.
    if (!hasNoQualifier(this.getName())) {
      log.debug("No Qualifier defined for '" + Utils.toString(this.getPath()) + "'.");
    }
    if ("CAV".equals(this.getName())) {
      for (SegmentChild child : this.getChildren()) {
        if (child instanceof Simple) {
          // A direct element is accepted only when it is REQUIRED and already has at least one
          // value.
          if (Item.BdewState.REQUIRED.equals(child.getBdewState()) && !((Simple) child).getValues().isEmpty()) {
            return (Simple) child;
          }
        } else if (child instanceof Composite) {
          // Inside a composite, both the composite and the element must be REQUIRED.
          if (Item.BdewState.REQUIRED.equals(child.getBdewState())) {
            for (Simple simple : ((Composite) child).getChildren()) {
              if (Item.BdewState.REQUIRED.equals(simple.getBdewState()) && !simple.getValues().isEmpty()) {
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
    // UNT is treated as a trigger in every group, including the root group.
    if ("UNT".equals(this.getName())) {
      return true;
    }
    Group g = this.getGroup();
    // Otherwise the segment must be the first Segment among its group's children, and that group
    // must itself have a parent. A group whose parent is null has no trigger apart from UNT.
    return g.getParent() != null && Objects.equal(this, Utils.first(Objects.grep(g.getChildren(), Segment.class)));
  }

  public static boolean hasNoQualifier(final String name) {
    return Objects.asList(new String[] {"LIN", "CAV", "UNT", "UNA", "UNB", "UNZ", "CNI", "UCI", "UCM", "UCS", "UCD"}).contains(name);
  }

  // The index, children and raw description are left as they are.
  public void update(String name, String desc, Item.EdifactState edifactState, Item.BdewState bdewState, int repCount) {
    this.name = name;
    this.description = desc;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.repetitionCount = repCount;
    this.resetPathCaches();
  }

  public List<Simple.Value> getValues(String simpleId) {
    return this.getValues(null, simpleId);
  }

  // getValues(null, "3035") searches the segment's direct Simple children, while getValues("C082",
  // "3039") searches only inside the first Composite with id C082. A blank simpleId, or an element
  // that is not found, gives an immutable empty list.
  public List<Simple.Value> getValues(String compositeId, String simpleId) {
    Simple smpl = null;
    Composite cmp = null;
    if (((String) Utils.nvl(simpleId, "")).isEmpty()) {
      return Collections.emptyList();
    }
    if (((String) Utils.nvl(compositeId, "")).isEmpty()) {
      SegmentChild child = this.getChildren().stream().filter(s -> simpleId.equals(s.getId()) && s instanceof Simple).findFirst().orElse(null);
      if (child instanceof Simple) {
        smpl = (Simple) child;
        return smpl.getValues();
      }
    }
    // This step is also reached when compositeId is blank and no direct element matched. With a
    // null compositeId the filter matches nothing.
    SegmentChild child = this.getChildren().stream().filter(c -> compositeId != null && compositeId.equals(c.getId()) && c instanceof Composite).findFirst().orElse(null);
    if (child instanceof Composite) {
      cmp = (Composite) child;
      smpl = cmp.getChildren().stream().filter(s -> simpleId.equals(s.getId())).findFirst().orElse(null);
      if (smpl != null) {
        return smpl.getValues();
      }
    }
    return Collections.emptyList();
  }

}
