/*
 * Opens the analyse module in the full app and checks the tree that Analysieren builds. It first
 * shows every change between the fixture versions in MIG, AHB and EBD. The result is then narrowed
 * by the filter panel: change kinds, one check identifier, the role and the sector buttons. Rows
 * are flattened to text by the tree's own renderer, indented by depth and prefixed with a mark for
 * their background colour. The test ends by opening the info window.
 */
package com.pritario.bpo.jediview.view.analyse;

import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_GREEN;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_RED;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_YELLOW;
import static com.pritario.bpo.jediview.view.ModulesTestApp.click;
import static com.pritario.bpo.jediview.view.ModulesTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jediview.view.ModulesTestApp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Color;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class AnalyseComponentTest {

    /**
     * Green, red and yellow backgrounds of the MIG renderer become +, - and ~; any other
     * background gets no mark.
     */
    private static final Map<Color, String> MARK = Map.of(COLOR_GREEN, "+", COLOR_RED, "-", COLOR_YELLOW, "~");
    /**
     * Rows shared by the narrowed results: the changed RFF segment of group 6 with its changed
     * repetition.
     */
    private static final String RFF = "\tSegment (1)\n\t\t~SG6 Prüfidentifikator: RFF Prüfidentifikator\n\t\t\t~Wiederholung: 2\n";
    private static final String RULE = "AHB (1)\n\tRegel (1)\n\t\t11002 - Abmeldung (1)\n\t\t\t~SG6 Prüfidentifikator: Muss [1] U [2]\n";

    @Test
    void analyseButtonBuildsTheChangesOfTheLoadedPairAsTheFilterPanelChooses() throws Throwable {
        ModulesTestApp.run(app -> {
            app.clickModule("modul.analyse");
            final AnalyseComponent frame = ModulesTestApp.last(AnalyseComponent.class);
            final JAnalyseTree tree = find(frame, JAnalyseTree.class, t -> true);
            // Each analysis needs both clicks: the tree is rebuilt collapsed, and only expanded
            // rows are counted by rows().
            final Supplier<String> analyse = () -> {
                click(frame, "Analysieren");
                click(frame, "Alle aufklappen");
                return rows(tree);
            };
            assertTrue(frame.isVisible());
            // The counts add up: MIG 3 = 1 segment + 2 codes, AHB 3 = 2 identifiers + 1 rule, EBD
            // 5 = 2 tables + 2 codes + 1 step.
            assertEquals("MIG (3)\n" + RFF + "\tCodes (2)\n\t\tSG6 Prüfidentifikator: RFF Prüfidentifikator (2)\n\t\t\t-11003 - Kündigung\n\t\t\t+11004 - Bestandsliste\n"
                    + "AHB (3)\n\tPrüfidentifikatoren (2)\n\t\t-11003 - Kündigung\n\t\t+11004 - Bestandsliste\n\tRegel (1)\n\t\t11002 - Abmeldung (1)\n\t\t\t~SG6 Prüfidentifikator: Muss [1] U [2]\n"
                    + "EBD (5)\n\tEBDs (2)\n\t\t-E_0403 - Prüfung E_0403\n\t\t+E_0404 - Prüfung E_0404\n\tE_0402 - Prüfung E_0402 (3)\n\t\tCodes (2)\n\t\t\t+A03 - Termin unzulässig\n"
                    + "\t\t\t-A02 - Termin unzulässig\n\t\tPrüfschritt (1)\n\t\t\t~2: Ist der Termin zulässig?\n", analyse.get());
            click(frame, "Alle zuklappen");
            // Collapsed, only the three top rows below the root remain.
            assertEquals("MIG (3)\nAHB (3)\nEBD (5)\n", rows(tree));

            click(frame, "Neu");
            click(frame, "Entfernt");
            // The identifier combo is the one with five items; index 2 holds the changed
            // identifier 11002.
            final JComboBox<CheckIdentifier> identifiers = find(frame, JComboBox.class, c -> c.getItemCount() == 5);
            identifiers.setSelectedIndex(2);
            assertEquals(JvwFixture.PI_CHANGED, ((CheckIdentifier) identifiers.getSelectedItem()).getIdentifier());
            // After clicking Neu and Entfernt and choosing 11002, only changed (~) rows remain,
            // and no EBD change is left.
            assertEquals("MIG (1)\n" + RFF + RULE + "EBD (0)\n", analyse.get());
            // The button labelled with the empty-set sign empties the result; clicking NB brings
            // the previous result back, and Strom empties it again.
            click(frame, "\u2205");
            assertEquals("Keine Änderungen\n", analyse.get());
            click(frame, "NB");
            assertEquals("MIG (1)\n" + RFF + RULE + "EBD (0)\n", analyse.get());
            click(frame, "Strom");
            assertEquals("Keine Änderungen\n", analyse.get());

            click(frame, "Info zur Analyse");
            final AnalyseInfoFrame info = ModulesTestApp.last(AnalyseInfoFrame.class);
            assertTrue(info.isVisible() && find(info, JEditorPane.class, p -> true).getText().contains("Die Analyse vergleicht"));
        });
    }

    /** Rows below the root, indented by depth, marked by the renderer's colour. */
    private static String rows(JAnalyseTree tree) {
        // Starts at row 1 to skip the root; the path count minus 2 gives the root's children no
        // tab.
        return IntStream.range(1, tree.getRowCount()).mapToObj(i -> {
            // Rendered unselected and unfocused, so the background is the diff colour and not the
            // selection colour.
            final JLabel c = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false);
            return "\t".repeat(tree.getPathForRow(i).getPathCount() - 2) + MARK.getOrDefault(c.getBackground(), "") + c.getText() + "\n";
        }).collect(Collectors.joining());
    }
}
