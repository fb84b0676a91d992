/*
 * Immutable value describing a selection in the merged entries table: the entry, a column index,
 * and whether its ja row is meant.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;

class EntriesTableSelection {
    private final MergedEbdTableEntry mergedEbdTableEntry;
    private final int column;
    private final boolean ja;

    public EntriesTableSelection(MergedEbdTableEntry mergedEbdTableEntry, int column, boolean ja) {
        this.mergedEbdTableEntry = mergedEbdTableEntry;
        this.column = column;
        this.ja = ja;
    }

    public MergedEbdTableEntry getMergedEbdTableEntry() {
        return mergedEbdTableEntry;
    }

    public int getColumn() {
        return column;
    }

    public boolean isJaRow() {
        return ja;
    }
}
