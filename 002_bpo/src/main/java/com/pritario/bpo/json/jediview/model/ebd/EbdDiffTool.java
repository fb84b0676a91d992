/*
 * Computes a table-by-table and entry-by-entry diff between two EBD documents. getMergedEbdTables
 * keeps only EBD tables, turns them into sorted view tables and pairs old with new tables in a
 * merge walk (calculateDiff). For each pair it looks up the raw entries by table name and diffs
 * them with a Myers diff. Every table and entry ends up NEW, DELETED, SAME or DIFFERENT. The
 * pairing depends on both view table lists being sorted by ViewEbdTable's own order.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Data;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

public class EbdDiffTool {

  public Collection<MergedEbdTable> getMergedEbdTables(EbdcDocument oldEbdcDocument, EbdcDocument newEbdcDocument) {
    List<EbdcTable> oldEbdcTables = findEbdTables(oldEbdcDocument);
    List<EbdcTable> newEbdcTables = findEbdTables(newEbdcDocument);

    List<ViewEbdTable> oldViewTables = createViewTables(oldEbdcTables);
    List<ViewEbdTable> newViewTables = createViewTables(newEbdcTables);

    List<MergedTable> mergedTables = calculateDiff(oldViewTables, newViewTables);

    // A side that is absent from a pair contributes an empty entry list, which
    // createMergedEbdTable relies on for the one-sided cases.
    return mergedTables.stream()
        .map(mergedTable -> createMergedEbdTable(mergedTable,
            findEbdcTableEntries(mergedTable.getOldTable(), oldEbdcTables),
            findEbdcTableEntries(mergedTable.getNewTable(), newEbdcTables)))
        .collect(Collectors.toList());
  }

  private List<EbdcTable> findEbdTables(EbdcDocument ebdcDocument) {
    // A null document counts as one without tables, so every table of the other side comes out as
    // NEW or DELETED.
    if (ebdcDocument == null) {
      return Collections.emptyList();
    }
    return ebdcDocument.getAllEbdcTables().stream()
        .filter(EbdcTable::isEbdTable)
        .collect(Collectors.toList());
  }

  /**
   * Handles three cases. A table found only in the old document has all entries DELETED, and one
   * found only in the new document has all entries NEW. A table on both sides gets its entries
   * diffed.
   */
  MergedEbdTable createMergedEbdTable(MergedTable mergedTable, List<EbdcTableEntry> oldEbdcTableEntries,
                                      List<EbdcTableEntry> newEbdcTableEntries) {

    List<MergedEbdTableEntry> mergedEbdTableEntries;
    ViewEbdcDiffStatus mergeStatus;
    if (mergedTable.getNewTable() == null) {
      mergedEbdTableEntries = oldEbdcTableEntries.stream()
          .map(ebdcTableEntry -> new MergedEbdTableEntry(createViewTableEntry(ebdcTableEntry), null,
              ViewEbdcDiffStatus.DELETED))
          .collect(Collectors.toList());
      mergeStatus = mergedTable.getStatus();
    } else if (mergedTable.getOldTable() == null) {
      mergedEbdTableEntries = newEbdcTableEntries.stream()
          .map(ebdcTableEntry -> new MergedEbdTableEntry(null, createViewTableEntry(ebdcTableEntry),
              ViewEbdcDiffStatus.NEW))
          .collect(Collectors.toList());
      mergeStatus = mergedTable.getStatus();
    } else {
      MergeTableEntriesResult mergeResult = mergeViewTableEntries(createViewTableEntries(oldEbdcTableEntries),
          createViewTableEntries(newEbdcTableEntries));
      // Header differences win. A pair with equal headers takes the status of its entry diff, so
      // one changed step still makes the whole table DIFFERENT.
      mergeStatus = mergedTable.getStatus() == ViewEbdcDiffStatus.SAME ? mergeResult.getStatus()
          : mergedTable.getStatus();
      mergedEbdTableEntries = mergeResult.getMergedEbdTableEntries();
    }

    return new MergedEbdTable(mergedTable.getName(), mergedTable.getOldTable(), mergedTable.getNewTable(),
        mergedTable.isApi, mergeStatus, mergedEbdTableEntries);
  }

  /**
   * Entries count as matching when isSimilar holds. The final true keeps equal runs as deltas, so
   * the merged list covers every entry of both sides in document order.
   */
  MergeTableEntriesResult mergeViewTableEntries(List<ViewEbdTableEntry> oldViewTableEntries,
                                                List<ViewEbdTableEntry> newViewTableEntries) {
    Patch<ViewEbdTableEntry> diff = DiffUtils.diff(oldViewTableEntries, newViewTableEntries,
        MeyersDiff.factory().create(this::isSimilar), null, true);


    List<MergedEbdTableEntry> mergedTableEntries = diff.getDeltas()
        .stream()
        .flatMap(delta -> {
          if (delta instanceof DeleteDelta) {
            return delta.getSource().getLines()
                .stream()
                .map(entry -> new MergedEbdTableEntry(entry, null, ViewEbdcDiffStatus.DELETED));
          }
          if (delta instanceof InsertDelta) {
            return delta.getTarget().getLines()
                .stream()
                .map(entry -> new MergedEbdTableEntry(null, entry, ViewEbdcDiffStatus.NEW));
          }

          // Remaining deltas are change deltas or equal deltas. Their lines are paired by
          // position, and the shorter side is padded with null.
          List<ViewEbdTableEntry> oldEntries = delta.getSource().getLines();
          List<ViewEbdTableEntry> newEntries = delta.getTarget().getLines();
          int oldSize = oldEntries.size();
          int newSize = newEntries.size();
          // Example: a change delta with three old lines and one new line yields one DIFFERENT
          // pair followed by two DELETED entries.
          return IntStream.range(0, Math.max(oldSize, newSize))
              .mapToObj(index -> {
                ViewEbdTableEntry oldEntry = index < oldSize ? oldEntries.get(index) : null;
                ViewEbdTableEntry newEntry = index < newSize ? newEntries.get(index) : null;
                ViewEbdcDiffStatus diffStatus;
                // An equal delta only guarantees a match by isSimilar. A pair that matches there
                // but is not equal under equals, for instance through different result columns, is
                // marked DIFFERENT.
                if (delta instanceof ChangeDelta || !Objects.equals(oldEntry, newEntry)) {
                  if (oldEntry == null) {
                    diffStatus = ViewEbdcDiffStatus.NEW;
                  } else if (newEntry == null) {
                    diffStatus = ViewEbdcDiffStatus.DELETED;
                  } else {
                    diffStatus = ViewEbdcDiffStatus.DIFFERENT;
                  }
                } else {
                  diffStatus = ViewEbdcDiffStatus.SAME;
                }

                return new MergedEbdTableEntry(oldEntry, newEntry, diffStatus);
              });
        }).collect(Collectors.toList());

    // Also SAME when both entry lists are empty, since allMatch holds for no elements.
    boolean same = mergedTableEntries.stream().allMatch(entry -> entry.getStatus() == ViewEbdcDiffStatus.SAME);
    return new MergeTableEntriesResult(same ? ViewEbdcDiffStatus.SAME : ViewEbdcDiffStatus.DIFFERENT,
        mergedTableEntries);
  }

  /**
   * Steps match on their step text and text entries on their text. Mixed kinds never match, so a
   * step replaced by a text appears as a change.
   */
  private boolean isSimilar(ViewEbdTableEntry oldEntry, ViewEbdTableEntry newEntry) {
    if (oldEntry instanceof ViewEbdStep && newEntry instanceof ViewEbdStep) {
      return ((ViewEbdStep) oldEntry).getSchritt().equals(((ViewEbdStep) newEntry).getSchritt());
    } else if (oldEntry instanceof ViewEbdText && newEntry instanceof ViewEbdText) {
      return ((ViewEbdText) oldEntry).getText().equals(((ViewEbdText) newEntry).getText());
    } else {
      return false;
    }
  }

  private List<ViewEbdTableEntry> createViewTableEntries(List<EbdcTableEntry> ebdcTableEntries) {
    return ebdcTableEntries.stream()
        .map(this::createViewTableEntry)
        .collect(Collectors.toList());
  }

  /**
   * Only check steps and text entries are supported. Any other subtype aborts the whole diff with
   * UnsupportedOperationException.
   */
  private ViewEbdTableEntry createViewTableEntry(EbdcTableEntry ebdcTableEntry) {
    if (ebdcTableEntry instanceof EbdcPruefschritt) {
      final EbdcPruefschritt step = (EbdcPruefschritt) ebdcTableEntry;
      return new ViewEbdStep(step.getNr(), step.getSchritt(), step.getCodeJa(), step.getErgebnisJa(),
          step.getClusterJa(), step.getDescriptionJa(), step.getHinweisJa(), step.getCodeNein(),
          step.getErgebnisNein(), step.getClusterNein(), step.getDescriptionNein(), step.getHinweisNein());
    } else if (ebdcTableEntry instanceof EbdcText) {
      return new ViewEbdText(((EbdcText) ebdcTableEntry).getText());
    } else {
      throw new UnsupportedOperationException(String.format(
          "Aus einer Instanz der Klasse %s kann kein ViewEbdTableEntry erstellt werden.",
          ebdcTableEntry.getClass().getSimpleName()));
    }
  }

  /**
   * Looks the raw entries up by table name. When names repeat, the first match wins. A null view
   * table or a name that is not found gives an empty list.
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
   * Sorted by ViewEbdTable's natural order, which calculateDiff needs for its merge walk.
   */
  private List<ViewEbdTable> createViewTables(List<EbdcTable> ebdcTables) {
    return ebdcTables.stream().map(EbdDiffTool::createViewTable).sorted().collect(Collectors.toList());
  }

  private static ViewEbdTable createViewTable(EbdcTable ebdcTable) {
    // The regex cuts the role at its first whitespace, so only the leading word takes part in the
    // header comparison.
    return new ViewEbdTable(ebdcTable.getName(), ebdcTable.getDescription(),
        ebdcTable.getCheckidentifiers(),
        Utils.nullSafe(ebdcTable.getRole(), s -> s.replaceFirst("\\s.*$", "")), ebdcTable.getInteractorPairs(),
        ebdcTable.isApi(), ebdcTable.getProzess(), ebdcTable.getActivityDiagram());
  }

  /**
   * Merge walk over two sorted lists that keeps at most one pending table per side. The smaller
   * table by compareTo is emitted as DELETED (old) or NEW (new) and that side advances. Equal
   * tables are paired through calcTableHeaderDiffs and both sides advance. Example: old [A, C] and
   * new [B, C] give A DELETED, B NEW, then C paired.
   */
  List<MergedTable> calculateDiff(List<ViewEbdTable> oldViewTables, List<ViewEbdTable> newViewTables) {
    List<MergedTable> mergedTables = new ArrayList<>();
    Iterator<ViewEbdTable> oldIterator = oldViewTables.iterator();
    Iterator<ViewEbdTable> newIterator = newViewTables.iterator();

    ViewEbdTable oldTable = null;
    ViewEbdTable newTable = null;

    // Runs while either iterator has items or a table is still pending, so the tail of the longer
    // list is drained too.
    while (oldIterator.hasNext() || newIterator.hasNext() || oldTable != null || newTable != null) {
      if (oldTable == null && oldIterator.hasNext()) {
        oldTable = oldIterator.next();
      }
      if (newTable == null && newIterator.hasNext()) {
        newTable = newIterator.next();
      }

      if (oldTable != null) {
        if (newTable == null) {
          mergedTables.add(
              new MergedTable(oldTable.getTableName(), oldTable, null, oldTable.isApi(), ViewEbdcDiffStatus.DELETED));
          oldTable = null;
        } else {
          int diff = oldTable.compareTo(newTable);
          if (diff < 0) {
            mergedTables.add(
                new MergedTable(oldTable.getTableName(), oldTable, null, oldTable.isApi(), ViewEbdcDiffStatus.DELETED));
            oldTable = null;
          } else {
            if (diff == 0) {
              mergedTables.add(calcTableHeaderDiffs(oldTable, newTable));
              oldTable = null;
              newTable = null;
            } else {
              mergedTables.add(
                  new MergedTable(newTable.getTableName(), null, newTable, newTable.isApi(), ViewEbdcDiffStatus.NEW));
              newTable = null;
            }
          }
        }
      } else if (newTable != null) {
        // The old side is used up, so each remaining new table is emitted as NEW, one per
        // iteration.
        mergedTables.add(new MergedTable(newTable.getTableName(), null, newTable, newTable.isApi(), ViewEbdcDiffStatus.NEW));
        newTable = null;
      }
    }
    return mergedTables;
  }

  /**
   * The header is DIFFERENT when description, role or the number of check identifiers differ.
   * Otherwise it is SAME only if removing all new identifiers from the old ones leaves nothing.
   * Example: [a, b] against [b, c] leaves [a], so the header is DIFFERENT.
   */
  private static MergedTable calcTableHeaderDiffs(ViewEbdTable oldTable, ViewEbdTable newTable) {
    ViewEbdcDiffStatus status = ViewEbdcDiffStatus.DIFFERENT;
    if (!Objects.equals(oldTable.getDescription(), newTable.getDescription())
        || !Objects.equals(oldTable.getRole(), newTable.getRole())
        || oldTable.getCheckIdentifiers().size() != newTable.getCheckIdentifiers().size()) {
      // keine detaillierte Betrachtung mehr
    } else {
      ArrayList<String> cids = new ArrayList<>(oldTable.getCheckIdentifiers());
      cids.removeAll(newTable.getCheckIdentifiers());
      if (cids.isEmpty()) {
        status = ViewEbdcDiffStatus.SAME;
      }
    }

    // The pair is flagged as API if either side is.
    return new MergedTable(oldTable.getTableName(), oldTable, newTable, newTable.isApi() || oldTable.isApi(), status);

  }

  /**
   * One old and one new view table under a single name, with the header status. One side is null
   * for DELETED or NEW tables.
   */
  @Data
  @RequiredArgsConstructor
  static class MergedTable {

    private final String name;
    private final ViewEbdTable oldTable;
    private final ViewEbdTable newTable;
    private final Boolean isApi;
    private final ViewEbdcDiffStatus status;

    @Override
    public String toString() {
      return "[" + name + ", " + getStatus().name() + ", old=" + oldTable + ", new=" + newTable + "]";
    }
  }

  /**
   * The entry list of one table diff together with its overall SAME or DIFFERENT status.
   */
  @Getter
  @ToString
  @RequiredArgsConstructor
  static class MergeTableEntriesResult {
    private final ViewEbdcDiffStatus status;
    private final List<MergedEbdTableEntry> mergedEbdTableEntries;
  }
}
