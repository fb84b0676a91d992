package com.pritario.bpo.rcutil.edifact.common.db;

import com.pritario.bpo.rcutil.edifact.bdewconfig.CheckIdentifierColumnDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.TableDefinition;
import com.pritario.bpo.rcutil.edifact.common.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Repräsentiert die komplette Struktur für eine Richtung, also alle für Importe bzw. Exporte relevanten Tabellen.
 */
public class TablesStructure {

    /**
     * Leere Tabellenstruktur, die nur die Protokolltabelle enthält.
     */
    public static final TablesStructure EMPTY_TABLES_STRUCTURE = new TablesStructure(Direction.IMPORT, null, null);

    /**
     * Referenz auf die Tabelle mit der Modell-Verkehrsnachricht.
     */
    private final Table headerTable;

    /**
     * Alle Tabellen inkl. Referenz auf Beziehungen (nicht in einer hierarchischen Tabellenstruktur hinterlegt, um leichteren Zugriff zu ermöglichen).
     */
    private final Map<String, Table> tablesByName;

    /**
     * Unveränderliche Liste der Tabellen mit Spaltendefinition, die einen Prüfidentifikator enthalten.
     */
    private final List<Pair<Table, String>> pruefidentifikatorColumns;

    /**
     * Erzeugt die Tabellenstruktur für eine Richtung auf Basis der übergebenen Tabellendefinitionen.
     * <p>
     * Die Tabellen werden anhand ihres Namens-Prefix der Richtung zugeordnet. Danach wird ausgehend von der einzigen Tabelle ohne Parent
     * anhand der Parent-Tabelle über den Child-Aufbau der einzelnen Tabellen eine Hierarchie erstellt. Tabellen, die nicht der entstehenden
     * Tabellenstruktur entsprechen, werden nicht weiter betrachtet.
     *
     * @param direction Ausführungsrichtung
     * @param tableDefinitions Alle relevanten Tabellendefinitionen
     * @param checkIdentifierColumnDefinitions Alle relevanten Spaltendefinitionen mit möglichen Prüfidentifikatoren
     */
    public TablesStructure(Direction direction, Collection<TableDefinition> tableDefinitions, Collection<CheckIdentifierColumnDefinition> checkIdentifierColumnDefinitions) {
        // Filled completely, including by buildChildren, before it is wrapped as unmodifiable
        // below.
        Map<String, Table> tablesByName = new HashMap<>();

        // The protocol table is always present, even in EMPTY_TABLES_STRUCTURE. It becomes the
        // parent of the header table.
        ConfigurableTable protokoll = new BaseTable("SST_PROTOKOLL", "PRT", null);
        protokoll.setIdColumn("PRT_ID");
        tablesByName.put(protokoll.getTablename(), protokoll);

        // Null or empty definitions leave only the protocol table, and headerTable stays null.
        if ((tableDefinitions != null) && !tableDefinitions.isEmpty()) {
            List<TableDefinition> definitionsForDirection = tableDefinitions.stream()
                .filter(tableDefinition -> isTableForDirection(direction, tableDefinition.getName()))
                .collect(Collectors.toList());
            // Among this direction's tables exactly one may lack a parent. Zero or several roots
            // throw IllegalStateException.
            List<TableDefinition> tablesWithoutParent = definitionsForDirection.stream()
                .filter(tableDefinition -> tableDefinition.getParentTable() == null)
                .collect(Collectors.toList());
            if (tablesWithoutParent.size() != 1) {
                throw new IllegalStateException("Keine oder mehr als eine Tabelle ohne Parent");
            }

            TableDefinition headerTableDefinition = tablesWithoutParent.get(0);
            // The header's parent id column is always derived from its prefix, not read from the
            // definition. For example, prefix "ABC" gives "ABC_PRTID".
            ConfigurableTable header = createTableWithIdColumn(headerTableDefinition, protokoll);
            //for header table: prefixed parent id column referencing the protocol table
            header.setParentIdColumn(header.getPrefix() + "_PRTID");
            header.setHeaderTable();
            tablesByName.put(header.getTablename(), header);
            this.headerTable = header;

            // Definitions are grouped by parent name. A definition whose parent is never reached
            // from the header is never built and is silently left out.
            Map<String, List<TableDefinition>> tableDefinitionsByParent = definitionsForDirection.stream()
                .filter(tableDefinition -> tableDefinition.getParentTable() != null)
                .collect(Collectors.groupingBy(TableDefinition::getParentTable));
            buildChildren(header, tableDefinitionsByParent, tablesByName);
        } else {
            this.headerTable = null;
        }
        this.tablesByName = Collections.unmodifiableMap(tablesByName);

        // Each entry pairs a table with a column name. The table is null when its name passes the
        // direction filter but was not built into tablesByName.
        if ((checkIdentifierColumnDefinitions != null) && !checkIdentifierColumnDefinitions.isEmpty()) {
            this.pruefidentifikatorColumns = Collections.unmodifiableList(checkIdentifierColumnDefinitions.stream()
                .filter(checkIdentifierColumnDefinition -> isTableForDirection(direction, checkIdentifierColumnDefinition.getTable()))
                .map(checkIdentifierColumnDefinition -> new Pair<>(tablesByName.get(checkIdentifierColumnDefinition.getTable()), checkIdentifierColumnDefinition.getColumn()))
                .collect(Collectors.toList()));
        } else {
            // Null or empty column definitions give an immutable empty list.
            this.pruefidentifikatorColumns = Collections.emptyList();
        }
    }

