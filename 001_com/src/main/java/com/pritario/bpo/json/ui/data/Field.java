/*
 * Describes one field identified by table name, record type and field name. Equality and hash code
 * use only those three, and ordering compares them in that order, ignoring case. It also carries
 * an optional length, a Type of MUST, CAN or NONE, an Error marker, a transient codeBased flag and
 * a codes list that is created on first add. derive folds another field's length, flag and type
 * into this one, and Type.derive picks which type survives.
 */
package com.pritario.bpo.json.ui.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@EqualsAndHashCode(of = {"tableName", "recordType", "fieldName"})
public class Field implements Comparable<Field> {
    
    @Getter @NonNull private final String tableName;
    @Getter @NonNull private final String recordType;
    @Getter @NonNull private final String fieldName;
    @Getter @Setter(value = AccessLevel.PROTECTED) private String length;
    
    @Setter(value = AccessLevel.PROTECTED) private Type type;
    // Error is fixed at construction, and derive leaves it unchanged.
    private final Error error;
    // Because the field is transient, Gson neither writes nor reads it, so it resets to false
    // after a JSON round trip.
    @Getter @Setter private transient boolean codeBased;
    
    private List<Code> codes;
    
    public Field(String tableName, String recordType, String fieldName, Type type) {
        this(tableName, recordType, fieldName, null, type);
    }
    
    public Field(String tableName, String recordType, String fieldName, String length, Type type) {
        this(tableName, recordType, fieldName, length, type, Error.NONE);
    }
    
    public Field(String tableName, String recordType, String fieldName, Type type, Error error) {
        this(tableName, recordType, fieldName, null, type, error);
    }
    
    public Field(String tableName, String recordType, String fieldName, String length, Type type, Error error) {
        this.tableName = tableName;
        this.recordType = recordType;
        this.fieldName = fieldName;
        this.length = length;
        this.type = type;
        this.error = error;
    }
    
    // For example, table "T", record type "R" and field "F" give the id "T.R.F".
    public String getId() { return getTableName() + "." + getRecordType() + "." + getFieldName(); }
    // A null type, as set by Fields.TypelessField, reads as NONE here.
    public Type getType() { return (type == null)? Type.NONE : type; }
    public Error getError() { return (error == null)? Error.NONE : error; }
    
    public void add(String dowId, String code, String description) {
        add(new Code(dowId, code, description));
    }
    
    public void addAll(Collection<Code> collection) {
        for(Code code : collection)add(code);
    }
    
    public void add(Code code) {
        // Null codes are skipped, while duplicates are kept in insertion order.
        if(code == null)return;
        if(codes == null)codes = new ArrayList<Code>();
        codes.add(code);
    }
    
    // The live list is returned when it exists, so changes made through it reach this field.
    public List<Code> getCodes() { return (codes != null)? codes : Collections.<Code>emptyList(); }
    
    @Override
    public int compareTo(Field that) {
        if(that == null)return 1;
        int c = getTableName().compareToIgnoreCase(that.getTableName());
        if(c != 0)return c;
        c = getRecordType().compareToIgnoreCase(that.getRecordType());
        if(c != 0)return c;
        return getFieldName().compareToIgnoreCase(that.getFieldName());
    }
    
    // This object is changed in place and returned, so calls can be chained, and a null argument
    // changes nothing. For example, this field with type CAN and no length, derived from a field
    // with type MUST and length "10", gets length "10" and type MUST, and codeBased becomes true
    // if either field had it set.
    public Field derive(Field field) {
        if(field != null) {
            length = (length != null)? length : field.getLength();
            setCodeBased(isCodeBased() || field.isCodeBased());
            type = getType().derive(field.getType());
        }
        
        return this;
    }
    
    public static enum Type {
        
        MUST,
        CAN,
        NONE;
        
        // MUST wins, NONE yields, otherwise the earlier constant is kept
        public Type derive(Type that) {
            switch(this) {
                case MUST:
                    return this;
                case NONE:
                    return that;
                default:                    
                    // Only CAN reaches this branch. Against NONE, CAN comes first and is kept, and
                    // against MUST, MUST is returned.
                    return (compareTo(that) < 0)? this : that;
            }
        }
    }
    
    public static enum Error {
        
        EMPTY,
        FALSE,
        NONE;
        
    }
    
}
