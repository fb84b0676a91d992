/*
 * Holds a release date, a version string and a list of EbdcTable objects, with null-tolerant views
 * that split the tables by their isApi flag or look one up by name.
 */
package com.pritario.bpo.jedilib.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class EbdcDocument {
    private final Date release;
    private final String bdewVersion;
    private final List<EbdcTable> ebdcTables;

    /**
     * Searches all tables, API ones included, and returns the first whose name equals the
     * argument; it returns null when nothing matches or no list was given.
     */
    public final EbdcTable getEbdcTable(String name) {
        if (ebdcTables == null)
            return null;
        return ebdcTables.stream().filter(ebdcTable -> ebdcTable.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Takes the place of the Lombok getter and returns a new list holding only the non-API tables.
     */
    public List<EbdcTable> getEbdcTables() {
        if (ebdcTables == null)
            return Collections.emptyList();
        return ebdcTables.stream().filter(e -> !e.isApi()).collect(Collectors.toList());
    }

    public List<EbdcTable> getApiEbdTables() {
        if (ebdcTables == null)
            return Collections.emptyList();
        return ebdcTables.stream().filter(EbdcTable::isApi).collect(Collectors.toList());
    }

    public Collection<EbdcTable> getAllEbdcTables() {
        if (ebdcTables == null)
            return Collections.emptyList();
        return new ArrayList<>(ebdcTables);
    }

}
