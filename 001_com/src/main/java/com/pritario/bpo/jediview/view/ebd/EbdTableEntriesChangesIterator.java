/*
 * Moves forward or backward through a merged EBD table's entries to the next change and returns it
 * as an EntriesTableSelection. A NEW or DELETED entry is one stop. A DIFFERENT entry is walked
 * cell by cell, comparing old and new values: first the Ja row from column 0, then the Nein row
 * from column 2. A run of adjacent changes of one kind gives a single stop, at the first cell
 * reached in the travel direction. hasNext and hasPrevious compute the result and cache it in an
 * immutable Status; next and previous hand it out and keep its position as the start of the
 * following search.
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
     * Whether currentStatus holds a cached lookahead, and for which direction; NONE means the next
     * query must search.
     */
    private enum Calculated {
        NONE,
        NEXT,
        PREV
    }

    /**
     * Entries with this status count as changes only in the cells whose old and new values differ.
     */
    private static final Predicate<MergedEbdTableEntry> IS_DIFFERENT =
            entry -> entry.getStatus() == ViewEbdcDiffStatus.DIFFERENT;
    /**
     * Entries with either status are one stop, reported at Ja column 0.
     */
    private static final Predicate<MergedEbdTableEntry> IS_NEW_OR_REMOVED =
            entry -> entry.getStatus() == ViewEbdcDiffStatus.NEW || entry.getStatus() == ViewEbdcDiffStatus.DELETED;

    /**
     * Kept as given, while its size is captured once in Status, so the list must not change size
     * while this iterator is in use.
     */
    private final List<MergedEbdTableEntry> entries;

    private Status currentStatus;

    /**
     * Start position of the pending lookahead. If the direction changes before the result is
     * consumed, the new search starts here rather than at the found cell.
     */
    private Status lookaheadOrigin;


    public EbdTableEntriesChangesIterator(List<MergedEbdTableEntry> entries, int columnCount) {
        this.entries = entries;
        // Starts before the first entry, at index -1.
        this.currentStatus = new Status(entries.size(), columnCount);
    }

    /**
     * Moves to the selected cell, turning the Ja flag into isNein, and drops the accessors and any
     * cached result. A selection whose entry is not in the list changes nothing. The next search
     * starts at this cell, so the rest of a run containing it is passed over.
     */
    public void set(EntriesTableSelection selection) {
        ListIterator<MergedEbdTableEntry> iterator = entries.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();
            if (iterator.next().equals(selection.getMergedEbdTableEntry())) {
                this.currentStatus = this.currentStatus.withPosition(
                        index, !selection.isJaRow(), selection.getColumn()
                ).withAccessors(null, null);
                break;
            }
        }
    }

    private MergedEbdTableEntry getEntry(int index) {
        return entries.get(index);
    }

    /**
     * From index -1, advanceNext enters the first entry at Ja column 0.
     */
    public void toStart() {
        this.currentStatus = this.currentStatus.withPosition(-1, false, 0);
    }

    /**
     * Reuses a result cached by hasNext, or else searches. The found cell's position then becomes
     * the start of the next search.
     */
    public EntriesTableSelection next() {
        if (this.currentStatus.calculated != Calculated.NEXT && !hasNext()) {
            throw new IllegalStateException("Keine weiteren Elemente verf\u00fcgbar");
        }

        EntriesTableSelection selection = this.currentStatus.selection;
        this.currentStatus = this.currentStatus.invalidated();
        return selection;
    }

    public boolean hasNext() {
        if (this.currentStatus.calculated == Calculated.NEXT) {
            return this.currentStatus.selection != null;
        }
        // After a hasPrevious lookahead, start where that lookahead began, not at the cell it
        // found.
        Status start = this.currentStatus.calculated == Calculated.NONE ? this.currentStatus : this.lookaheadOrigin;
        this.lookaheadOrigin = start;
        this.currentStatus = findNextDiff(start, this::advanceNext, Calculated.NEXT);
        return this.currentStatus.selection != null;
    }

    /**
     * An index past the end stays there, so findNextDiff stops. A non-DIFFERENT entry is one step.
     * A DIFFERENT entry goes through the Ja row, then the Nein row from column 2, since columns 0
     * and 1 are merged. With six columns, (3, Ja, 5) → (3, Nein, 2) and (3, Nein, 5) → (4, Ja, 0).
     */
    private Status advanceNext(Status status) {
        if (status.index >= status.entryCount) {
            return status;
        }
        if (status.index < 0) {
            return status.withPosition(0, false, 0);
        }

        MergedEbdTableEntry lastEntry = getEntry(status.index);
        if (!IS_DIFFERENT.test(lastEntry)) {
            return status.withPosition(status.index + 1, false, 0);
        } else {
            int column = status.column + 1;
            boolean isNein = status.isNein;
            int index = status.index;
            if (column >= status.columnCount) {
                column = 0;
                isNein = !isNein;
                if (isNein) {
                    // columns 0 and 1 span both rows, the Nein row starts at column 2
                    column = 2;
                } else {
                    index++;
                }
            }
            return status.withPosition(index, isNein, column);
        }
    }

    /**
     * Index entryCount places the position after the last entry.
     */
    public void toEnd() {
        this.currentStatus = this.currentStatus.withPosition(this.currentStatus.entryCount, false, 0);
    }

    public EntriesTableSelection previous() {
        if (this.currentStatus.calculated != Calculated.PREV && !hasPrevious()) {
            throw new IllegalStateException("Keine weiteren Elemente verf\u00fcgbar");
        }

        EntriesTableSelection selection = this.currentStatus.selection;
        this.currentStatus = this.currentStatus.invalidated();
        return selection;
    }

    public boolean hasPrevious() {
        if (this.currentStatus.calculated == Calculated.PREV) {
            return this.currentStatus.selection != null;
        }
        Status start = this.currentStatus.calculated == Calculated.NONE ? this.currentStatus : this.lookaheadOrigin;
        this.lookaheadOrigin = start;
        this.currentStatus = findNextDiff(start, this::advancePrevious, Calculated.PREV);
        return this.currentStatus.selection != null;
    }

    /**
     * Mirrors advanceNext. Moves between entries go through adjustColumn, and inside a DIFFERENT
     * entry the Nein row ends at column 2. With six columns, (3, Nein, 2) → (3, Ja, 5) and (3, Ja,
     * 0) → (2, Nein, 5).
     */
    private Status advancePrevious(Status status) {
        if (status.index < 0) {
            return status;
        }
        if (status.index >= status.entryCount) {
            return adjustColumn(status.entryCount - 1, status);
        }
        MergedEbdTableEntry lastEntry = getEntry(status.index);
        if (!IS_DIFFERENT.test(lastEntry)) {
            return adjustColumn(status.index - 1, status);
        } else {
            int column = status.column - 1;
            boolean isNein = status.isNein;
            int index = status.index;
            if (column < 0 || (status.isNein && column < 2)) {
                column = status.columnCount - 1;
                isNein = !isNein;
                if (isNein) {
                    index--;
                }
            }
            return status.withPosition(index, isNein, column);
        }
    }

    /**
     * Entering a DIFFERENT entry backward starts at its last Nein column; other entries start at
     * Ja column 0. Index -1 passes through and ends the search.
     */
    private Status adjustColumn(int newIndex, Status status) {
        if (newIndex >= 0) {
            MergedEbdTableEntry currentEntry = getEntry(newIndex);
            if (IS_DIFFERENT.test(currentEntry)) {
                return status.withPosition(newIndex, true, status.columnCount - 1);
            } else {
                return status.withPosition(newIndex, false, 0);
            }
        } else {
            return status.withPosition(newIndex, false, 0);
        }
    }


    /**
     * The start cell is classified first, so a search leaving a change does not stop again in the
     * same run. Each step clears the accessors whenever the entry changes. The search stops at the
     * first change whose kind differs from the last kind seen, and unchanged cells reset that kind
     * to SAME. Leaving the entry range caches a result without a selection.
     */
    private Status findNextDiff(Status lastStatus, Function<Status, Status> advance, Calculated calculated) {
        ViewEbdcDiffStatus lastDiffStatus;
        if (lastStatus.index >= 0 && lastStatus.index < lastStatus.entryCount) {
            MergedEbdTableEntry entry = getEntry(lastStatus.index);
            if (IS_NEW_OR_REMOVED.test(entry)) {
                lastDiffStatus = entry.getStatus();
            } else if (IS_DIFFERENT.test(entry)) {
                Status accessorStatus = buildAccessors(lastStatus.withAccessors(null, null), entry);
                lastDiffStatus = isDifferent(accessorStatus)
                        ? ViewEbdcDiffStatus.DIFFERENT : ViewEbdcDiffStatus.SAME;
            } else {
                lastDiffStatus = ViewEbdcDiffStatus.SAME;
            }
        } else {
            lastDiffStatus = ViewEbdcDiffStatus.SAME;
        }

        Status status = lastStatus;
        while (true) {
            int oldIndex = status.index;
            status = advance.apply(status);
            if (oldIndex != status.index) {
                status = status.withAccessors(null, null);
            }
            if (status.index < 0 || status.index >= status.entryCount) {
                return status.notFound(calculated);
            }

            MergedEbdTableEntry currentEntry = getEntry(status.index);
            if (IS_NEW_OR_REMOVED.test(currentEntry)) {
                // Adjacent entries with the same NEW or DELETED status are reported once.
                if (lastDiffStatus != currentEntry.getStatus()) {
                    return status.found(
                            new EntriesTableSelection(currentEntry, 0, true),
                            calculated
                    );
                }
            } else if (IS_DIFFERENT.test(currentEntry)) {
                status = buildAccessors(status, currentEntry);
                if (isDifferent(status)) {
                    // A differing cell directly after another one, even in the previous entry,
                    // continues the same run.
                    if (lastDiffStatus != ViewEbdcDiffStatus.DIFFERENT) {
                        return status.found(
                                new EntriesTableSelection(currentEntry, status.column, !status.isNein),
                                calculated
                        );
                    }
                } else {
                    lastDiffStatus = ViewEbdcDiffStatus.SAME;
                }
            } else {
                lastDiffStatus = ViewEbdcDiffStatus.SAME;
            }
        }
    }

    /**
     * False without accessors, so a DIFFERENT entry whose sides are not both ViewEbdStep never
     * stops. Otherwise the values for the current column and Ja flag are compared with
     * Objects.equals.
     */
    private boolean isDifferent(Status status) {
        return status.oldValueAccessor != null && status.newValueAccessor != null
                && !Objects.equals(
                status.oldValueAccessor.get(status.column, !status.isNein),
                status.newValueAccessor.get(status.column, !status.isNein)
        );
    }

    /**
     * Accessors are built only when missing, so each entry's pair is reused for all its cells.
     */
    private Status buildAccessors(Status status, MergedEbdTableEntry currentEntry) {
        if (status.oldValueAccessor == null || status.newValueAccessor == null) {
            ViewEbdTableEntry oldTableEntry = currentEntry.getOldTableEntry();
            ViewEbdTableEntry newTableEntry = currentEntry.getNewTableEntry();
            if (oldTableEntry instanceof ViewEbdStep && newTableEntry instanceof ViewEbdStep) {
                return status.withAccessors(
                        new ViewEbdStepValueAccessor((ViewEbdStep) oldTableEntry),
                        new ViewEbdStepValueAccessor((ViewEbdStep) newTableEntry)
                );
            }
        }
        return status;
    }

    /**
     * Immutable snapshot of the fixed sizes, the cell position, the accessors for that entry, and
     * an optional cached result with its direction.
     */
    private static class Status {
        private final int entryCount;
        private final int columnCount;
        private final int index;
        private final boolean isNein;
        private final int column;
        private final EntriesTableSelection selection;
        private final ViewEbdStepValueAccessor oldValueAccessor;
        private final ViewEbdStepValueAccessor newValueAccessor;
        private final Calculated calculated;

        public Status(int entryCount, int columnCount) {
            this(entryCount, columnCount, -1, false, 0, null, null, null, Calculated.NONE);
        }

        /**
         * Keeps the accessors, so moving to another entry requires clearing them, as findNextDiff
         * and set do.
         */
        public Status withPosition(int index, boolean isNein, int column) {
            return new Status(entryCount, columnCount, index, isNein, column, null, oldValueAccessor, newValueAccessor, Calculated.NONE);
        }

        public Status found(EntriesTableSelection selection, Calculated calculated) {
            return new Status(entryCount, columnCount, index, isNein, column, selection, oldValueAccessor, newValueAccessor, calculated);
        }

        public Status notFound(Calculated calculated) {
            return new Status(entryCount, columnCount, index, isNein, column, null, oldValueAccessor, newValueAccessor, calculated);
        }

        public Status withAccessors(ViewEbdStepValueAccessor oldValueAccessor,
                                    ViewEbdStepValueAccessor newValueAccessor) {
            return new Status(entryCount, columnCount, index, isNein, column, null, oldValueAccessor, newValueAccessor, Calculated.NONE);
        }

        /**
         * Drops the cached result but keeps the position as the next search's start.
         */
        public Status invalidated() {
            return new Status(entryCount, columnCount, index, isNein, column, null, oldValueAccessor, newValueAccessor, Calculated.NONE);
        }


        private Status(int entryCount, int columnCount,
                       int index, boolean isNein, int column,
                       EntriesTableSelection selection,
                       ViewEbdStepValueAccessor oldValueAccessor,
                       ViewEbdStepValueAccessor newValueAccessor,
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
