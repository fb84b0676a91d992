package com.pritario.bpo.rcutil.edifact.common.db;

import java.util.Collection;

/**
 * Repräsentiert eine Tabelle inkl. Verwaltung der Beziehung auf untergeordnete Tabellen.
 */
public interface Table {

    /**
     * @return Tabellenname
     */
    String getTablename();

    /**
     * @return direkt übergeordnete Tabelle
     */
    Table getDirectParent();

    /**
     * @return Prefix, das in den Spaltennamen verwendet wird
     */
    String getPrefix();

    /**
     * @return {@code true} für die Tabelle mit dem Tabellenobjekt, das die Modell-Verkehrsnachricht repräsentiert,
     *         sonst {@code false}
     */
    boolean isHeaderTable();

    /**
     * @return Spaltenname des Tabellenprimärschlüssels
     */
    String getIdColumn();

    /**
     * @return Spaltenname für Fremdschlüssel auf die direkt übergeordnete Tabelle, wenn eine existiert
     */
    String getParentIdColumn();

    /**
     * @return Unterobjekttabellen
     */
    Collection<Table> getChildren();

}
