/*
 * Opens the app on fixture data and checks the MIG diff tab: node states, visible rows, the
 * navigation and state filter buttons, search, and the double-click popup that offers a jump to
 * the EBD or AHB comparison for the selected code.
 */
package com.pritario.bpo.jediview.view;

import static com.pritario.bpo.jediview.view.StartTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.MigDiffComponent;
import com.pritario.bpo.jedilib.view.diff.MigDiffTree;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

class MigComponentTest {

    /**
     * Paths of the nodes checked: FTX new, DTM removed, element 0074 of UNT changed, and the RFF
     * in SG6.
     */
    private static final String ROOT = "[SG0__0]", FTX = ROOT + "[FTX__0]", DTM = ROOT + "[DTM__0]", UNT = ROOT + "[UNT__0][0074__0]", RFF = ROOT + "[SG6__0][RFF__0]";

    @Test
    void migTabShowsDiffTreeWithFiltersNavigationAndSearch() throws Exception {
        try (StartTestApp app = new StartTestApp(JvwFixture.writeAll())) {
            final MigDiffComponent<?> mig = find(app.contentPane, MigDiffComponent.class, c -> true);
            final DiffTreeIndex index = mig.getDiffTreeIndex();
            assertEquals(DiffState.State.NEW, index.get(index.getMerged().getNodeByPath(FTX)).getState());
            assertEquals(DiffState.State.REMOVED, index.get(index.getMerged().getNodeByPath(DTM)).getState());
            assertEquals(DiffState.State.CHANGED, index.get(index.getMerged().getNodeByPath(UNT)).getState());
            // The tree shows 24 rows at startup.
            assertEquals(24, find(mig, MigDiffTree.class, t -> true).getRowCount());

            // "|<<", ">>" and ">>|" step over marked nodes in tree order: FTX, then DTM, then UNT
            // as the last one.
            click(mig, "|<<");
            assertEquals(FTX, mig.getSelectedNode().getMigPath());
            click(mig, ">>");
            assertEquals(DTM, mig.getSelectedNode().getMigPath());
            click(mig, ">>|");
            assertEquals(UNT, mig.getSelectedNode().getMigPath());
            // Clicking the new and removed filter buttons leaves only changed nodes, and the first
            // of these is the RFF in SG6.
            click(mig, mig.getString("jedilib.diffcomponent.new"));
            click(mig, mig.getString("jedilib.diffcomponent.removed"));
            click(mig, "|<<");
            assertEquals(RFF, mig.getSelectedNode().getMigPath());

            final SearchComponent search = find(mig, SearchComponent.class, c -> true);
            // Searching "E_0404" selects the code node of that name under FTX.
            find(search, JTextField.class, f -> true).setText("E_0404");
            find(search, AbstractButton.class, b -> true).doClick();
            assertSame(index.getMerged().getNodeByPath(FTX + "[C107__0][1131__0][E_0404]"), mig.getSelectedNode());
            assertEquals("zu EBD Vergleich (E_0404) wechseln", popup(mig));
            mig.selectNode(index.getMerged().getNodeByPath(ROOT + "[SG6__0][RFF__0][C506__0][1154__1][11004]"));
            assertEquals("zu AHB Vergleich (11004) wechseln", popup(mig));
        }
    }

    /** Double-clicks the selected row of the left tree and returns the first popup entry. */
    private static String popup(MigDiffComponent<?> mig) {
        // Clicks 2 pixels inside the selected row's bounds with click count 2, so the event lands
        // on that row.
        final MigDiffTree tree = find(mig, MigDiffTree.class, t -> true);
        final Rectangle r = tree.getPathBounds(tree.getSelectionPath());
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        final JPopupMenu pop = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Clearing the selected path closes the popup, so the next call starts from no open menu.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return ((JMenuItem) pop.getComponent(0)).getText();
    }

    static void click(java.awt.Component root, String text) {
        // Compares trimmed button text, and buttons without text never match.
        find(root, AbstractButton.class, b -> text.equals(b.getText() == null ? null : b.getText().trim())).doClick();
    }
}
