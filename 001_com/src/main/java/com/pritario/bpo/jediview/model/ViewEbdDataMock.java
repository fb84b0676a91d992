/*
 * Builds a fixed EBD comparison result by hand, with no input read from anywhere. One method
 * creates tables and decision steps, pairs steps into merged entries with a diff status, and wraps
 * four merged tables in an index with two version labels, one table each for SAME, DELETED, NEW
 * and DIFFERENT. Every call builds fresh objects and nothing is kept between calls.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus;

import java.util.Arrays;
import java.util.List;

public class ViewEbdDataMock {

	/**
	 * Merged entries and tables hold the old side first and the new side second: deleted items
	 * leave the second slot null, new items the first.
	 */
	public EbdDiffIndex getEbdcDiffIndex() {
		// The unchanged, deleted and new tables differ only in id and title; the unchanged one is
		// later placed on both sides as the same object.
		ViewEbdTable sameEbdTable = new ViewEbdTable("E_0815", "Gleiche Tabelle",
				Arrays.asList("88888", "99999"), "LF", null, false, null, null);
		ViewEbdTable deletedTable = new ViewEbdTable("E_0915", "Gelöschte Tabelle",
				Arrays.asList("88888", "99999"), "LF", null, false, null, null);
		ViewEbdTable newTable = new ViewEbdTable("E_5515", "Neue Tabelle",
				Arrays.asList("88888", "99999"), "LF", null, false, null, null);

		// Both versions share the id E_0315 and differ only in title, giving a changed table to
		// compare.
		ViewEbdTable modifiedTableOld = new ViewEbdTable("E_0315", "Geänderte Tabelle, alt",
				Arrays.asList("88888", "99999"), "LF", null, false, null, null);
		ViewEbdTable modifiedTableNew = new ViewEbdTable("E_0315", "Geänderte Tabelle, neu",
				Arrays.asList("88888", "99999"), "LF", null, false, null, null);

		// Step 1 carries a long text, so the data holds content wider than a short column.
		ViewEbdStep viewEbdStep1 = new ViewEbdStep("1", "Gibt es einen weiteren Schritt", null, "ja -> 2", null,
				"Weitermachen ist zwar schon etwas länger, reicht aber immer noch nicht für einen ordentlich lange Text, der auch mal breiter als das Programmfenster ist, damit der Scrollbar mal in Aktion treten kann. Wäre zumindest schön so.", null, "A01",
				"nein", "Ablehnung", "Hier ist Schluss", null);
		ViewEbdStep viewEbdStep2 = new ViewEbdStep("2", "Schluss mit lustig?", "A02", "ja", "Zustimmung", "Ende", null,
				"A03", "nein", "Abweisung", "Immer lustig", null);
		// Step 3 repeats step 2 except for its number; the changed table shows them as a DELETED
		// row plus a NEW row, not as one changed row.
		ViewEbdStep viewEbdStep3 = new ViewEbdStep("3", "Schluss mit lustig?", "A02", "ja", "Zustimmung", "Ende", null,
				"A03", "nein", "Abweisung", "Immer lustig", null);
		ViewEbdStep viewEbdStep4 = new ViewEbdStep("4", "Ist hier jetzt Schluss mit lustig?", "A02", "ja", "Zustimmung", "Ende", null,
				"A03", "nein", "Abweisung", "Immer lustig", null);
		// Step 4a keeps number 4 but changes the question, one text and the code A03 to A04, and
		// is paired with step 4 as DIFFERENT.
		ViewEbdStep viewEbdStep4a = new ViewEbdStep("4", "Oder geht es weiter mit lustig?", "A02", "ja", "Zustimmung", "Ende ist zu kurz, da muss ein bisschen was längeres her, deshalb noch ein paar Worte mehr. Ja, ein paar Worte mehr sind hier nötig, ein paar ernste Worte oder auch lustige Worte oder normale Worte oder was für Worte auch immer.", null,
				"A04", "nein", "Abweisung", "Immer lustig", null);

		// Unchanged entries reuse the same step object on both sides.
		List<MergedEbdTableEntry> sameMergedTableEntries = Arrays.asList(
				new MergedEbdTableEntry(viewEbdStep1, viewEbdStep1, ViewEbdcDiffStatus.SAME),
				new MergedEbdTableEntry(viewEbdStep2, viewEbdStep2, ViewEbdcDiffStatus.SAME));

		List<MergedEbdTableEntry> deletedMergedTableEntries = Arrays.asList(
				new MergedEbdTableEntry(viewEbdStep1, null, ViewEbdcDiffStatus.DELETED),
				new MergedEbdTableEntry(viewEbdStep2, null, ViewEbdcDiffStatus.DELETED));

		List<MergedEbdTableEntry> newMergedTableEntries = Arrays.asList(
				new MergedEbdTableEntry(null, viewEbdStep1, ViewEbdcDiffStatus.NEW),
				new MergedEbdTableEntry(null, viewEbdStep2, ViewEbdcDiffStatus.NEW));

		// The changed table mixes all four entry statuses, so one table covers every row kind.
		List<MergedEbdTableEntry> modifiedMergedTableEntries = Arrays.asList(
				new MergedEbdTableEntry(viewEbdStep1, viewEbdStep1, ViewEbdcDiffStatus.SAME),
				new MergedEbdTableEntry(viewEbdStep2, null, ViewEbdcDiffStatus.DELETED),
				new MergedEbdTableEntry(null, viewEbdStep3, ViewEbdcDiffStatus.NEW),
				new MergedEbdTableEntry(viewEbdStep4, viewEbdStep4a, ViewEbdcDiffStatus.DIFFERENT));

		// Arrays.asList yields fixed-size lists, so callers cannot add or remove tables or
		// entries.
		return new EbdDiffIndex("UTILTS - 18A - 1.0a - 14.06.2021", "UTILTS - 18A - 1.1a - 30.03.2022",
				Arrays.asList(
						new MergedEbdTable("E_0815", sameEbdTable, sameEbdTable, false, ViewEbdcDiffStatus.SAME, sameMergedTableEntries),
						new MergedEbdTable("E_0915", deletedTable, null, false, ViewEbdcDiffStatus.DELETED, deletedMergedTableEntries),
						new MergedEbdTable("E_5515", null, newTable, false, ViewEbdcDiffStatus.NEW, newMergedTableEntries),
						new MergedEbdTable("E_0315", modifiedTableOld, modifiedTableNew, false, ViewEbdcDiffStatus.DIFFERENT, modifiedMergedTableEntries)
				));
	}
}
