/*
 * Checks the jump actions of the popup menus on the MIG diff tree, the check-identifier window and
 * the analyse tree: each item selects the named AHB identifier, EBD table or MIG node in the main
 * tabs. The whole app runs through ModulesTestApp.run on the event dispatch thread. Popups are
 * read by mocking JPopupMenu construction instead of showing them. After each jump, app.selection
 * reports the selected tab title and what is selected in it.
 */
package com.pritario.bpo.jediview.view;

import static com.pritario.bpo.jediview.view.ModulesTestApp.click;
import static com.pritario.bpo.jediview.view.ModulesTestApp.find;
import static com.pritario.bpo.jediview.view.ModulesTestApp.popup;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.diff.MigDiffTree;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.analyse.JAnalyseTree;

import java.util.stream.IntStream;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class MouseListenerTest {

    @Test
    void popupsOfMigTreeCheckIdentifierWindowAndAnalyseTreeSelectTheirTarget() throws Throwable {
        ModulesTestApp.run(app -> {
            // node() searches this merged message, which holds both the added EBD E_0404 and the
            // removed identifier 11003 of the fixture.
            final Message merged = app.model.getDiffTreeIndex(null, null).getMerged();
            final MigDiffTree mig = find(app.contentPane, MigDiffTree.class, t -> true);
            jump(mig, node(merged, "E_0404"), "zu EBD Vergleich (E_0404) wechseln");
            assertEquals("EBD E_0404", app.selection());
            jump(mig, node(merged, "11003"), "zu AHB Vergleich (11003) wechseln");
            assertEquals("AHB 11003", app.selection());

            // check identifiers using the MIG element 1154
            MouseListener.getMigComponent().selectNode(node(merged, "1154"));
            click(app.contentPane, "Prüfidentifikatoren zum Wert anzeigen");
            final JTable identifiers = find(ModulesTestApp.last(CheckIdentifierView.class), JTable.class, t -> true);
            // Row 3 of the identifier table is 11004, as the popup item read below names it.
            identifiers.setRowSelectionInterval(3, 3);
            popup(identifiers).get("zu AHB Vergleich (11004) wechseln").actionPerformed(null);
            assertEquals("AHB 11004", app.selection());

            app.clickModule("modul.analyse");
            final AnalyseComponent analyse = ModulesTestApp.last(AnalyseComponent.class);
            click(analyse, "Analysieren");
            click(analyse, "Alle aufklappen");
            final JAnalyseTree tree = find(analyse, JAnalyseTree.class, t -> true);
            // Each call changes the main selection, so every assertion checks the target of its
            // own jump.
            assertEquals("AHB 11002", analyseJump(app, tree, "SG6 Prüfidentifikator: Muss [1] U [2]", "zu AHB Vergleich (11002) wechseln"));
            assertEquals("EBD E_0403", analyseJump(app, tree, "E_0403 - Prüfung E_0403", "zu EBD Vergleich (E_0403) wechseln"));
            assertEquals("EBD E_0402", analyseJump(app, tree, "A02 - Termin unzulässig", "zu EBD Vergleich (E_0402) wechseln"));
            assertEquals("MIG 11004", analyseJump(app, tree, "11004 - Bestandsliste", "Zum MIG Vergleich wechseln"));
        });
    }

    /**
     * Returns the first node of the message with the id; orElseThrow fails the test with
     * NoSuchElementException when no node has it.
     */
    private static Node<?> node(Message merged, String id) {
        return merged.getAll().stream().filter(n -> id.equals(n.getId())).findFirst().orElseThrow();
    }

    private static void jump(MigDiffTree mig, Node<?> node, String item) {
        // The node is selected through the static MIG component, so the popup built by the double
        // click on the tree offers items for that node.
        MouseListener.getMigComponent().selectNode(node);
        popup(mig).get(item).actionPerformed(null);
    }

    /** Selects the first analyse row drawn with the label and runs the popup item. */
    private static String analyseJump(ModulesTestApp app, JAnalyseTree tree, String label, String item) {
        // Index of the first visible row drawn with the label; rows below the top level only exist
        // because the caller clicked Alle aufklappen before, otherwise orElseThrow fails.
        tree.setSelectionRow(IntStream.range(0, tree.getRowCount()).filter(r -> label.equals(tree.getTextAt(r))).findFirst().orElseThrow());
        popup(tree).get(item).actionPerformed(null);
        return app.selection();
    }
}
