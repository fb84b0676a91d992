/*
 * Exercises EbdDiffTool.getMergedEbdTables on small EBD documents built in memory. The first test
 * shows which table headers decide the status and which tables drop out of the result. The second
 * shows how the entries of one table are paired across sides and what status each pair gets. The
 * helpers step, table and diff fix every field not under test, and text renders an entry so a
 * whole merge fits in one expected string.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.jedilib.model.EbdcDocument;
import com.pritario.bpo.jedilib.model.EbdcPruefschritt;
import com.pritario.bpo.jedilib.model.EbdcTable;
import com.pritario.bpo.jedilib.model.EbdcTableEntry;
import com.pritario.bpo.jedilib.model.EbdcText;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EbdDiffToolTest {

    /**
     * A single step shared by the header test, so entries never cause a difference there.
     */
    private static final List<EbdcTableEntry> STEPS = List.of(step("1", "A", "A01"));

    private static EbdcPruefschritt step(String nr, String schritt, String code) {
        return new EbdcPruefschritt(nr, schritt, null, null, "→ 2", null, null, null, code, "Ende", null, null, null);
    }

    private static EbdcTable table(String name, String description, String role, boolean api, List<EbdcTableEntry> entries, String... pis) {
        // The check identifiers come last as varargs, so a table can have none.
        return new EbdcTable(name, description, List.of(pis), role, api, null, null, entries);
    }

    private static Collection<MergedEbdTable> diff(List<EbdcTable> left, List<EbdcTable> right) {
        // Versions "1" and "2" and the current date serve only to make valid documents.
        return new EbdDiffTool().getMergedEbdTables(new EbdcDocument(new Date(), "1", left), new EbdcDocument(new Date(), "2", right));
    }

    @Test
    void tableHeadersDecideBeforeTheEntries() {
        // E_1 differs by its description and E_3 by its check identifier. E_2 stays SAME although
        // its role carries a suffix and its identifiers are swapped. E_4 stays SAME although only
        // the right one is an API table, which the result reports. X_1 is absent from the result.
        assertEquals("E_1=DIFFERENT E_2=SAME E_3=DIFFERENT E_4=SAME api", diff(
                List.of(table("E_1", "alt", "NB", false, STEPS), table("E_2", "d", "NB (Netzbetreiber)", false, STEPS, "11001", "11002"),
                        table("E_3", "d", "NB", false, STEPS, "11001"), table("E_4", "d", "NB", false, STEPS), table("X_1", "Codeliste", "NB", false, STEPS)),
                List.of(table("E_1", "neu", "NB", false, STEPS), table("E_2", "d", "NB", false, STEPS, "11002", "11001"),
                        table("E_3", "d", "NB", false, STEPS, "11002"), table("E_4", "d", "NB", true, STEPS), table("X_1", "Codeliste", "LF", false, STEPS)))
                .stream().map(t -> t.getTableName() + "=" + t.getStatus() + (t.isApi() ? " api" : "")).collect(Collectors.joining(" ")));
    }

    @Test
    void entriesAreAlignedByTheirStepText() {
        final MergedEbdTable merged = diff(
                List.of(table("E_1", "d", "NB", false, List.of(step("1", "A", "A01"), step("2", "B", "A02"), step("3", "C", "A03"), new EbdcText("T"), step("4", "P", null)))),
                List.of(table("E_1", "d", "NB", false, List.of(step("1", "A", "A09"), step("2", "X", "A02"), step("3", "B", "A02"), new EbdcText("T"),
                        step("4", "Q", null), step("5", "R", null))))).iterator().next();
        // A/A differs by its code A01 → A09, and X is inserted as NEW. B/B differs by its number 2
        // → 3 while both codes are A02. C is DELETED, the text T matches, P and Q are paired as
        // one DIFFERENT entry, and R is NEW.
        assertEquals("DIFFERENT: A/A=DIFFERENT -/X=NEW B/B=DIFFERENT C/-=DELETED T/T=SAME P/Q=DIFFERENT -/R=NEW", merged.getStatus() + ": "
                + merged.getMergedEbdTableEntries().stream().map(e -> text(e.getOldTableEntry()) + "/" + text(e.getNewTableEntry()) + "=" + e.getStatus())
                .collect(Collectors.joining(" ")));
    }

    private static String text(ViewEbdTableEntry entry) {
        // "-" marks the side an entry is absent from.
        return entry instanceof ViewEbdStep ? ((ViewEbdStep) entry).getSchritt() : entry instanceof ViewEbdText ? ((ViewEbdText) entry).getText() : "-";
    }
}
