/*
 * Checks the window that lists the check identifiers using a MIG node. First the window is opened
 * from the MIG toolbar in the full app and follows the tree selection. Then it is opened directly
 * through CheckIdentifierView.toggle with a mocked MouseListener, to see which node the jump to
 * the AHB is asked for.
 */
package com.pritario.bpo.jediview.view;

import static com.pritario.bpo.jediview.view.StartTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.diff.MigDiffComponent;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Color;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CheckIdentifierViewTest {

    @Test
    void toolbarButtonListsIdentifiersOfSelectedNodeColouredByStatus() throws Exception {
        try (StartTestApp app = new StartTestApp(JvwFixture.writeAll())) {
            final MigDiffComponent<?> mig = find(app.contentPane, MigDiffComponent.class, c -> true);
            // The RFF in SG6 is selected before opening, so the window starts with that node's
            // identifiers.
            mig.selectNode(mig.getDiffTreeIndex().getMerged().getNodeByPath("[SG0__0][SG6__0][RFF__0]"));
            // The button is found by its action's short description matching the tooltip resource,
            // not by a visible text.
            final AbstractButton toggle = find(mig, AbstractButton.class,
                    b -> app.contentPane.getString("checkidentifierview.button.tooltip").equals(b.getAction().getValue(Action.SHORT_DESCRIPTION)));
            toggle.doClick();
            // The window is picked from all open frames as the showing CheckIdentifierView.
            final Frame view = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof CheckIdentifierView && f.isShowing()).findFirst().orElseThrow();
            JTable table = find(view, JTable.class, t -> true);
            // Rows run same, changed, removed, new, as read from the first column.
            assertEquals(List.of(JvwFixture.PI_SAME, JvwFixture.PI_CHANGED, JvwFixture.PI_REMOVED, JvwFixture.PI_NEW),
                    List.of(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0), table.getValueAt(3, 0)));
            // Unchanged and changed identifiers stay white. Removed ones take the tree's red and
            // new ones its green.
            assertEquals(List.of(Color.WHITE, Color.WHITE, MigDiffTreeRenderer.COLOR_RED, MigDiffTreeRenderer.COLOR_GREEN),
                    List.of(bg(table, 0), bg(table, 1), bg(table, 2), bg(table, 3)));

            // the window follows the MIG selection: the removed DTM segment is used by no identifier
            mig.selectNode(mig.getDiffTreeIndex().getMerged().getNodeByPath("[SG0__0][DTM__0]"));
            // The table is looked up again after the new selection. The removed DTM yields zero
            // rows.
            assertEquals(0, find(view, JTable.class, t -> true).getRowCount());
            // The same button closes the window it opened.
            toggle.doClick();
            assertFalse(view.isShowing());
        }
    }

    @Test
    void jumpToAhbUsesTheNodeTheWindowFollowed() throws Exception {
        final Message m = JvwFixture.config(true).getMessage();
        final Node<?> first = m.getNodeByPath("[SG0__0][UNH__0]"), next = m.getNodeByPath("[SG0__0][UNT__0]");
        final MouseListener mouse = mock(MouseListener.class);
        // The window is opened for UNH, with a lookup that always gives an empty map.
        CheckIdentifierView.toggle(nodes -> Map.of(), mouse, first, "");
        try {
            // itemSelected receives UNT first and UNH second, and the adapter must be requested
            // for UNT.
            StartTestApp.last(CheckIdentifierView.class).itemSelected(next, first);
            verify(mouse).getCheckIdentifierViewAdapter(next);
        } finally {
            // Closing on the event thread in finally removes the window even when the verify
            // fails, so later tests do not find it.
            SwingUtilities.invokeAndWait(CheckIdentifierView::close);
        }
    }

    /**
     * The cell is rendered through prepareRenderer, so the colour is the one the table would paint
     * for that row.
     */
    private static Color bg(JTable table, int row) {
        return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getBackground();
    }
}
