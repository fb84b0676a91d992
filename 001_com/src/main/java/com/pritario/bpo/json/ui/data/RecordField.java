/*
 * Extends Field with one dbKey fixed at construction and a sorted set of db keys collected from
 * the fields merged into it. RecordFields are ordered by Field's own comparison and then by dbKey,
 * while same() gives that comparison without dbKey. The static add keeps a sorted set of fields.
 * If the entry equal to the new field is a RecordField, it absorbs the field through derive, which
 * also unions the db keys. Otherwise the new field, converted to a RecordField if needed, replaces
 * any entry the set orders as equal.
 */
package com.pritario.bpo.json.ui.data;

import de.miroria.tools.Objects;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * @see Field
 */
public class RecordField extends Field {

    private final transient String dbKey;

    /**
     * Stays null until a non-empty key arrives, and goes back to null when only empty strings were
     * added; getDbKeys hides this by returning an empty set.
     */
    private SortedSet<String> dbKeys;

    /**
     * Creates a copy of the given field. The {@link #dbKey} and the db keys are
     * taken over if the field is a RecordField, otherwise {@link #dbKey} is an
     * empty string.
     */
    public RecordField(Field field) {
        this(field.getTableName(), field.getRecordType(),
            field.getFieldName(), field.getLength(),
            field instanceof RecordField ? ((RecordField) field).dbKey : "",
            field.getType());
        addDbKeys(field);
    }

    public RecordField(String tableName, String recordType, String fieldName,
        String length, String dbKey) {
        this(tableName, recordType, fieldName, length, dbKey, null);
    }

    public RecordField(String tableName, String recordType, String fieldName,
        String length, String dbKey, Type type) {
        this(tableName, recordType, fieldName, length, dbKey, type, null);
    }

    public RecordField(String tableName, String recordType, String fieldName,
        String length, String dbKey, Type type, Error error) {
        super(tableName, recordType, fieldName, length, type, error);
        this.dbKey = dbKey;
        addDbKeys(Objects.asSet(dbKey));
    }

    public Set<String> getDbKeys() {
        return dbKeys == null ? Collections.<String> emptySet() : Collections
            .unmodifiableSet(dbKeys);
    }

    public void addDbKeys(Field field) {
        if (field instanceof RecordField) {
            addDbKeys(((RecordField) field).getDbKeys());
        }
    }

    /**
     * Keys go into a TreeSet, so they are sorted and free of duplicates, and the empty string is
     * dropped afterwards: adding {"B", "", "A"} leaves {A, B}, while adding only {""} to a null
     * set creates and then discards an empty set.
     */
    public void addDbKeys(Set<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            if (dbKeys == null) {
                dbKeys = new TreeSet<String>();
            }
            dbKeys.addAll(keys);
            dbKeys.remove("");
            if (dbKeys.isEmpty()) {
                dbKeys = null;
            }
        }
    }

    /**
     * A null list gets a new set whose comparator uses same() for two RecordFields, so fields that
     * differ only in dbKey share one entry; a non-null list keeps its own ordering.
     */
    public static SortedSet<Field> add(SortedSet<Field> list, final Field field) {
        if (list == null) {
            list = (new TreeSet<Field>(new Comparator<Field>() {
                @Override
                public int compare(Field o1, Field o2) {
                    if (o1 instanceof RecordField
                        && o2 instanceof RecordField) {
                        return ((RecordField) o1).same(o2);
                    } else {
                        return o1.compareTo(o2);
                    }
                }
            }));
        }

        final Field old = Objects.first(Objects.grep(list,
            new Objects.CollectionFilter<Field>() {
                @Override
                public boolean accept(Field f) {
                    return f.equals(field);
                }
            }));
        if (old instanceof RecordField) {
            ((RecordField) old).derive(field);
        } else {
            // old is not a RecordField
            list.remove(field);
            list.add(field instanceof RecordField ? (RecordField) field
                : new RecordField(field));
        }

        return list;
    }

    public int same(Field that) {
        return super.compareTo(that);
    }

    @Override
    public int compareTo(Field that) {
        int c = same(that);
        if (c != 0) {
            return c;
        }

        RecordField that2 = that instanceof RecordField ? (RecordField) that
            : null;
        return that2 == null ? 0 : dbKey.compareTo(that2.dbKey);
    }

    @Override
    public Field derive(Field field) {
        super.derive(field);
        addDbKeys(field);
        return this;
    }

}
