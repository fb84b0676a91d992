/*
 * Drives the EBD and API-EBD tabs of the shared test application through their Swing components
 * and checks what they render, select and export. The static helpers turn lists and tables into
 * strings by running each cell through its real renderer, so every assertion compares what a user
 * would see, including change marks. Each test first selects its tab in the shared pane, then
 * usually splits its work over two edt blocks: the first picks a table in the right EbdList, and
 * the second reads the RowSpanTables that this selection filled. export stubs the save dialog so
 * that the CSV and zip files land in a temporary folder.
 */
package com.pritario.bpo.jediview.view.ebd;

import static com.pritario.bpo.jediview.view.AhbEbdTestApp.all;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.button;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.combo;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.edt;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.mark;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.popup;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jedilib.model.EbdcTable;
import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.view.AhbEbdTestApp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocument;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdDocument;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EbdComponentTest {

    @BeforeAll
    static void start() throws Exception {
        // The application, its fixture data and the EBD and API tabs are built once and shared by
        // every test in the class, so a test that changes shared state, such as the medium choice
        // or the "Nur Änderungen" toggle, has to restore it.
        AhbEbdTestApp.start();
    }

    /**
     * Each listed table with the marks of its left and right row, e.g. "E_0402 ~/~".
     */
    static String tables(Component tab) {
        // Row count comes from the first list only, and index i is rendered in every list, so all
        // lists are expected to hold the same tables in the same order; with no lists, get(0)
        // throws.
        final List<EbdList> lists = all(tab, EbdList.class);
        // Rendering with isSelected and cellHasFocus both false keeps the current selection from
        // changing the mark. In the expected "E_0403 -/", the left row has a mark and the right
        // row has none.
        return IntStream.range(0, lists.get(0).getModel().getSize()).mapToObj(i -> lists.get(0).getModel().getElementAt(i).getTableName() + " "
                + lists.stream().map(l -> mark(l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false)))
                .collect(Collectors.joining("/"))).collect(Collectors.joining(", "));
    }

    static String cell(JTable t, int row, int col) {
        // The value is rendered with the table's own renderer, so the result is the visible text
        // followed by its mark. For example, "A02~" is the text A02 with a change mark.
        final Component c = t.getCellRenderer(row, col).getTableCellRendererComponent(t, t.getValueAt(row, col), false, false, row, col);
        return ViewUtil.getText(c) + mark(c);
    }

    static String selected(JTable t) {
        // JTable reports -1 when nothing is selected, so an empty selection reads "-1,-1".
        return t.getSelectedRow() + "," + t.getSelectedColumn();
    }

    @Test
    void ebdTabComparesTablesStepByStep() throws Exception {
        final Component tab = AhbEbdTestApp.ebd.getComponent();
        edt(() -> {
            AhbEbdTestApp.PANE.setSelectedComponent(tab);
            assertEquals("E_0401 /, E_0402 ~/~, E_0403 -/, E_0404 /+", tables(tab));
            // EBD tables are shown for Strom only
            combo(AhbEbdTestApp.chooser, "Strom").setSelectedItem("Gas");
            // Changing the combo alone does not refresh the tab; loadData applies the medium, and
            // "Alle" restores the four tables for the rest of the test.
            AhbEbdTestApp.ebd.loadData();
            assertEquals("", tables(tab));
            combo(AhbEbdTestApp.chooser, "Strom").setSelectedItem("Alle");
            AhbEbdTestApp.ebd.loadData();
            // Index 1 is E_0402, the table marked as changed on both sides.
            all(tab, EbdList.class).get(1).setSelectedIndex(1);
        });
        edt(() -> {
            final List<RowSpanTable> t = all(tab, RowSpanTable.class);
            // step 2 (rows 2 and 3): only its Nein code changed
            assertEquals("2 Ist der Termin zulässig? A02~ Ablehnung", cell(t.get(0), 3, 0) + " " + cell(t.get(0), 3, 1) + " " + cell(t.get(0), 3, 3) + " " + cell(t.get(0), 3, 4));
            // On the right, the same cell holds A03 with a change mark, and row 5 holds a Hinweis
            // line in column 1.
            assertEquals("A03~ Hinweis: Fristen beachten", cell(t.get(1), 3, 3) + " " + cell(t.get(1), 5, 1));

            button(tab, "Erste Änderung").doClick();
            // The first change is the code cell at row 3, column 3, of the right table, not a cell
            // of the left one.
            assertEquals("3,3", selected(t.get(1)));
            // The change list is found as the only JList that is not an EbdList; findFirst().get()
            // fails the test if it is missing.
            final JList<?> changes = all(tab, JList.class).stream().filter(l -> !(l instanceof EbdList)).findFirst().get();
            // Each entry marks only the differing character with a yellow background, so A02
            // against A03 highlights just the 2 and the 3.
            assertEquals("<html>A0<font bgcolor=#FFFFA0>2</font></html> <html>A0<font bgcolor=#FFFFA0>3</font></html>",
                    changes.getModel().getElementAt(0) + " " + changes.getModel().getElementAt(1));

            final SearchComponent search = all(tab, SearchComponent.class).get(0);
            all(search, JTextField.class).get(0).setText("fristen");
            all(search, AbstractButton.class).get(0).doClick();
            // The lower-case query finds "Fristen beachten" at row 4, column 1, of the left table,
            // so the search ignores case.
            assertEquals("4,1", selected(t.get(0)));

            // "→ 2" in the Ergebnis of step 1 offers the jump to step 2
            t.get(0).changeSelection(0, 2, false, false);
            // The popup is built for the current selection, which is why the Ergebnis cell of step
            // 1 is selected just before the popup is read.
            final JMenuItem jump = (JMenuItem) popup(t.get(0)).getComponent(0);
            // Opening the popup registers a menu path; clearing it closes the menu so it does not
            // linger over later steps.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            assertEquals("zu Prüfschritt 2 wechseln", jump.getText());
            jump.doClick();
            // The jump moves the selection to row 3, column 0, one of the two rows of step 2.
            assertEquals("3,0", selected(t.get(0)));

            button(tab, "Nur Änderungen").doClick();
            // The right table is looked up again after the toggle rather than reusing t.
            final JTable changed = all(tab, RowSpanTable.class).get(1);
            // With only changes shown, step 2 keeps its two rows, and row 1 carries A03 with its
            // mark.
            assertEquals("2 rows: 2 Ist der Termin zulässig? A03~", changed.getRowCount() + " rows: " + cell(changed, 1, 0) + " " + cell(changed, 1, 1) + " " + cell(changed, 1, 3));
            // The second click turns the filter off again so the shared tab is left showing all
            // rows.
            button(tab, "Nur Änderungen").doClick();
        });
    }

    @Test
    void apiEbdTabComparesTheTwoChosenDocuments() throws Exception {
        final Component tab = AhbEbdTestApp.api.getComponent();
        edt(() -> {
            AhbEbdTestApp.PANE.setSelectedComponent(tab);
            final EbdVersionChooser chooser = all(tab, EbdVersionChooser.class).get(0);
            // Items 0 and 1 of the left combo are the two fixture documents, taken as older and
            // newer in that order.
            final ApiEbdDocument older = chooser.getLeftCmbModel().getElementAt(0), newer = chooser.getLeftCmbModel().getElementAt(1);
            // chosen the wrong way round: showing puts the older document left
            chooser.getLeftCmbModel().setSelectedItem(newer);
            chooser.getRightCmbModel().setSelectedItem(older);
            // what the button runs; its enabled state follows the choice on a timer thread
            chooser.repaintButton.getActionListeners()[0].actionPerformed(null);
            // After the action the keys come back swapped, showing that the chooser orders the
            // pair by age whatever the user picked.
            assertEquals(older.getKey() + " " + newer.getKey(), chooser.getLeftKey() + " " + chooser.getRightKey());
            assertEquals("E_0401 /, E_0402 ~/~, E_0403 -/, E_0404 /+", tables(tab));
            // Index 3 is E_0404, present only on the right.
            all(tab, EbdList.class).get(1).setSelectedIndex(3);
        });
        edt(() -> {
            final List<RowSpanTable> t = all(tab, RowSpanTable.class);
            // The left cell of the new table renders empty with no mark, while the right row shows
            // step 1 and its question, both marked as new.
            assertEquals(" | 1+ Ist der Zählpunkt bekannt?+", cell(t.get(0), 1, 0) + " | " + cell(t.get(1), 1, 0) + " " + cell(t.get(1), 1, 1));
        });
    }

    @Test
    void apiListNamesCheckIdentifiersWithoutConfiguration() {
        // The single table carries one check identifier, JvwFixture.PI_SAME, and role NB; no
        // application or configuration is started for this test.
        final EbdcTable table = new EbdcTable("E_0501", "Prüfung", List.of(JvwFixture.PI_SAME), "NB", true, null, null, List.of());
        final ViewEbdDocument document = new ViewEbdDocument(new Date(), "4.0", List.of(table), false, false);
        @SuppressWarnings("unchecked")
        final DiffedFilter<MergedEbdTable> all = mock(DiffedFilter.class);
        // A mocked filter that accepts every table, so the list holds the one table regardless of
        // filter logic.
        when(all.test(any())).thenReturn(true);
        // Comparing the document with itself is enough here, because only the right list's tooltip
        // is checked.
        final EbdList list = new ApiEbdListDiffComponent(new ApiEbdDiffIndex(document, document).getEbdDiffIndex(), all, t -> {}).getRightEbdList();
        final JComponent row = (JComponent) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
        // The tooltip ends with the identifier under a bold heading, so it is taken from the
        // document itself; the message shows the full tooltip if the check fails.
        assertTrue(row.getToolTipText().endsWith("<b>Prüfidentifikator</b><br>11001</html>"), row.getToolTipText());
    }

    @Test
    void csvExportWritesTheSelectedTables(@TempDir File dir) throws Exception {
        final Component tab = AhbEbdTestApp.ebd.getComponent();
        edt(() -> {
            AhbEbdTestApp.PANE.setSelectedComponent(tab);
            final EbdList right = all(tab, EbdList.class).get(1);
            right.setSelectedIndex(1);
            // Index 1 is E_0402. The file is passed without an extension, and the test then reads
            // E_0402.csv, so the export adds ".csv".
            export(right, "einfacher CSV Export", new File(dir, "E_0402"));
            // Selecting all four tables makes the JIRA export write a zip, read below as alle.zip.
            right.setSelectionInterval(0, 3);
            export(right, "JIRA optimierte CSV Export", new File(dir, "alle"));
        });
        // readAllLines drops the line separators, so the expected text is joined with "\n" on any
        // platform. Step 2 appears twice, as ÄNDERUNG ALT and ÄNDERUNG NEU.
        assertEquals(String.join("\n", ";;E_0402-Prüfung E_0402", "", "prüfende Rolle;NB", "Prüfidentifikatoren;;11001", "", "Änderungen", "- in Prüfschritt;;2", "",
                "Status;Nr;Prüfschritt;Ergebnis;Code;Cluster;Beschreibung;Hinweis", ";1;Ist der Zählpunkt bekannt?;→ 2;;;;",
                "ÄNDERUNG ALT;2;Ist der Termin zulässig?;Zustimmung;;;;", "ÄNDERUNG NEU;2;Ist der Termin zulässig?;Zustimmung;;;;", ";;Hinweis: Fristen beachten;;;;;"),
                String.join("\n", Files.readAllLines(new File(dir, "E_0402.csv").toPath())));
        // the removed table E_0403 has no new version to export; the zip entries use the platform charset
        try (ZipFile zip = new ZipFile(new File(dir, "alle.zip"))) {
            // Entry names are sorted before comparing, so the order in which the export writes
            // them does not matter.
            assertEquals("[E_0401-Prüfung E_0401.csv, E_0402-Prüfung E_0402.csv, E_0404-Prüfung E_0404.csv]",
                    zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()).toString());
            // Entry bytes are decoded with the default charset and platform line breaks are turned
            // into "\n". The doubled backslashes in the Java literal stand for the two-backslash
            // line breaks of the JIRA markup.
            assertEquals("Zusammenfassung;Beschreibung\nE_0402-Prüfung E_0402;{panel:title=E_0402 - Prüfung E_0402}prüfende Rolle: NB\\\\"
                    + "Prüfidentifikatoren: 11001\\\\Änderungen in Prüfschritt: 2{panel} \\\\{panel:title=E_0402} *1 - Ist der Zählpunkt bekannt?* \\\\- → 2\\\\ "
                    + "{color:#B4B400} ÄNDERUNG {color} *2 - Ist der Termin zulässig?* \\\\- Zustimmung\\\\  *Hinweis: Fristen beachten* \\\\{panel}",
                    new String(zip.getInputStream(zip.getEntry("E_0402-Prüfung E_0402.csv")).readAllBytes()).replace(System.lineSeparator(), "\n"));
        }
    }

    /**
     * Runs the popup item on the list; the save dialog, never shown, returns the given file.
     */
    static void export(EbdList list, String item, File file) {
        // A one-element array lets the mock's answers share a mutable file. getSelectedFile
        // returns the given file until any setSelectedFile call replaces it.
        final File[] selected = {file};
        // Every JFileChooser constructed inside the try block is a mock; the construction mocking
        // ends when the block closes.
        try (var dialog = mockConstruction(JFileChooser.class, (fc, c) -> {
            // Reporting approval without showing a dialog lets the export proceed on a headless or
            // unattended run.
            when(fc.showSaveDialog(any())).thenReturn(JFileChooser.APPROVE_OPTION);
            when(fc.getSelectedFile()).thenAnswer(i -> selected[0]);
            doAnswer(i -> selected[0] = i.getArgument(0)).when(fc).setSelectedFile(any());
        })) {
            final JPopupMenu menu = popup(list);
            // Closes the menu that popup opened, so the clicked item does not leave a stray popup
            // behind.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // The item is matched by its exact text; get() fails the test if no item has that
            // label.
            all(menu, JMenuItem.class).stream().filter(m -> item.equals(m.getText())).findFirst().get().doClick();
        }
    }
}
