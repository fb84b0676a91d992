/*
 * Runs the PID view inside the modules test app and checks its version combo, filtered lists and
 * use-case popup. The helper search types into the search field of a titled pane and fires Enter;
 * shown renders the view's business lists, use-case identifiers and not-found labels into one
 * string. The test then follows popup actions that switch to AHB or EBD or open the analyse view,
 * reading back the app's selection and the newly built components. Finally it changes the medium
 * in the app's chooser and reopens the view, expecting every list to come up empty.
 */
package com.pritario.bpo.jediview.view.pid;

import static com.pritario.bpo.jediview.view.ModulesTestApp.all;
import static com.pritario.bpo.jediview.view.ModulesTestApp.click;
import static com.pritario.bpo.jediview.view.ModulesTestApp.find;
import static com.pritario.bpo.jediview.view.ModulesTestApp.popup;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jediview.view.ModulesTestApp;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.json.jediview.model.pid.MergedPidDocument;
import com.pritario.bpo.json.jediview.model.pid.MergedUseCase;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

class PidComponentTest {

    /**
     * Text of the label shown in place of a list that has no entries; shown reports it as its own
     * item.
     */
    private static final String NONE = "Keine Einträge gefunden";

    @Test
    void pidViewShowsTheFilteredDocumentAndItsUseCasePopupJumpsToAhbEbdAndAnalyse() throws Throwable {
        ModulesTestApp.run(app -> {
            app.clickModule("modul.pid");
            final PidComponent pid = ModulesTestApp.last(PidComponent.class);
            // The version combo is told apart from other combos by its first item being a
            // MergedPidDocument.
            final JComboBox<?> versions = find(pid, JComboBox.class, c -> c.getItemAt(0) instanceof MergedPidDocument);
            assertEquals("1.1 of 2", ((MergedPidDocument) versions.getSelectedItem()).getBdewVersion() + " of " + versions.getItemCount());
            // Process, transaction and use-case identifiers as shown, listed in component order.
            assertEquals("[GPKE, Lieferbeginn, 11001 11002 11003 11004]", shown(pid));
            search(pid, "Anwendungsfall", "neu");
            assertEquals("[GPKE, Lieferbeginn, 11002]", shown(pid));
            search(pid, "Anwendungsfall", "");
            search(pid, "Transaktion", "xyz");
            // A transaction search with no match empties all three parts, each replaced by the
            // not-found label.
            assertEquals(List.of(NONE, NONE, NONE).toString(), shown(pid));
            // Each search is reset to an empty text so later checks see the full document.
            search(pid, "Transaktion", "");

            final UseCaseTable useCases = find(pid, UseCaseTable.class, t -> true);
            useCases.setRowSelectionInterval(1, 1);
            // keySet keeps the insertion order here, as the expected string shows, so the menu
            // order is part of the check.
            assertEquals("[zu AHB Vergleich (11002) wechseln, Analyseübersicht öffnen]", popup(useCases).keySet().toString());
            popup(useCases).get("zu AHB Vergleich (11002) wechseln").actionPerformed(null);
            assertEquals("AHB 11002", app.selection());
            popup(useCases).get("Analyseübersicht öffnen").actionPerformed(null);
            final AnalyseComponent analyse = ModulesTestApp.last(AnalyseComponent.class);
            // The analyse view's identifier combo is found as the one with five items.
            assertEquals("11002", ((CheckIdentifier) find(analyse, JComboBox.class, c -> c.getItemCount() == 5).getSelectedItem()).getIdentifier());
            // an open analyse view stays open
            popup(useCases).get("Analyseübersicht öffnen").actionPerformed(null);
            // Opening the analyse view a second time leaves the same view visible rather than
            // closing it.
            assertTrue(analyse.isVisible());

            // 11001 has no AHB changes for the loaded pair, so its items load the versions first
            useCases.setRowSelectionInterval(0, 0);
            // The labels are taken as they stand, including the double space before "zu EBD".
            assertEquals("[UTILMD laden und zu AHB (11001) wechseln, UTILMD laden und  zu EBD (E_0401) wechseln, UTILMD laden und Analyseübersicht öffnen]",
                    popup(useCases).keySet().toString());
            popup(useCases).get("UTILMD laden und  zu EBD (E_0401) wechseln").actionPerformed(null);
            assertEquals("EBD E_0401", app.selection());

            // the chooser's medium reaches the lists when the view is opened again
            find(app.chooser, JComboBox.class, c -> "Gas".equals(c.getItemAt(2))).setSelectedItem("Gas");
            app.clickModule("modul.pid");
            // The view is clicked twice; the chooser's Gas medium then leaves every list empty.
            app.clickModule("modul.pid");
            assertEquals(List.of(NONE, NONE, NONE).toString(), shown(pid));
        });
    }

    /** Types the text into the search field of the titled pane and presses Enter. */
    private static void search(PidComponent pid, String pane, String text) {
        // Finds the component whose TitledBorder carries the pane title, then the first text field
        // inside it.
        final JTextField field = find(find(pid, JComponent.class, c -> c.getBorder() instanceof TitledBorder
                && pane.equals(((TitledBorder) c.getBorder()).getTitle())), JTextField.class, f -> true);
        field.setText(text);
        // postActionEvent fires the field's action listeners as pressing Enter would.
        field.postActionEvent();
    }

    /** Processes, transactions and use-case identifiers as shown, or the not-found labels. */
    private static String shown(PidComponent pid) {
        // Business lists contribute their selected values, the use-case table its identifiers from
        // column 1, and a not-found label its text; all other components map to null and are
        // dropped.
        return all(pid).map(c -> c instanceof BusinessList ? String.join(" ", ((JList<String>) c).getSelectedValuesList())
                : c instanceof UseCaseTable ? IntStream.range(0, ((UseCaseTable) c).getRowCount())
                        .mapToObj(r -> ((MergedUseCase) ((UseCaseTable) c).getValueAt(r, 1)).getCheckIdentifier()).collect(Collectors.joining(" "))
                : c instanceof JLabel && NONE.equals(((JLabel) c).getText()) ? NONE : null)
                .filter(s -> s != null).collect(Collectors.toList()).toString();
    }
}
