/*
 * Models one simple data element in a segment tree: a code, position, state flags and format, plus
 * a set of permitted Value entries. Values are stored in insertion order and deduplicated by their
 * own equality. getValues returns them as sorted copies, and containsValue, getValueString and
 * getValueDatas all build on it. Each Value points back to its owning Simple, so getNativeOrder
 * can recover its insertion position. Changing the parent, the index or the definition resets the
 * base node's path caches, and update rebuilds the value list from plain ValueData records.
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

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
public class Simple extends AbstractNode<Compound> implements SegmentChild, Serializable {
    /**
     * Left out of toString but part of equality, together with code and index. Being transient, it
     * is not serialized and is null after deserialization.
     */
    @EqualsAndHashCode.Include @ToString.Exclude @Getter(value = AccessLevel.PUBLIC, onMethod = @__(@Override)) private transient Compound parent = null;
    @Getter(value = AccessLevel.PUBLIC)
    @EqualsAndHashCode.Include
    private String code = "";
    @Getter(value = AccessLevel.PUBLIC, onMethod = @__(@Override))
    @EqualsAndHashCode.Include
    private int index;
    @Getter(value = AccessLevel.PUBLIC, onMethod = @__(@Override))
    private Item.EdifactState edifactState = Item.EdifactState.MANDATORY;
    @Getter(value = AccessLevel.PUBLIC, onMethod = @__(@Override))
    private Item.BdewState bdewState = Item.BdewState.REQUIRED;
    @Getter(value = AccessLevel.PUBLIC, onMethod = @__(@Override))
    private int repetitionCount;
    @Getter private String name = "";
    @Getter private Item.DataType type = Item.DataType.ALPHANUMERIC;
    @Getter private boolean variable = false;
    @Getter(AccessLevel.PUBLIC) private int length = 0;
    /**
     * Kept in insertion order. A Value's getNativeOrder reads positions from this list, while
     * callers only ever receive sorted copies.
     */
    private final List<Simple.Value> values = new ArrayList<>();
    /**
     * Raw flag only; isQualifier also requires at least one value to be present.
     */
    private boolean qualifier = false;

    public Simple(Compound parent, String code, int index, Item.EdifactState edifactState, Item.BdewState bdewState, int repetitionCount, String name, Item.DataType type, boolean variable, int length, boolean qualifier) {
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
        // Both setters reset the caches because the path depends on parent and index. Without
        // this, path data cached for the old position would still be returned.
        resetPathCaches();
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
        resetPathCaches();
    }

    @Override
    public String getPathId() {
        // For example, code 3035 at index 2 gives 3035__2, so two elements with the same code in
        // one compound stay distinct.
        return getCode() + "__" + getIndex();
    }

    @Override
    public String getId() {
        return getCode();
    }

    @Override
    public Segment getSegment() {
        // Walks upward starting at this element and returns the nearest ancestor that is a
        // Segment, or null when the chain ends without one.
        for (Item current = this; current != null; current = current.getParent()) {
            Compound p = current.getParent();
            if (p instanceof Segment) {
                return (Segment) p;
            }
        }
        return null;
    }

    public boolean isQualifier() {
        return qualifier && !getValues().isEmpty();
    }

    public void clearValues() {
        values.clear();
    }

    /**
     * Builds a new sorted copy on each call, so callers may modify it without touching the stored
     * list. Order follows Value.compareTo: for example, 10, A, 9 become 9, 10, A.
     */
    public List<Simple.Value> getValues() {
        ArrayList<Simple.Value> v = new ArrayList<>(values);
        Collections.sort(v);
        return v;
    }

    /**
     * Duplicates are found through Value equality (parent code, value and description). A
     * duplicate is neither stored nor reparented, and the argument itself is returned, not the
     * equal entry already stored.
     */
    public final Simple.Value addValue(Simple.Value value) {
        if (!values.contains(value)) {
            values.add(value);
            value.setParent(this);
        }
        return value;
    }

    /**
     * The new Value takes the current code as its parent code. Returns this so that calls can be
     * chained.
     */
    public final Simple addValue(String value, String description) {
        addValue(new Value(this, getCode(), value, description));
        return this;
    }

    /**
     * Prueft ob der uebergebene Wert in strValue vorhanden ist. strValue darf mehrere Werte (getrennt mit #) enthalten
     */
    public final boolean containsValue(String strValue) {
        // A null or empty argument counts as contained. Example: with stored values 01 and 02, the
        // argument 01#02 yields true and 01#03 yields false.
        if (strValue != null && !strValue.isEmpty()) {
            Set<String> vals = new HashSet<>();
            for (Value value : getValues()) {
                vals.add(value.getValue());
            }
            return vals.containsAll(Objects.asSet(strValue.split("#")));
        } else {
            return true;
        }
    }

    public final String getValueString() {
        List<Simple.Value> vals = getValues();
        if (vals != null) {
            StringBuilder s = new StringBuilder();
            for (Simple.Value value : vals) {
                s.append("#").append(value.getValue());
            }
            // Each value is prefixed with # and the first # is then removed, so 9 and 10 give
            // 9#10, and no values give an empty string.
            return s.toString().replaceFirst("#", "");
        } else {
            return "";
        }
    }

    public List<ValueData> getValueDatas() {
        List<ValueData> list = new LinkedList<>();
        for (Value value : getValues()) {
            list.add(value.asData());
        }
        return list;
    }

    /**
     * Index, parent, repetition count and the variable flag are left unchanged.
     */
    public void update(String code, String name, Item.EdifactState edifactState, Item.BdewState bdewState, Item.DataType dataType, int length, boolean qualifier, List<ValueData> values) {
        this.code = code;
        this.name = name;
        this.edifactState = edifactState;
        this.bdewState = bdewState;
        this.type = dataType;
        this.length = length;
        this.qualifier = qualifier;
        resetPathCaches();
        // Runs after the code is assigned, so the rebuilt values carry the new code as their
        // parent code and compare equal to entries created with it.
        clearValues();
        for (ValueData v : values) {
            addValue(v.getValue(), v.getDescription());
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

    /**
     * A permitted value of a Simple. Equality uses parent code, value and description but not the
     * parent reference, so the same entry under two Simples with the same code counts as equal.
     */
    @ToString
    @EqualsAndHashCode(of = {"parentCode", "value", "description"}, callSuper = false)
    public static final class Value extends AbstractNode<Simple> implements Comparable<Value> {
        @Setter(AccessLevel.PUBLIC) @Getter(AccessLevel.PUBLIC) @ToString.Exclude private transient Simple parent = null;
        @Getter(AccessLevel.PUBLIC) private final String parentCode;
        @Getter(AccessLevel.PUBLIC) private final String value;
        @Setter(AccessLevel.PUBLIC) @Getter(AccessLevel.PUBLIC) private String description;
        // Number parsed from value, filled lazily and cached per instance; not serialized.
        private transient Integer intValue = null;

        public Value(Simple parent, String parentCode, String value, String description) {
            this.parent = parent;
            this.parentCode = parentCode;
            this.value = value;
            this.description = description;
        }

        @Override
        public String getPathId() {
            return getValue();
        }

        @Override
        public String getId() {
            return getValue();
        }

        // marks a value that could not be read as a number
        private static final Integer NOT_INTEGER = new Integer(Integer.MIN_VALUE + 2);

        // Parses once and caches the result, storing the sentinel for text that is not a number so
        // later calls skip parsing. The sentinel is turned back into null for callers.
        // Synchronized so that concurrent comparisons do not race on the cache.
        private synchronized Integer getIntValue() {
            if (intValue == null) {
                intValue = Utils.asInt(getValue());
                if (intValue == null) {
                    intValue = Integer.MIN_VALUE + 2;
                }
            }
            return NOT_INTEGER.equals(intValue) ? null : intValue;
        }

        @Override
        public int compareTo(Simple.Value o) {
            // When both values are numeric they compare numerically, so "9" comes before "10".
            // Numeric values come before non-numeric ones. Two non-numeric values compare as
            // case-insensitive text, with null treated as "".
            Integer i1 = getIntValue();
            Integer i2 = o == null ? null : o.getIntValue();
            if (i1 != null && i2 != null) {
                return i1.compareTo(i2);
            } else if (i1 != null) {
                return -1;
            } else if (i2 != null) {
                return 1;
            } else {
                return Utils.nvl(getValue(), "").compareToIgnoreCase(Utils.nvl(o == null ? null : o.getValue(), ""));
            }
        }

        public int getNativeOrder() {
            Simple p = parent;
            // Position in the parent's insertion-ordered list, found through equality. Yields -1
            // when there is no parent or the value is not in that list.
            return (p == null ? Collections.<Value>emptyList() : p.values).indexOf(this);
        }

        public ValueData asData() {
            return new ValueData(getValue(), getDescription());
        }
    }
}
