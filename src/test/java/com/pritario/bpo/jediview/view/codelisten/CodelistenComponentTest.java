/*
 * Checks the code-list module in the full app: the document list with its show-all toggle, and
 * every list of each of the five documents with its rows and diff marks. It also covers the
 * unchanged and text filters, the CSV export of the shown rows, and that clearing a structure's
 * main-table selection keeps its detail table. Tables are flattened through their own prepared
 * renderers into column-0 text with a mark for the row colour. The file chooser is mocked so the
 * export writes into a temporary directory.
 */
package com.pritario.bpo.jediview.view.codelisten;

import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_GREEN;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_RED;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_YELLOW;
import static com.pritario.bpo.jediview.view.ModulesTestApp.all;
import static com.pritario.bpo.jediview.view.ModulesTestApp.click;
import static com.pritario.bpo.jediview.view.ModulesTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.view.ModulesTestApp;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

class CodelistenComponentTest {

    private static final Map<Color, String> MARK = Map.of(COLOR_GREEN, "+", COLOR_RED, "-", COLOR_YELLOW, "~");

    @Test
    void codeListViewShowsEveryKindWithItsChangesAndWritesTheShownRowsAsCsv(@TempDir Path dir) throws Throwable {
        ModulesTestApp.run(app -> {
            app.clickModule("modul.codelist");
            final CodelistenComponent view = ModulesTestApp.last(CodelistenComponent.class);
            // Showing all documents gives 10 entries; the second click returns to 5, and the
            // selected document stays the same.
            click(view, "Alle Dokumente anzeigen");
            assertEquals("10 Codeliste der Artikelnummern und Artikel-ID 1.1", documents(view));
            click(view, "Alle Dokumente anzeigen");
            assertEquals("5 Codeliste der Artikelnummern und Artikel-ID 1.1", documents(view));

            final StringBuilder shown = new StringBuilder();
            // One line per list: its name, then the rows of every shown table.
            eachList(view, lists -> shown.append(lists.getSelectedValue()).append(':').append(rows(view)).append('\n'));
            // Artikelids reads 1 unchanged, 2 changed, 3 removed, 4 added; only Produktcodes and
            // Lokationsbuendel add a detail table after " |".
            assertEquals("Artikelids: 1 ~2 -3 +4\nArtikelnummern: Bezeichnung 1 ~Bezeichnung neu +Bezeichnung 4 -Bezeichnung 3\n"
                    + "Konfigurationsprodukte: 1 ~2 +4 -3\nMessprodukte: 1 ~2 -3 +4\nMessproduktpositionscodes: 1 ~2 -3 +4\nProduktcodes: 1 ~2 +4 -3 | P1\n"
                    + "Lokationsbuendel: 1 ~2 +4 -3 | 1\nVerwendungszweck: 1 ~2 +4 -3\nZeitreihentypen: 1 ~2 +4 -3\n", shown.toString());

            find(view, CodelistenDocumentList.class, l -> true).setSelectedIndex(3);
            click(view, "Unverändert");
            // With unchanged rows hidden, row 1 drops while the changed, added and removed rows
            // stay.
            assertEquals(" ~2 +4 -3", rows(view));
            final JTextField filter = find(view, JTextField.class, f -> true);
            // Upper-case NEU still keeps code 2, whose description is Bezeichnung neu;
            // postActionEvent fires the field's action as the Enter key does.
            filter.setText("NEU");
            filter.postActionEvent();
            assertEquals(" ~2", rows(view));

            final File csv = dir.resolve("codes.csv").toFile();
            // Each chooser built during the export approves and returns the target file; the mock
            // ends before the file is read.
            try (MockedConstruction<JFileChooser> chooser = mockConstruction(JFileChooser.class, (m, c) -> {
                when(m.showSaveDialog(any())).thenReturn(JFileChooser.APPROVE_OPTION);
                when(m.getSelectedFile()).thenReturn(csv);
            })) {
                click(view, "CSV-Export");
            }
            // Only the shown row is written, after a header; carriage returns are removed so the
            // check holds for either line separator.
            assertEquals("Code;Beschreibung\n2;Bezeichnung neu\n", Files.readString(csv.toPath()).replace("\r", ""));
        });
    }

    @Test
    void deselectingTheRowOfAStructureKeepsItsDetailTable() throws Throwable {
        ModulesTestApp.run(app -> {
            app.clickModule("modul.codelist");
            final CodelistenComponent view = ModulesTestApp.last(CodelistenComponent.class);
            final StringBuilder shown = new StringBuilder();
            eachList(view, lists -> {
                // Only a list with a detail table produces a " |" in the flattened rows.
                if (rows(view).contains("|")) {
                    // a ctrl-click on the selected row of the left table
                    find(view, JTable.class, t -> true).clearSelection();
                    shown.append(lists.getSelectedValue()).append(':').append(rows(view)).append('\n');
                }
            });
            // Both detail tables still appear after the main selection is cleared.
            assertEquals("Produktcodes: 1 ~2 +4 -3 | P1\nLokationsbuendel: 1 ~2 +4 -3 | 1\n", shown.toString());
        });
    }

    /** Selects each list of each of the five documents in turn and hands it to the action. */
    private static void eachList(CodelistenComponent view, Consumer<CodelistenList> action) {
        // The list component is looked up again on each pass, and its size is read after the
        // document is chosen, so each document's own lists are walked.
        for (int d = 0; d < 5; d++) {
            find(view, CodelistenDocumentList.class, l -> true).setSelectedIndex(d);
            for (int k = 0; k < find(view, CodelistenList.class, l -> true).getModel().getSize(); k++) {
                final CodelistenList lists = find(view, CodelistenList.class, l -> true);
                lists.setSelectedIndex(k);
                action.accept(lists);
            }
        }
    }

    private static String documents(CodelistenComponent view) {
        final CodelistenDocumentList list = find(view, CodelistenDocumentList.class, l -> true);
        // Entry count, then the name of the selected document.
        return list.getModel().getSize() + " " + CodelistenDocumentList.getDocumentListName(list.getSelectedValue());
    }

    /** Column 0 of each shown table, marked by the row colour; detail tables after "|". */
    private static String rows(CodelistenComponent view) {
        // Tables in component order; prepareRenderer applies the table's row styling so the
        // background carries the diff colour. Each row becomes a space, a mark and the text, e.g.
        // " 1 ~2 -3 +4", and tables are joined by " |".
        return all(view).filter(JTable.class::isInstance).map(JTable.class::cast).map(t -> IntStream.range(0, t.getRowCount()).mapToObj(r -> {
            final var c = t.prepareRenderer(t.getCellRenderer(r, 0), r, 0);
            return " " + MARK.getOrDefault(c.getBackground(), "") + ViewUtil.getText(c);
        }).collect(Collectors.joining())).collect(Collectors.joining(" |"));
    }
}
