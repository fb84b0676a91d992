/*
 * Models one data element as a leaf of the segment tree, carrying its code, format metadata,
 * qualifier flag and a set of code values. Values go in through addValue, which skips duplicates
 * and points each value back at this element. getValues returns them in the order defined by
 * Value.compareTo, and containsValue and getValueString use a "#"-joined form of these values.
 * ValueData is a plain value and description pair: getValueDatas exports the values in this form,
 * and update rebuilds them from it.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Objects;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * An EDIFACT element.
 */
@EqualsAndHashCode(of = {"parent", "code", "index"})
@ToString(exclude = "parent")
@Getter
public class Simple extends AbstractNode<Compound> implements SegmentChild, Serializable {

  private transient Compound parent = null;
  private String code = "";
  private int index;
  private Item.EdifactState edifactState = Item.EdifactState.MANDATORY;
  private Item.BdewState bdewState = Item.BdewState.REQUIRED;
  private int repetitionCount;
  private String name = "";
  private Item.DataType type = Item.DataType.ALPHANUMERIC;
  private boolean variable = false;
  private int length = 0;
  private final List<Value> values = new ArrayList<>();
  private boolean qualifier = false;

  public Simple(Compound parent, String code, int index, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount, String name, Item.DataType type, boolean variable, int length, boolean qualifier) {
    super();
    this.parent = parent;
    this.code = code;
    this.index = index;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.repetitionCount = repetitionCount;
    this.name = name;
    this.type = type;
    this.variable = variable;
    this.length = length;
    this.qualifier = qualifier;
  }

  @Override
  public void setParent(Compound parent) {
    this.parent = parent;
    this.resetPathCaches();
  }

  @Override
  public void setIndex(int index) {
    this.index = index;
    this.resetPathCaches();
  }

  @Override
  public String getPathId() {
    return this.getCode() + "__" + this.getIndex();
  }

  @Override
  public String getId() {
    return this.getCode();
  }

  @Override
  public Segment getSegment() {
    // Walks up the parent chain until it reaches a Segment. If a node without a parent is reached
    // first, the result is null.
    Item current = this;
    do {
      final Compound p = (Compound) current.getParent();
      if (p instanceof Segment) {
        return (Segment) p;
      } else {
        current = p;
      }
    } while (current != null);
    return null;
  }

  public boolean isQualifier() {
    // The qualifier flag counts only once the element has at least one value.
    return this.qualifier && !this.getValues().isEmpty();
  }

  public void clearValues() {
    this.values.clear();
  }

  public List<Value> getValues() {
    // The result is a sorted copy, so changing it leaves the stored values untouched. The stored
    // list keeps insertion order, which getNativeOrder relies on.
    ArrayList<Value> v = new ArrayList<>(this.values);
    Collections.sort(v);
    return v;
  }

  public final Value addValue(Value value) {
    // Duplicates are judged by parentCode, value and description, not by parent. A value that is
    // added gets this element as its parent.
    if (!this.values.contains(value)) {
      this.values.add(value);
      value.setParent(this);
    }
    return value;
  }

  public final Simple addValue(String value, String description) {
    this.addValue(new Simple.Value(this, this.getCode(), value, description));
    return this;
  }

  public final boolean containsValue(String strValue) {

    if (strValue == null || strValue.isEmpty()) {
      // A null or empty query counts as contained.
      return true;
    }

    final Set<String> vals = new HashSet<>();
    for (Simple.Value value : this.getValues()) {
      vals.add(value.getValue());
    }
    // With values Z01 and Z02, "Z01#Z02" gives true and "Z01#Z03" gives false, because every
    // "#"-separated part must be present.
    return vals.containsAll(Objects.asSet(strValue.split("#")));
  }

  public final String getValueString() {
    final List<Value> vals = this.getValues();
    if (vals != null) {
      final StringBuilder s = new StringBuilder();
      for (Value value : vals) {
        s.append("#").append(value.getValue());
      }
      // Values A and B build "#A#B", and removing the first "#" gives "A#B". With no values the
      // result is "".
      return s.toString().replaceFirst("#", "");
    }
    return "";
  }

