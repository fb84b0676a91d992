package com.pritario.bpo.rcutil.edifact.importer.recordvalue;

import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.common.value.Value;

import java.util.Map;

/**
 * Interface der Records, die in die Datenbank gespeichert werden können.
 */
public interface StorableRecordData {

    /**
     * Überprüft, ob dieser RecordData schon gespeichert wurde.
     * @return <code>true</code>, wenn er schon gespeichert wurde, sonst <code>false</code>
     */
    boolean isStored();

    /**
     * Tabelle, die die Daten dieses {@link RecordData} enthält
     */
    Table getTable();

    /**
     * Liefert den direkten Parent dieses RecordData.
     * @return direkter Parent, <code>null</code>, wenn dieses Objekt aktuell keinen Parent hat.
     */
    StorableRecordData getDirectParent();

    /**
     * {@code true}, wenn das {@link RecordData} geändert wurde und {@code false}, wenn es noch nicht geändert wurde.
     */
    boolean isDirty();

    /**
     * Column name to value of this record. RecordData returns its live map without copying, so the
     * caller sees later changes and its own changes reach the record. RecordData.set keeps null
     * values out of it, and iteration follows insertion order there.
     */
    Map<String, Value> getValues();

    /**
     * Liefert die Id des Recordeintrags in der Datenbank. Hat dieses Objekt noch keine Id,
     * wurde somit auch noch nicht gespeichert, wird <code>null</code> geliefert.
     * @return Id des Datensatzes in der assoziierten Tabelle, <code>null</code>, wenn noch keine Id vergeben wurde.
     */
    Object getId();

    /**
     * Setzt den Dirty-Status des RecordData-Objekts (siehe {@link #isDirty()}).
     */
    void setDirty(boolean dirty);

    /**
     * Setzt die Datensatz-ID, d.h. den Primärschlüssel des in der Tabelle {@link #getTable()}
     * gespeicherten Datensatzes.
     */
    void setId(Object id);
}
