/*
 * Walks a list of merged table entries forward or backward to the start of each change run, for
 * stepping from change to change. A change is a NEW or DELETED entry, or, inside a DIFFERENT
 * entry, a cell whose old and new values differ. Consecutive entries with the same NEW or DELETED
 * status, or consecutive differing cells, form one run and yield one selection. The cursor is an
 * immutable Status that is replaced on each move. hasNext and hasPrevious search ahead and cache
 * the result in it, and next and previous hand out that cached selection and leave the cursor on
 * it, so the following search starts there.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus;

import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

class EbdTableEntriesChangesIterator {

    /**
     * Records which direction's lookahead result the current Status holds; NONE means the cursor
     * sits on a plain position that must still be searched from.
     */
    private enum Calculated {
        NONE, NEXT, PREV
    }

    private static final Predicate<MergedEbdTableEntry> IS_DIFFERENT = entry -> entry.getStatus() == ViewEbdcDiffStatus.DIFFERENT;
    private static final Predicate<MergedEbdTableEntry> IS_NEW_OR_REMOVED =
            entry -> entry.getStatus() == ViewEbdcDiffStatus.NEW || entry.getStatus() == ViewEbdcDiffStatus.DELETED;

    private final List<MergedEbdTableEntry> entries;
    private Status currentStatus;

    /**
     * Position the last lookahead started from, so a lookahead in the other direction restarts
     * there instead of at the first lookahead's found position.
     */
    private Status lookaheadOrigin;

    public EbdTableEntriesChangesIterator(List<MergedEbdTableEntry> entries, int columnCount) {
        this.entries = entries;
        // Starts before the first entry (index -1) with nothing calculated.
        this.currentStatus = new Status(entries.size(), columnCount);
    }

    /**
     * Moves the cursor to the first entry equal to the selection's entry, mapping the Ja row flag
     * to isNein and taking its column. Accessors are dropped because they belonged to the previous
     * entry, and any cached lookahead is discarded. If no entry matches, the cursor stays as it
     * was.
     */
    public void set(EntriesTableSelection selection) {
        final ListIterator<MergedEbdTableEntry> iterator = entries.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            if (iterator.next().equals(selection.getMergedEbdTableEntry())) {
                currentStatus = currentStatus.withPosition(index, !selection.isJaRow(), selection.getColumn())
                        .withAccessors(null, null);
                break;
            }
        }
    }

    private MergedEbdTableEntry getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Places the cursor before the first entry, so the next forward search examines entry 0 from
     * its Ja row, column 0.
     */
    public void toStart() {
        currentStatus = currentStatus.withPosition(-1, false, 0);
    }

    /**
     * Returns the selection found by the lookahead and drops the cache while keeping the position,
     * so the next search starts on the reported cell and skips the rest of its run.
     */
    public EntriesTableSelection next() {
        if (!hasNext()) {
            throw new IllegalStateException("Keine weiteren Elemente verfügbar");
        }
        EntriesTableSelection selection = currentStatus.selection;
        currentStatus = currentStatus.invalidated();
        return selection;
    }

    /**
     * A cached forward result is reused. Otherwise the search starts from the cursor, or, when a
     * backward result is cached, from that search's origin, so calling hasPrevious and then
     * hasNext without consuming does not shift the cursor. On failure the cursor is left outside
     * the list with a null selection.
     */
    public boolean hasNext() {
        if (currentStatus.calculated == Calculated.NEXT) {
            return currentStatus.selection != null;
        }
        Status start = currentStatus.calculated == Calculated.NONE ? currentStatus : lookaheadOrigin;
        lookaheadOrigin = start;
        currentStatus = findNextDiff(start, this::advanceNext, Calculated.NEXT);
        return currentStatus.selection != null;
    }

    /**
     * Steps one cell forward. An entry that is not DIFFERENT is passed in one step. A DIFFERENT
     * entry is walked cell by cell: the Ja row from column 0, then the Nein row from column 2,
     * then the next entry. With columnCount 4 the order inside one entry is Ja 0,1,2,3, then Nein
     * 2,3.
     */
    private Status advanceNext(Status status) {
        // Sonderfälle
        if (status.index >= status.entryCount) {
            // Past the end it stays put, so findNextDiff sees an out-of-range index and stops.
            return status;
        }
        if (status.index < 0) {
            return status.withPosition(0, false, 0);
        }
        // Reguläre Bewegung
        MergedEbdTableEntry lastEntry = getEntry(status.index);
        // Nur Differenzen durchsuchen
        if (!IS_DIFFERENT.test(lastEntry)) {
            return status.withPosition(status.index + 1, false, 0);
        }
        // Nicht mehr alle Spalten?
        int column = status.column + 1;
        boolean isNein = status.isNein;
        int index = status.index;
        // Past the last column, the Ja row continues on the Nein row of the same entry, and the
        // Nein row continues on the next entry.
        if (column >= status.columnCount) {
            column = 0;
            isNein = !isNein;
            if (isNein) {
                // Nein-Zeile beginnt ab Spalte 2
                column = 2;
            }
            else {
                index++;
            }
        }
        return status.withPosition(index, isNein, column);
    }

    /**
     * Places the cursor after the last entry, so a backward search starts with the last entry.
     */
    public void toEnd() {
        currentStatus = currentStatus.withPosition(currentStatus.entryCount, false, 0);
    }

    public EntriesTableSelection previous() {
        if (!hasPrevious()) {
            throw new IllegalStateException("Keine weiteren Elemente verfügbar");
        }
        EntriesTableSelection selection = currentStatus.selection;
        currentStatus = currentStatus.invalidated();
        return selection;
    }

    /**
     * Mirrors hasNext, searching backward and caching under PREV.
     */
    public boolean hasPrevious() {
        if (currentStatus.calculated == Calculated.PREV) {
            return currentStatus.selection != null;
        }
        Status start = currentStatus.calculated == Calculated.NONE ? currentStatus : lookaheadOrigin;
        lookaheadOrigin = start;
        currentStatus = findNextDiff(start, this::advancePrevious, Calculated.PREV);
        return currentStatus.selection != null;
    }

    /**
     * Steps one cell backward in the reverse order of advanceNext: the Nein row from the last
     * column down to 2, then the Ja row down to 0, then the previous entry. Leaving a Ja row lands
     * on the previous entry's last Nein cell even when that entry is not DIFFERENT; findNextDiff
     * does not read the column of such an entry.
     */
    private Status advancePrevious(Status status) {
        // Sonderfälle
        if (status.index < 0) {
            return status;
        }
        if (status.index >= status.entryCount) {
            return adjustColumn(status.entryCount - 1, status);
        }
        // Reguläre Bewegung
        MergedEbdTableEntry lastEntry = getEntry(status.index);
        // Nur Differenzen durchsuchen
        if (!IS_DIFFERENT.test(lastEntry)) {
            return adjustColumn(status.index - 1, status);
        }
        // Nicht mehr alle Spalten?
        int column = status.column - 1;
        boolean isNein = status.isNein;
        int index = status.index;
        // Dropping below column 2 on the Nein row moves to the Ja row's last column of the same
        // entry; dropping below 0 on the Ja row moves to the previous entry.
        if (column < 0 || status.isNein && column < 2) {
            column = status.columnCount - 1;
            isNein = !isNein;
            if (isNein) {
                index--;
            }
        }
        return status.withPosition(index, isNein, column);
    }

    /**
     * Enters the entry at newIndex from behind. A DIFFERENT entry is entered at its last cell
     * (Nein row, last column) and any other entry at Ja column 0. A negative index passes through,
     * so the caller treats it as out of range.
     */
    private Status adjustColumn(int newIndex, Status status) {
        if (newIndex >= 0) {
            MergedEbdTableEntry currentEntry = getEntry(newIndex);
            if (IS_DIFFERENT.test(currentEntry)) {
                return status.withPosition(newIndex, true, status.columnCount - 1);
            }
            else {
                return status.withPosition(newIndex, false, 0);
            }
        }
        else {
            return status.withPosition(newIndex, false, 0);
        }
    }

    /**
     * Advances until the first cell of a new change run. lastDiffStatus holds the kind of change
     * the walk is inside, seeded from the starting cell so the run the cursor already sits on is
     * not reported again. Example: for entries SAME, NEW, NEW, DELETED, a forward search from
     * index 1 starts with NEW, skips index 2 and reports the DELETED entry at index 3.
     */
    private Status findNextDiff(Status lastStatus, Function<Status, Status> advance, Calculated calculated) {
        ViewEbdcDiffStatus lastDiffStatus;
        if (lastStatus.index < 0 || lastStatus.index >= lastStatus.entryCount) {
            lastDiffStatus = ViewEbdcDiffStatus.SAME;
        }
        else {
            MergedEbdTableEntry entry = getEntry(lastStatus.index);
            if (IS_NEW_OR_REMOVED.test(entry)) {
                lastDiffStatus = entry.getStatus();
            }
            else if (IS_DIFFERENT.test(entry)) {
                // Builds fresh accessors for the start entry, since the start status may carry
                // accessors built for another entry.
                Status accessorStatus = buildAccessors(lastStatus.withAccessors(null, null), entry);
                lastDiffStatus = isDifferent(accessorStatus) ? ViewEbdcDiffStatus.DIFFERENT : ViewEbdcDiffStatus.SAME;
            }
            else {
                lastDiffStatus = ViewEbdcDiffStatus.SAME;
            }
        }
        Status status = lastStatus;
        while (true) {
            int oldIndex = status.index;
            status = advance.apply(status);
            // Accessors are cached per entry and must be rebuilt once the walk reaches another
            // entry.
            if (oldIndex != status.index) {
                status = status.withAccessors(null, null);
            }
            if (status.index < 0 || status.index >= status.entryCount) {
                return status.notFound(calculated);
            }
            MergedEbdTableEntry currentEntry = getEntry(status.index);
            if (IS_NEW_OR_REMOVED.test(currentEntry)) {
                // A NEW or DELETED entry is reported only when it begins a run, always on its Ja
                // row at column 0. lastDiffStatus is not reset here, so following entries with the
                // same status are skipped.
                if (lastDiffStatus != currentEntry.getStatus()) {
                    return status.found(new EntriesTableSelection(currentEntry, 0, true), calculated);
                }
            }
            else if (IS_DIFFERENT.test(currentEntry)) {
                status = buildAccessors(status, currentEntry);
                if (isDifferent(status)) {
                    // A differing cell directly after another differing cell continues the run;
                    // only an equal cell ends it.
                    if (lastDiffStatus != ViewEbdcDiffStatus.DIFFERENT) {
                        return status.found(new EntriesTableSelection(currentEntry,
                                status.column, !status.isNein), calculated);
                    }
                }
                else {
                    lastDiffStatus = ViewEbdcDiffStatus.SAME;
                }
            }
            else {
                // Any entry that is not NEW, DELETED or DIFFERENT ends the current run.
                lastDiffStatus = ViewEbdcDiffStatus.SAME;
            }
        }
    }

    /**
     * Without accessors, which happens for entries that are not both ViewEbdStep, the cell counts
     * as unchanged.
     */
    private boolean isDifferent(Status status) {
        return status.oldValueAccessor != null && status.newValueAccessor != null
                && !Objects.equals(
                status.oldValueAccessor.get(status.column, !status.isNein),
                status.newValueAccessor.get(status.column, !status.isNein));
    }

    /**
     * Creates accessors once per entry, and only when both the old and the new entry are
     * ViewEbdStep. Otherwise the status is returned unchanged, so every cell of that entry
     * compares as equal.
     */
    private Status buildAccessors(Status status, MergedEbdTableEntry currentEntry) {
        if (status.oldValueAccessor == null || status.newValueAccessor == null) {
            final ViewEbdTableEntry oldTableEntry = currentEntry.getOldTableEntry();
            final ViewEbdTableEntry newTableEntry = currentEntry.getNewTableEntry();
            if (oldTableEntry instanceof ViewEbdStep && newTableEntry instanceof ViewEbdStep) {
                return status.withAccessors(
                        new ViewEbdTableEntryValueAccessor(oldTableEntry),
                        new ViewEbdTableEntryValueAccessor(newTableEntry)
                );
            }
        }
        return status;
    }

    /**
     * Holds the cursor state. Each move builds a new instance that carries entryCount and
     * columnCount along.
     */
    private static class Status {

        private final int entryCount;

        private final int columnCount;

        /**
         * index is -1 before the first entry and entryCount after the last; outside that range no
         * entry is read.
         */
        private final int index;
        /**
         * isNein is the inverse of the selection's Ja row flag.
         */
        private final boolean isNein;
        private final int column;

        /**
         * Non-null only on a status returned by found.
         */
        private final EntriesTableSelection selection;

        private final ViewEbdTableEntryValueAccessor oldValueAccessor;
        private final ViewEbdTableEntryValueAccessor newValueAccessor;

        private final Calculated calculated;

        public Status(int entryCount, int columnCount) {
            this(entryCount, columnCount, -1, false, 0, null, null,
                    null, Calculated.NONE);
        }

        /**
         * Clears the selection and the lookahead but keeps the accessors. Code that moves the
         * cursor to another entry must drop them, as findNextDiff and set do.
         */
        public Status withPosition(int index, boolean isNein, int column) {
            return new Status(entryCount, columnCount, index, isNein, column, null,
                    oldValueAccessor, newValueAccessor, Calculated.NONE);
        }

        public Status found(EntriesTableSelection selection, Calculated calculated) {
            return new Status(entryCount, columnCount, index, isNein, column, selection,
                    oldValueAccessor, newValueAccessor, calculated);
        }

        public Status notFound(Calculated calculated) {
            return new Status(entryCount, columnCount, index, isNein, column, null,
                    oldValueAccessor, newValueAccessor, calculated);
        }

        public Status withAccessors(ViewEbdTableEntryValueAccessor oldValueAccessor,
                ViewEbdTableEntryValueAccessor newValueAccessor) {
            return new Status(entryCount, columnCount, index, isNein, column, null,
                    oldValueAccessor, newValueAccessor, Calculated.NONE);
        }

        /**
         * Keeps the found position and the accessors but drops the selection and the cache, so
         * that position becomes the start of the next search.
         */
        public Status invalidated() {
            return new Status(entryCount, columnCount, index, isNein, column, null,
                    oldValueAccessor, newValueAccessor, Calculated.NONE);
        }

        private Status(int entryCount, int columnCount, int index, boolean isNein, int column, EntriesTableSelection selection,
                ViewEbdTableEntryValueAccessor oldValueAccessor, ViewEbdTableEntryValueAccessor newValueAccessor,
                Calculated calculated) {
            this.entryCount = entryCount;
            this.columnCount = columnCount;
            this.index = index;
            this.isNein = isNein;
            this.column = column;
            this.selection = selection;
            this.oldValueAccessor = oldValueAccessor;
            this.newValueAccessor = newValueAccessor;
            this.calculated = calculated;
        }
    }
}
