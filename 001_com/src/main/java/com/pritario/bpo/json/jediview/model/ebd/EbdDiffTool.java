/*
 * Compares the EBD tables of an old and a new document and produces one merged record per table,
 * marking tables and their rows as NEW, DELETED, SAME or DIFFERENT. getMergedEbdTables drives the
 * pipeline: it filters each document's EBD tables and turns them into sorted view tables.
 * calculateDiff then pairs old and new tables, and for each pair the raw entries are looked up
 * again by name and handed to createMergedEbdTable. Rows are paired in mergeViewTableEntries by a
 * Myers diff that uses isSimilar as its matching rule. The class keeps no fields, so one instance
 * can serve any number of comparisons.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.myers.MeyersDiff;
import com.github.difflib.patch.ChangeDelta;
import com.github.difflib.patch.DeleteDelta;
import com.github.difflib.patch.InsertDelta;
import com.github.difflib.patch.Patch;
import com.pritario.bpo.jedilib.model.EbdcDocument;
import com.pritario.bpo.jedilib.model.EbdcPruefschritt;
import com.pritario.bpo.jedilib.model.EbdcTable;
import com.pritario.bpo.jedilib.model.EbdcTableEntry;
import com.pritario.bpo.jedilib.model.EbdcText;
import com.pritario.bpo.jedilib.tools.Utils;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class EbdDiffTool {

    /**
     * Either document may be null; it then contributes no tables, so every table of the other side
     * comes out as NEW or DELETED.
     */
    public Collection<MergedEbdTable> getMergedEbdTables(EbdcDocument oldEbdcDocument, EbdcDocument newEbdcDocument) {
        List<EbdcTable> oldEbdcTables = this.findEbdTables(oldEbdcDocument);
        List<EbdcTable> newEbdcTables = this.findEbdTables(newEbdcDocument);

        List<ViewEbdTable> oldViewTables = this.createViewTables(oldEbdcTables);
        List<ViewEbdTable> newViewTables = this.createViewTables(newEbdcTables);
        // Both lists were sorted by createViewTables, which the single merge pass in calculateDiff
        // depends on.
        List<MergedTable> mergedTables = calculateDiff(oldViewTables, newViewTables);

        // Entries are looked up by table name in the filtered EBD tables; a side whose view table
        // is null yields an empty entry list.
        return mergedTables.stream()
               .map(mergedTable -> createMergedEbdTable(mergedTable,
                                                       findEbdcTableEntries(mergedTable.getOldTable(), oldEbdcTables),
                                                       findEbdcTableEntries(mergedTable.getNewTable(), newEbdcTables)))
               .collect(Collectors.toList());
    }

    /**
     * Keeps only tables for which isEbdTable holds, in document order; a null document gives an
     * immutable empty list.
     */
    private List<EbdcTable> findEbdTables(EbdcDocument ebdcDocument) {
        if (ebdcDocument == null) {
            return Collections.emptyList();
        }
        return ebdcDocument.getEbdcTables().stream().filter(EbdcTable::isEbdTable).collect(Collectors.toList());
    }

    /**
     * Builds the final record for one table pair. When one side is missing, each entry of the
     * present side is wrapped alone as DELETED or NEW, and the status from calculateDiff is kept.
     * When both sides exist, the entries are diffed.
     */
    MergedEbdTable createMergedEbdTable(MergedTable mergedTable, List<EbdcTableEntry> oldEbdcTableEntries, List<EbdcTableEntry> newEbdcTableEntries) {
        List<MergedEbdTableEntry> mergedEbdTableEntries;
        ViewEbdcDiffStatus mergeStatus;
        if (mergedTable.getNewTable() == null) {
            mergedEbdTableEntries = oldEbdcTableEntries.stream()
                                                       .map(ebdcTableEntry -> new MergedEbdTableEntry(createViewTableEntry(ebdcTableEntry),
                                                                                                      null,
                                                                                                      ViewEbdcDiffStatus.DELETED))
                                                       .collect(Collectors.toList());
            mergeStatus = mergedTable.getStatus();
        } else if (mergedTable.getOldTable() == null) {
            mergedEbdTableEntries = newEbdcTableEntries.stream()
                                                       .map(ebdcTableEntry -> new MergedEbdTableEntry(null,
                                                                                                      createViewTableEntry(ebdcTableEntry),
                                                                                                      ViewEbdcDiffStatus.NEW))
                                                       .collect(Collectors.toList());
            mergeStatus = mergedTable.getStatus();
        } else {
            MergeTableEntriesResult mergeResult = this.mergeViewTableEntries(createViewTableEntries(oldEbdcTableEntries),
                                                                             createViewTableEntries(newEbdcTableEntries));

            // A SAME header gives way to the entry result, so a table with an equal header but one
            // changed row becomes DIFFERENT; a DIFFERENT header stays DIFFERENT whatever the rows
            // say.
            mergeStatus = mergedTable.getStatus() == ViewEbdcDiffStatus.SAME ? mergeResult.getStatus() : mergedTable.getStatus();
            mergedEbdTableEntries = mergeResult.getMergedEbdTableEntries();
        }
        return new MergedEbdTable(mergedTable.getName(), mergedTable.getOldTable(), mergedTable.getNewTable(), mergeStatus, mergedEbdTableEntries);
    }

    /**
     * Diffs two entry lists and flattens the deltas into one merged list in order. Because equal
     * parts are requested from the diff, unchanged runs appear as deltas too, so the result covers
     * both lists completely and not only the changes.
     */
    MergeTableEntriesResult mergeViewTableEntries(List<ViewEbdTableEntry> oldViewTableEntries, List<ViewEbdTableEntry> newViewTableEntries) {
        // The Myers diff counts two entries as equal when isSimilar holds, so an edited step with
        // an unchanged Schritt is still paired with its old counterpart. The final true asks for
        // equal deltas as well, and no progress listener is passed.
        Patch<ViewEbdTableEntry> diff = DiffUtils.diff(oldViewTableEntries, newViewTableEntries, MeyersDiff.<ViewEbdTableEntry>factory().create(this::isSimilar), null, true);
        List<MergedEbdTableEntry> mergedTableEntries = diff.getDeltas()
                                                           .stream()
                                                           .flatMap(delta -> {
                                                               // A DeleteDelta carries only old lines and an
                                                               // InsertDelta only new lines, so each line becomes a
                                                               // one-sided entry.
                                                               if (delta instanceof DeleteDelta) {
                                                                   return delta.getSource().getLines().stream().map(entry -> new MergedEbdTableEntry(entry, null, ViewEbdcDiffStatus.DELETED));
                                                               } else if (delta instanceof InsertDelta) {
                                                                   return delta.getTarget().getLines().stream().map(entry -> new MergedEbdTableEntry(null, entry, ViewEbdcDiffStatus.NEW));
                                                               } else {
                                                                   // Reached for ChangeDelta and for the equal deltas
                                                                   // requested above. Lines are paired by position,
                                                                   // surplus old lines become DELETED and surplus new
                                                                   // lines NEW: a change of three old lines into one
                                                                   // new line gives DIFFERENT, DELETED, DELETED.
                                                                   List<ViewEbdTableEntry> oldEntries = delta.getSource().getLines();
                                                                   List<ViewEbdTableEntry> newEntries = delta.getTarget().getLines();
                                                                   // a change may cover a different number of old and new entries
                                                                   return IntStream.range(0, Math.max(oldEntries.size(), newEntries.size()))
                                                                                   .mapToObj(index -> {
                                                                                         if (index >= newEntries.size()) {
                                                                                             return new MergedEbdTableEntry(oldEntries.get(index), null, ViewEbdcDiffStatus.DELETED);
                                                                                         }
                                                                                         if (index >= oldEntries.size()) {
                                                                                             return new MergedEbdTableEntry(null, newEntries.get(index), ViewEbdcDiffStatus.NEW);
                                                                                         }
                                                                                         ViewEbdTableEntry oldEntry = oldEntries.get(index);
                                                                                         ViewEbdTableEntry newEntry = newEntries.get(index);
                                                                                         // Inside a ChangeDelta every pair is DIFFERENT. In
                                                                                         // an equal delta the pair matched only through
                                                                                         // isSimilar, so full equals decides: a step with the
                                                                                         // same Schritt but a changed result code is
                                                                                         // DIFFERENT.
                                                                                         return new MergedEbdTableEntry(oldEntry, newEntry,
                                                                                                                        delta instanceof ChangeDelta ? ViewEbdcDiffStatus.DIFFERENT :
                                                                                                                        oldEntry.equals(newEntry)
                                                                                                                                ? ViewEbdcDiffStatus.SAME
                                                                                                                                : ViewEbdcDiffStatus.DIFFERENT);
                                                                                   });
                                                               }
                                                           })
                                                           .collect(Collectors.toList());
        // allMatch is true on an empty list, so two empty tables yield SAME; a single NEW, DELETED
        // or DIFFERENT entry makes the whole result DIFFERENT.
        boolean same = mergedTableEntries.stream().allMatch(entry -> entry.getStatus() == ViewEbdcDiffStatus.SAME);
        return new MergeTableEntriesResult(same ? ViewEbdcDiffStatus.SAME : ViewEbdcDiffStatus.DIFFERENT, mergedTableEntries);
    }

    /**
     * Matching rule for the diff: two steps match on their Schritt and two texts on their text,
     * while a step and a text never match.
     */
    private boolean isSimilar(ViewEbdTableEntry oldEntry, ViewEbdTableEntry newEntry) {
        if (oldEntry instanceof ViewEbdStep && newEntry instanceof ViewEbdStep) {
            return ((ViewEbdStep) oldEntry).getSchritt().equals(((ViewEbdStep) newEntry).getSchritt());
        } else if (oldEntry instanceof ViewEbdText && newEntry instanceof ViewEbdText) {
            return ((ViewEbdText) oldEntry).getText().equals(((ViewEbdText) newEntry).getText());
        }
        return false;
    }

    private List<ViewEbdTableEntry> createViewTableEntries(List<EbdcTableEntry> ebdcTableEntries) {
        return ebdcTableEntries.stream().map(this::createViewTableEntry).collect(Collectors.toList());
    }

    /**
     * Copies a check step's number, step and the code, result, cluster and description of both the
     * yes and the no branch, or a text entry's text, into view objects that the diff compares.
     */
    private ViewEbdTableEntry createViewTableEntry(EbdcTableEntry ebdcTableEntry) {
        if (ebdcTableEntry instanceof EbdcPruefschritt) {
            EbdcPruefschritt step = (EbdcPruefschritt) ebdcTableEntry;
            return new ViewEbdStep(step.getNr(),
                                   step.getSchritt(),
                                   step.getCodeJa(),
                                   step.getErgebnisJa(),
                                   step.getClusterJa(),
                                   step.getDescriptionJa(),
                                   step.getCodeNein(),
                                   step.getErgebnisNein(),
                                   step.getClusterNein(),
                                   step.getDescriptionNein());
        } else if (ebdcTableEntry instanceof EbdcText) {
            return new ViewEbdText(((EbdcText) ebdcTableEntry).getText());
        }
        // Any other entry subclass aborts the whole comparison with this exception.
        throw new UnsupportedOperationException(String.format("Aus einer Instanz der Klasse %s kann kein ViewEbdTableEntry erstellt werden.", ebdcTableEntry.getClass().getSimpleName()));
    }

    /**
     * Returns the entries of the first table whose name equals the view table's name, so a later
     * table with the same name is never consulted. With no match or a null view table the list is
     * empty.
     */
    private List<EbdcTableEntry> findEbdcTableEntries(ViewEbdTable viewEbdTable, List<EbdcTable> ebdcTables) {
        if (viewEbdTable == null) {
            return Collections.emptyList();
        }
        return ebdcTables.stream()
                         .filter(ebdcTable -> viewEbdTable.getTableName().equals(ebdcTable.getName()))
                         .findFirst()
                         .map(EbdcTable::getTableEntries)
                         .orElse(Collections.emptyList());
    }

    /**
     * Sorting uses the natural order of ViewEbdTable, the same order that compareTo in
     * calculateDiff relies on.
     */
    private List<ViewEbdTable> createViewTables(List<EbdcTable> ebdcTables) {
        return ebdcTables.stream()
                         .map(EbdDiffTool::createViewTable)
                         .sorted()
                         .collect(Collectors.toList());
    }

    /**
     * The role is cut at its first whitespace, so a role such as "ABC extra words" becomes "ABC";
     * handling of a null role is left to Utils.nullSafe.
     */
    private static ViewEbdTable createViewTable(EbdcTable ebdcTable) {
        return new ViewEbdTable(ebdcTable.getName(),
                                ebdcTable.getDescription(),
                                ebdcTable.getCheckidentifiers(),
                                Utils.nullSafe(ebdcTable.getRole(), s -> s.replaceFirst("\\s.*$", "")));
    }

    /**
     * Diff berechnen:
     * Da die Tabellen sortiert sind, genügt ein einziger Durchgang über die Tabellen
     */
    List<MergedTable> calculateDiff(List<ViewEbdTable> oldViewTables, List<ViewEbdTable> newViewTables) {
        // A merge join over two sorted lists. Each round holds at most one head from each side,
        // compares them and consumes the smaller, or both heads when they compare equal. If old
        // holds A, C and new holds B, C in that order, the output is A DELETED, B NEW, then C from
        // calcTableHeaderDiffs.
        List<MergedTable> mergedTables = new ArrayList<>();
        Iterator<ViewEbdTable> oldIterator = oldViewTables.iterator();
        Iterator<ViewEbdTable> newIterator = newViewTables.iterator();
        ViewEbdTable oldTable = null;
        ViewEbdTable newTable = null;
        // The loop also runs while a head is still held, so the last table read is still emitted
        // after both iterators are exhausted.
        while (oldIterator.hasNext() || newIterator.hasNext() || oldTable != null || newTable != null) {
            if (oldTable == null && oldIterator.hasNext()) {
                oldTable = oldIterator.next();
            }
            if (newTable == null && newIterator.hasNext()) {
                newTable = newIterator.next();
            }
            if (oldTable != null) {
                if (newTable == null) {
                    // old verbleibend, new fertig => alten Record löschen
                    mergedTables.add(new MergedTable(oldTable.getTableName(), oldTable, null, ViewEbdcDiffStatus.DELETED));
                    oldTable = null;
                } else {
                    // Tables that compare as 0 count as the same table, and only these get a
                    // header comparison.
                    int diff = oldTable.compareTo(newTable);
                    if (diff < 0) {
                        // old ist kleiner => alten Record löschen
                        mergedTables.add(new MergedTable(oldTable.getTableName(), oldTable, null, ViewEbdcDiffStatus.DELETED));
                        oldTable = null;
                    } else if (diff == 0) {
                        // beide sind gleich => Einzeldiff der Restfelder, alte und neue Tabelle wegschreiben
                        mergedTables.add(calcTableHeaderDiffs(oldTable, newTable));
                        oldTable = null;
                        newTable = null;
                    } else {
                        // new ist kleiner => neuen Record einfügen
                        mergedTables.add(new MergedTable(newTable.getTableName(), null, newTable, ViewEbdcDiffStatus.NEW));
                        newTable = null;
                    }
                }
            } else if (newTable != null) {
                // old fertig, neuer verbleibend => neue Tabelle in new eintragen
                mergedTables.add(new MergedTable(newTable.getTableName(), null, newTable, ViewEbdcDiffStatus.NEW));
                newTable = null;
            } // else => beide fertig
        }
        return mergedTables;
    }

    /**
     * Header comparison of a matched pair: the result is SAME only when description and role are
     * equal (two nulls count as equal) and the check identifiers agree, otherwise DIFFERENT. The
     * name is taken from the old table.
     */
    private static MergedTable calcTableHeaderDiffs(ViewEbdTable oldTable, ViewEbdTable newTable) {
        ViewEbdcDiffStatus status = ViewEbdcDiffStatus.DIFFERENT;
        // alle Werte gleich?
        if (Objects.equals(oldTable.getDescription(), newTable.getDescription())
            && Objects.equals(oldTable.getRole(), newTable.getRole())
            // Checks prüfen
            && oldTable.getCheckIdentifiers().size() == newTable.getCheckIdentifiers().size()) {
            // The identifier check ignores order: old [X, Y] and new [Y, X] have equal size, and
            // removing the new ones leaves nothing, giving SAME.
            ArrayList<String> cids = new ArrayList<>(oldTable.getCheckIdentifiers());
            cids.removeAll(newTable.getCheckIdentifiers());
            if (cids.isEmpty())
                status = ViewEbdcDiffStatus.SAME;
        }
        return new MergedTable(oldTable.getTableName(), oldTable, newTable, status);
    }

    /**
     * Result of the table-level pass. Lombok generates the constructor over the final fields, the
     * getters, equals and hashCode, while toString is written out. oldTable is null for NEW
     * records and newTable for DELETED ones.
     */
    @Data
    static class MergedTable {
        private final String name;
        private final ViewEbdTable oldTable;
        private final ViewEbdTable newTable;
        private final ViewEbdcDiffStatus status;

        @Override
        public String toString() {
            return "[" + name + ", " + getStatus().name() + ", old=" + oldTable + ", new="
                   + newTable + "]";
        }
    }

    /**
     * Pairs the combined status of a table's entries with the merged entries themselves, as
     * returned by mergeViewTableEntries.
     */
    @Getter
    @AllArgsConstructor
    @ToString
    static class MergeTableEntriesResult {
        private final ViewEbdcDiffStatus status;
        private final List<MergedEbdTableEntry> mergedEbdTableEntries;
    }

}