    /**
     * Tables starting with "PRZ_" belong to both directions. "SST_IMP_X" belongs only to IMPORT,
     * and every other direction matches "SST_EXP_". A null name throws NullPointerException.
     */
    private boolean isTableForDirection(Direction direction, String tablename) {
        return tablename.startsWith("PRZ_")
               || tablename.startsWith("SST_" + (direction == Direction.IMPORT ? "IMP_" : "EXP_"));
    }

    /**
     * Recursion builds the tree depth-first and registers each child under its name. A duplicate
     * name overwrites the earlier map entry.
     */
    private void buildChildren(ConfigurableTable parentTable, Map<String, List<TableDefinition>> tableDefinitionsByParent, Map<String, Table> tablesByName) {
        List<TableDefinition> childrenTableDefinitions = tableDefinitionsByParent.get(parentTable.getTablename());
        if (childrenTableDefinitions != null) {
            childrenTableDefinitions
                .stream()
                .map(tableDefinition -> createTableWithIdColumns(tableDefinition, parentTable))
                .forEach(childTable -> {
                    parentTable.add(childTable);
                    tablesByName.put(childTable.getTablename(), childTable);
                    buildChildren(childTable, tableDefinitionsByParent, tablesByName);
                });
        }
    }

    /**
     * Non-header tables take their parent id column from the definition. The header table instead
     * gets the derived "_PRTID" column.
     */
    private BaseTable createTableWithIdColumns(TableDefinition tableDefinition, ConfigurableTable parentTable) {
        BaseTable table = createTableWithIdColumn(tableDefinition, parentTable);
        table.setParentIdColumn(tableDefinition.getParentIdColumn());
        return table;
    }

    private BaseTable createTableWithIdColumn(TableDefinition tableDefinition, ConfigurableTable parentTable) {
        BaseTable table = new BaseTable(tableDefinition.getName(), tableDefinition.getPrefix(), parentTable);
        table.setIdColumn(tableDefinition.getIdColumn());
        return table;
    }

    /**
     * Liefert die Tabelle mit dem entsprechenden {@code tablename}.
     *
     * @param tablename Tabellenname
     * @return Tabelle
     */
    public Table getTable(String tablename) {
        return tablesByName.get(tablename);
    }

    /**
     * @return Tabelle Modell-Verkehrsnachricht
     */
    public Table getHeaderTable() {
        return headerTable;
    }

    /**
     * @return Alle Tabellen mit Namen als Schlüssel
     */
    public Map<String, Table> getTablesByName() {
        return tablesByName;
    }

    /**
     * @return Unveränderliche Liste der Tabellen mit Spaltendefinition, die einen Prüfidentifikator enthalten.
     */
    public List<Pair<Table, String>> getPruefidentifikatorColumns() {
        return pruefidentifikatorColumns;
    }

}
