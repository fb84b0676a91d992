/*
 * Checks how EbdTableEntriesChangesIterator steps through the changed cells of a list of merged
 * EBD entries. The entries mix unchanged, differing, new and deleted steps. Walks run forward from
 * toStart and backward from toEnd, and then from a selection set by hand. Each stop is printed as
 * entry index, column and J or N, for the Ja or Nein row.
 */
package com.pritario.bpo.jediview.view.ebd;

import static com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus.DELETED;
import static com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus.DIFFERENT;
import static com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus.NEW;
import static com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus.SAME;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class EbdTableEntriesChangesIteratorTest {

    private static ViewEbdStep step(String codeJa, String clusterJa, String descriptionNein) {
        // Only the Ja code, the Ja cluster and the Nein description vary; two steps built here can
        // differ in columns 3 and 4 of the Ja row and column 5 of the Nein row.
        return new ViewEbdStep("1", "Schritt", codeJa, "→ 2", clusterJa, null, null, "A01", "Ende", null, descriptionNein, null);
    }

    private static final ViewEbdStep STEP = step("A", "B", "C");
    // code and cluster of the Ja row differ side by side (one run), the Nein description apart from them
    private static final List<MergedEbdTableEntry> ENTRIES = List.of(new MergedEbdTableEntry(STEP, STEP, SAME),
            new MergedEbdTableEntry(STEP, step("X", "Y", "Z"), DIFFERENT), new MergedEbdTableEntry(null, STEP, NEW),
            new MergedEbdTableEntry(null, STEP, NEW), new MergedEbdTableEntry(STEP, null, DELETED), new MergedEbdTableEntry(STEP, STEP, SAME));

    /**
     * Takes the iterator's has and get methods as suppliers, so one loop serves both directions.
     */
    private static String walk(BooleanSupplier has, Supplier<EntriesTableSelection> get) {
        final List<String> hits = new ArrayList<>();
        // asking twice must not skip a hit
        while (has.getAsBoolean() && has.getAsBoolean()) {
            final EntriesTableSelection s = get.get();
            // indexOf finds the position by equality, so STEP-based entries that are equal to one
            // another would map to the first match.
            hits.add(ENTRIES.indexOf(s.getMergedEbdTableEntry()) + ":" + s.getColumn() + (s.isJaRow() ? "J" : "N"));
        }
        return String.join(" ", hits);
    }

    @Test
    void eachRunOfChangesIsOneStopInBothDirections() {
        final EbdTableEntriesChangesIterator it = new EbdTableEntriesChangesIterator(ENTRIES, EbdTableEntries.EntriesTableModel.COLUMN_COUNT);
        it.toStart();
        // The adjacent Ja changes in columns 3 and 4 give a single stop at column 3, and the two
        // NEW entries, 2 and 3, give a single stop at entry 2, each reported as one whole-row hit
        // at column 0.
        assertEquals("1:3J 1:5N 2:0J 4:0J", walk(it::hasNext, it::next));
        it.toEnd();
        // Backwards, each run is reported at the end reached first: entry 3 for the NEW pair, and
        // column 4 for the Ja run.
        assertEquals("4:0J 3:0J 1:5N 1:4J", walk(it::hasPrevious, it::previous));
        // a selection inside a run goes on after the run
        it.set(new EntriesTableSelection(ENTRIES.get(1), 4, true));
        assertEquals("1:5N 2:0J 4:0J", walk(it::hasNext, it::next));
    }

    @Test
    void aSelectionOnAnotherEntryComparesTheCellsOfThatEntry() {
        // the first entry differs in its Ja code only, the second in its Nein description only
        final MergedEbdTableEntry first = new MergedEbdTableEntry(STEP, step("X", "B", "C"), DIFFERENT);
        final MergedEbdTableEntry second = new MergedEbdTableEntry(STEP, step("A", "B", "Z"), DIFFERENT);
        final EbdTableEntriesChangesIterator it = new EbdTableEntriesChangesIterator(List.of(first, second), EbdTableEntries.EntriesTableModel.COLUMN_COUNT);
        it.toStart();
        // The first change of the first entry is its Ja code, column 3.
        assertEquals(3, it.next().getColumn());
        it.set(new EntriesTableSelection(second, 0, true));
        final EntriesTableSelection hit = it.next();
        // Starting from column 0 of the second entry, the next hit is that entry's own Nein
        // description, column 5, and not a cell of the first entry.
        assertEquals("second 5N", (hit.getMergedEbdTableEntry() == second ? "second " : "first ") + hit.getColumn() + (hit.isJaRow() ? "J" : "N"));
    }
}
