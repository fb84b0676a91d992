package com.pritario.bpo.rcutil.edifact.common.db;

import com.pritario.bpo.rcutil.edifact.common.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repräsentiert alle für eine Nachricht relevanten Tabellen.
 */
public class MessageTables {

    /**
     * Nachrichtentyp.
     */
    private final String messageType;

    /**
     * Alle Tabellen.
     */
    private final Map<String, Table> tables = new HashMap<>();

    /**
     * Referenz auf die Tabelle mit der Modell-Verkehrsnachricht.
     */
    private final Table headerTable;

    /**
     * Liste der Tabellen mit Spaltendefinition, die einen Prüfidentifikator enthalten.
     */
    private final List<Pair<Table, String>> pruefidentifikatorColumns;

    /**
     * Indexes the header table and every table reachable through its children by name. headerTable
     * must not be null. The pruefidentifikator list is kept as passed.
     */
    MessageTables(String messageType, Table headerTable, List<Pair<Table, String>> pruefidentifikatorColumns) {
        this.messageType = messageType;
        this.headerTable = headerTable;
        this.pruefidentifikatorColumns = pruefidentifikatorColumns;
        // add all current tables
        addTablesRecursively(headerTable);
    }

    /**
     * Depth-first walk over the child tree. If two tables share a name, the one visited later
     * replaces the earlier map entry.
     */
    private void addTablesRecursively(Table table) {
        tables.put(table.getTablename(), table);
        table.getChildren().forEach(this::addTablesRecursively);
    }

    /**
     * Liefert die Tabelle mit dem entsprechenden {@code tablename}.
     *
     * @param tablename Tabellenname
     * @return Tabelle
     */
    public Table getTable(String tablename) {
        // Returns null for a name outside the header table's tree.
        return tables.get(tablename);
    }

    /**
     * @return Nachrichtentyp
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @return Tabelle Modell-Verkehrsnachricht
     */
    public Table getHeaderTable() {
        return headerTable;
    }

    /**
     * @return Liste der Tabellen mit Spaltendefinition, die einen Prüfidentifikator enthalten.
     */
    public List<Pair<Table, String>> getPruefidentifikatorColumns() {
        return pruefidentifikatorColumns;
    }

}
