package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.tools.Diffed;

import java.util.List;

/**
 * Holds the merged comparison of one EBD table: its name, the old and new header views, a status
 * and the merged entries. Each Diffed method tests the status for one value, so for a non-null
 * status exactly one of them is true. Tables order by name alone.
 */
public class MergedEbdTable implements Comparable<MergedEbdTable>, Diffed {

    private final String tableName;
    private final ViewEbdTable oldTable;
    private final ViewEbdTable newTable;
    private final ViewEbdcDiffStatus status;
    /**
     * Stored as passed, without a copy, so changes to the caller's list show through.
     */
    private final List<MergedEbdTableEntry> mergedEbdTableEntries;

    @Override
    public boolean isNew() {
        return status == ViewEbdcDiffStatus.NEW;
    }
    @Override
    public boolean isDeleted() {
        return status == ViewEbdcDiffStatus.DELETED;
    }
    @Override
    public boolean isChanged() {
        return status == ViewEbdcDiffStatus.DIFFERENT;
    }
    @Override
    public boolean isSame() {
        return status == ViewEbdcDiffStatus.SAME;
    }



    @Override
    public int compareTo(MergedEbdTable o) {
        return getTableName().compareTo(o.getTableName());
    }

    /**
     * As built by EbdDiffTool, oldTable is null for NEW tables and newTable is null for DELETED
     * tables.
     */
    public MergedEbdTable(String tableName, ViewEbdTable oldTable, ViewEbdTable newTable, ViewEbdcDiffStatus status, List<MergedEbdTableEntry> mergedEbdTableEntries) {
        this.tableName = tableName;
        this.oldTable = oldTable;
        this.newTable = newTable;
        this.status = status;
        this.mergedEbdTableEntries = mergedEbdTableEntries;
    }
    public String toString() {
        return "MergedEbdTable(tableName=" + this.getTableName() + ", oldTable=" + this.getOldTable() + ", newTable=" + this.getNewTable() + ", status=" + status + ", mergedEbdTableEntries=" + this.getMergedEbdTableEntries() + ")";
    }
    public String getTableName() {
        return this.tableName;
    }
    public ViewEbdTable getOldTable() {
        return this.oldTable;
    }
    public ViewEbdTable getNewTable() {
        return this.newTable;
    }
    public List<MergedEbdTableEntry> getMergedEbdTableEntries() {
        return this.mergedEbdTableEntries;
    }

}
