/*
 * Sorts fields into three JSON-serialized sets, named must, can and null. Each add copies the
 * field into a TypelessField whose type and length are then cleared, and adds it through
 * RecordField.add. Each set stays null until its first add.
 */
package com.pritario.bpo.json.ui.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.SortedSet;

public class Fields {
    
    private SortedSet<Field> mustFields = null;
    private SortedSet<Field> canFields = null;
    private SortedSet<Field> nullFields = null;
    
    public static Fields fromJson(String json) {
        Gson gson = createGsonBuilder().create();
        return gson.fromJson(json, Fields.class);
    }
    
    public String toJson() {
        // empty sets are left out of the JSON output
        if(mustFields != null)if(mustFields.isEmpty())mustFields = null;
        if(canFields != null)if(canFields.isEmpty())canFields = null;
        if(nullFields != null)if(nullFields.isEmpty())nullFields = null;
        
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }
    
    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        boolean pp = Boolean.getBoolean("json.pretty-printing");
        return (pp)? gsonBuilder.setPrettyPrinting() : gsonBuilder;
    }
    
    public void addMust(Field field) {
        mustFields = RecordField.add(mustFields, new TypelessField(field));
    }
    
    public void addCan(Field field) {
        canFields = RecordField.add(canFields, new TypelessField(field));
    }
    
    public void addNull(Field field) {
        nullFields = RecordField.add(nullFields, new TypelessField(field));
    }
    
    /**
     * These return the stored sets directly and may return null.
     */
    public SortedSet<Field> getMustFields() { return mustFields; }
    public SortedSet<Field> getCanFields() { return canFields; }
    public SortedSet<Field> getNullFields() { return nullFields; }
    
    private static final class TypelessField extends RecordField {

        public TypelessField(Field field) {
            super(field);
            // Gson skips null values by default, so the cleared type and length do not appear in
            // the JSON, and getType reports NONE.
            setType(null);
            setLength(null);
        }
    }
}
