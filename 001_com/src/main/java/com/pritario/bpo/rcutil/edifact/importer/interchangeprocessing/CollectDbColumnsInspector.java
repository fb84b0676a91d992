/*
 * Gathers, per database table, the column names of each inspected definition that names a table. A
 * non-empty column map contributes all its values; otherwise the column returned for a null
 * argument is added when present. Sets drop duplicate columns.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Predicate;

public class CollectDbColumnsInspector implements Predicate<SimpleDefinition> {

    private final Map<String, Collection<String>> columns = new HashMap<>();

    @Override
    public boolean test(SimpleDefinition simpleDefinition) {
        String tablename = simpleDefinition.getDatabaseTable();
        if (tablename != null) {
            Map<String, String> databaseColumns = simpleDefinition.getDatabaseColumns();
            if (databaseColumns.isEmpty()) {
                String databaseColumn = simpleDefinition.getDatabaseColumn(null);
                if (databaseColumn != null) {
                    columns.computeIfAbsent(tablename, s -> new HashSet<>()).add(databaseColumn);
                }
            } else {
                columns.computeIfAbsent(tablename, s -> new HashSet<>()).addAll(databaseColumns.values());
            }
        }
        // Always false: only the side effect on the map counts.
        return false;
    }

    public Map<String, Collection<String>> getColumns() {
        // The live map, not a copy.
        return columns;
    }

}
