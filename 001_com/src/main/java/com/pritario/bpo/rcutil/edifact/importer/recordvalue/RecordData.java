package com.pritario.bpo.rcutil.edifact.importer.recordvalue;

import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column values of one record for a Table, linked to its parent record and its message. The map
 * keeps insertion order, so getValues and toString list columns in the order they were first set.
 */
public class RecordData implements StorableRecordData {

    private static final Logger log = LoggerFactory.getLogger(RecordData.class);

    /**
     * Tabelle, die die Daten dieses {@link RecordData} enthält
     */
    private final Table table;

    /**
     * Nachricht, dessen Daten in diesem RecordData gespeichert sind. Kann <code>null</code> sein.
     */
    private final Message message;
    /**
     * {@code true}, wenn das {@link RecordData} geändert wurde und {@code false}, wenn es noch nicht geändert wurde.
     */
    private boolean dirty = true;
    private Map<String, Value> values = new LinkedHashMap<>();


    /**
     * Die Id des Recordeintrags in der Datenbank. Kann <code>null</code> sein, bei nicht gespeicherten Objekten.
     */
    private Object id = null;

    /**
     * Direkter Parent des Records.
     */
    private RecordData parent;

    /**
     * Erstellt einen Record mit Parent und übernimmt die Nachricht des Parents
     * @param table Tabelle, in der die Daten des Records gespeichert werden
     * @param parent direkter Parent des Records
     */
    public RecordData(Table table, RecordData parent) {
        // Throws NullPointerException when parent is null; use the three-argument constructor for
        // a record without a parent.
        this(table, parent, parent.getMessage());
    }

    /**
     * Erstellt einen Record mit Parent
     * @param table Tabelle, in der die Daten des Records gespeichert werden
     * @param parent direkter Parent des Records
     * @param message Nachricht, die mit diesem Records verknüpft ist
     */
    public RecordData(Table table, RecordData parent, Message message) {
        this.table = table;
        this.parent = parent;
        this.message = message;
    }

    /**
     * A null value removes the column, so this method never puts a null value into the map. The
     * dirty flag is left unchanged here.
     */
    public RecordData set(String column, Value wert) {
        if (wert != null) {
            values.put(column, wert);
        }
        else {
            values.remove(column);
        }
        return this;
    }

    public Value get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Value wert = get(column);
        // Null when the column is absent.
        return wert != null ? wert.toString() : null;
    }

    public RecordData setString(String column, String wert) {
        return set(column, wert != null
                ? new StringValue(wert)
                : null);
    }

    @Override
    public boolean isStored() {
        // A record counts as stored once an id has been set; setId(null) makes it unstored again.
        return id != null;
    }

    @Override
    public StorableRecordData getDirectParent() {
        return parent;
    }

    public void setDirectParent(RecordData parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append('[')
        .append(table.getTablename())
        .append(", id: ").append(id)
        .append(", values: {");

        if (!values.isEmpty()) {
            values.entrySet().stream()
            .filter(e -> e.getValue() != null)
            .forEach(e -> sb.append(e.getKey()).append(':').append(e.getValue()).append(", "));

            // Drops the trailing ", " after the last entry.
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append('}');

        if (parent != null) {
            sb.append(", parent: [").append(parent.getTable().getTablename()).append(", id: ").append(parent.getId())
            .append(']');
        }

        sb.append(']');
        return sb.toString();
    }

    @Override
    public Table getTable() {
        return table;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns the live map, so changes made through it act on this record directly and bypass set.
     */
    @Override
    public Map<String, Value> getValues() {
        return values;
    }

    @Override
    public Object getId() {
        return id;
    }

    public RecordData getParent() {
        return parent;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void setId(Object id) {
        this.id = id;
    }

    public void setParent(RecordData parent) {
        this.parent = parent;
    }

}
