/*
 * Holds the tables of one document with its release date and BDEW version, and looks tables up by
 * name.
 */
package com.pritario.bpo.jedilib.model;

import lombok.Getter;

import java.util.Date;
import java.util.List;

@Getter
public class EbdcDocument {

    private final Date release;
    private final String bdewVersion;
    private final List<EbdcTable> ebdcTables;

    public final EbdcTable getEbdcTable(String name) {
        // Linear scan returning the first table whose name equals the argument; null when the list
        // is null or nothing matches.
        if (ebdcTables == null) return null;
        return ebdcTables.stream().filter(ebdcTable -> ebdcTable.getName().equals(name)).findFirst().orElse(null);
    }

    public EbdcDocument(Date release, String bdewVersion, List<EbdcTable> ebdcTables) {
        this.release = release;
        this.bdewVersion = bdewVersion;
        this.ebdcTables = ebdcTables;
    }
}