  public List<ValueData> getValueDatas() {
    final List<ValueData> list = new LinkedList<>();
    for (Value value : this.getValues()) {
      list.add(value.asData());
    }
    return list;
  }

  // The variable flag, repetition count and index are left as they are, while every value is
  // replaced.
  public void update(String code, String name, Item.EdifactState edifactState, Item.BdewState bdewState, Item.DataType dataType, int length, boolean qualifier, List<ValueData> values) {
    this.code = code;
    this.name = name;
    this.edifactState = edifactState;
    this.bdewState = bdewState;
    this.type = dataType;
    this.length = length;
    this.qualifier = qualifier;
    this.resetPathCaches();
    // Clearing first ensures that old values missing from the new list do not survive.
    this.clearValues();
    for (ValueData v : values) {
      this.addValue(v.getValue(), v.getDescription());
    }
  }

  @Getter
  @EqualsAndHashCode
  public static final class ValueData {

    private final String value;
    private final String description;

    @ConstructorProperties({"value", "description"})
    public ValueData(String value, String description) {
      this.value = value;
      this.description = description;
    }
  }

  // The parent is left out of equality, so equal values under different elements compare as equal.
  @EqualsAndHashCode(of = {"parentCode", "value", "description"})
  @ToString(exclude = "parent")
  // order is numeric when both values are integers, otherwise case-insensitive string comparison
  public static final class Value extends AbstractNode<Simple> implements Comparable<Simple.Value> {

    // Being transient, the parent and the cached integer are lost on deserialization.
    // getNativeOrder then returns -1, and the integer is recomputed when next needed.
    private transient Simple parent = null;
    @Getter
    private final String parentCode;
    @Getter
    private final String value;
    @Getter
    private final String description;
    private transient Integer intValue = null;

    public Value(final Simple parent, final String parentCode, final String value, final String description) {
      super();
      this.parent = parent;
      this.parentCode = parentCode;
      this.value = value;
      this.description = description;
    }

    @Override
    public String getPathId() {
      return this.getValue();
    }

    @Override
    public String getId() {
      return this.getValue();
    }

    @Override
    public Simple getParent() {
      return this.parent;
    }

    public void setParent(Simple parent) {
      this.parent = parent;
    }

    // caches the numeric value; a sentinel marks values that are not integers
    private synchronized Integer getIntValue() {
      if (this.intValue == null) {
        this.intValue = Utils.asInt(this.getValue());
        if (this.intValue == null) {
          this.intValue = Integer.MIN_VALUE + 2;
        }
      }
      // The sentinel is mapped back to null, so callers see null for any value that is not an
      // integer.
      return new Integer(Integer.MIN_VALUE + 2).equals(this.intValue) ? null : this.intValue;
    }

    @Override
    public int compareTo(Value o) {
      // Numeric order applies only when both sides are integers, e.g. "9" before "10"; integers
      // come before a null argument or a non-integer, and two non-integers compare as
      // case-insensitive text, with null treated as an empty string.
      Integer i1 = this.getIntValue();
      Integer i2 = o == null ? null : o.getIntValue();
      if (i1 != null && i2 != null) {
        return i1.compareTo(i2);
      } else if (i1 != null) {
        return -1;
      } else if (i2 != null) {
        return 1;
      }
      return ((String) Utils.nvl(this.getValue(), "")).compareToIgnoreCase((String) Utils.nvl(o == null ? null : o.getValue(), ""));
    }

    public int getNativeOrder() {
      final Simple p = this.parent;
      // Gives the position in insertion order rather than sorted order, or -1 when there is no
      // parent or this value is not in the parent's list.
      return ((p == null ? Collections.emptyList() : p.values).indexOf(this));
    }

    public ValueData asData() {
      return new ValueData(this.getValue(), this.getDescription());
    }

  }
}
