/*
 * A table row whose column values sit in a TreeMap, so columns stay sorted by name, plus a list of
 * child records that forms a tree. The constructor copies the given map, and getDataRow returns a
 * new LinkedHashMap in the same sorted order, so the record and its callers never share a map.
 */
package com.pritario.bpo.json.ui.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;
import lombok.NonNull;

public class Record {
        
    @Getter private final String tableName;
    private TreeMap<String, Object> row;
    
    private List<Record> children;
    
    public Record(@NonNull String tableName) { this(tableName, null); }
    
    public Record(@NonNull String tableName, Map<String, Object> row) {
        this.tableName = tableName;
        this.row = (row != null)? new TreeMap<String, Object>(row) : new TreeMap<String, Object>();
        this.children = new ArrayList<Record>();
    }
    
    public void setValue(@NonNull String columnName, Object value) {
        if(row == null)row = new TreeMap<String, Object>();
        // Null values are stored, and a null column name is rejected by @NonNull before it reaches
        // the TreeMap.
        row.put(columnName, value);
    }
    
    public Object getValue(String columnName) {
        // A missing column, a stored null and a null name all give null.
        return (row != null && columnName != null)? row.get(columnName) : null;
    }
    
    public Map<String, Object> getDataRow() {
        return (row != null)? new LinkedHashMap<String, Object>(row) : Collections.<String, Object>emptyMap();
    }
    
    public void addChild(@NonNull Record child) {
        if(children == null)children = new ArrayList<Record>();
        children.add(child);
    }
    
    public List<Record> getChildren() {
        // This is a read-only view of the live list, so children added later show through it.
        return Collections.unmodifiableList((children == null)? Collections.<Record>emptyList() : children);
    }
}
