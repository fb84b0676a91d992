package com.pritario.bpo.json.jediview.model.ebd;

/**
 * One row of a table comparison, pairing an old entry with a new entry and a status.
 */
public class MergedEbdTableEntry {

    private final ViewEbdTableEntry oldTableEntry;
    private final ViewEbdTableEntry newTableEntry;
    private final ViewEbdcDiffStatus status;

    /**
     * As built by EbdDiffTool, oldTableEntry is null for NEW rows and newTableEntry is null for
     * DELETED rows, while SAME and DIFFERENT rows carry both.
     */
    public MergedEbdTableEntry(ViewEbdTableEntry oldTableEntry, ViewEbdTableEntry newTableEntry, ViewEbdcDiffStatus status) {
        this.oldTableEntry = oldTableEntry;
        this.newTableEntry = newTableEntry;
        this.status = status;
    }

    public ViewEbdTableEntry getOldTableEntry() {
        return this.oldTableEntry;
    }

    public ViewEbdTableEntry getNewTableEntry() {
        return this.newTableEntry;
    }

    public ViewEbdcDiffStatus getStatus() {
        return this.status;
    }

    public String toString() {
        return "MergedEbdTableEntry(oldTableEntry=" + this.getOldTableEntry() + ", newTableEntry=" + this.getNewTableEntry() + ", status=" + this.getStatus() + ")";
    }
}
