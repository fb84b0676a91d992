/*
 * Each test enables copying on a component, selects rows, runs the action bound to
 * ClipboardAdapter.KS_COPY and reads the text back from the system clipboard. The tree case builds
 * a diff tree of the two TestMessages versions with a reflection tree model and a left-side
 * renderer; the table and list cases use small fixed data. Rows end with a newline, and table
 * cells are separated by tabs.
 */
package com.pritario.bpo.jedilib.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.model.TestMessages;
import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffStateProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.MigDiffTree;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.table.TableModel;

import lombok.RequiredArgsConstructor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ctrl+C as the MIG tree, the AHB tables and lists use it; needs a display for the clipboard. */
class ClipboardAdapterTest {

    @BeforeEach
    void display() {
        // Without a display the tests are skipped instead of failing.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @Test
    void treeCopiesRenderedRowsIndentedByLevel() throws Exception {
        DiffTreeIndex index = new DiffTreeIndex(TestMessages.left(), TestMessages.right());
        // The tree shows the merged message, so nodes of either version become rows.
        MigDiffTree tree = new MigDiffTree(new DiffModel(index.getMerged()));
        tree.setRootVisible(false);
        tree.setCellRenderer(new MigDiffTreeRenderer(index, MigDiffTreeRenderer.Site.Left, new DiffStateProvider() {
            public DiffState.State[] getStates() {
                return new DiffState.State[0];
            }

            public boolean contains(DiffState.State state) {
                return false;
            }
        }));
        tree.expandAll();
        // The merged tree has left's 13 nodes plus DTM, 2005 and MR, 16 in all. Hiding the root
        // leaves 15 rows.
        assertEquals(15, tree.getRowCount());
        tree.setSelectionInterval(5, 8);
        // Rows 5 to 8 are BGM, 1004 and the right-only DTM and 2005, which the left renderer shows
        // as blanks. Each row is indented by one tab per level below the top.
        assertEquals("BGM (1) Beginn der Nachricht R Wdh 1\n\t1004 Dokumentennummer R an..35\n \n\t \n", copy(tree));
    }

    @Test
    void tableCopiesTheSelectedBlockAndListTheSelectedRows() throws Exception {
        Table table = new Table(new SimpleTableModel<>(List.of(SimpleTableModelTest.Col.Identifier, SimpleTableModelTest.Col.Beschreibung_Text),
                List.of(new CheckIdentifier("55001", "Anmeldung"), new CheckIdentifier("55002", "Abmeldung"), new CheckIdentifier("55003", "Storno"))));
        ClipboardAdapter.enable(table);
        table.setRowSelectionInterval(0, 1);
        table.setColumnSelectionInterval(0, 1);
        // The selected 2x2 block is copied row by row.
        assertEquals("55001\tAnmeldung\n55002\tAbmeldung\n", copy(table));
        JList<String> list = new StringList();
        ClipboardAdapter.enable(list);
        list.setSelectionInterval(1, 2);
        // Only the selected items b and c are copied, one per line.
        assertEquals("b\nc\n", copy(list));
    }

    private static String copy(JComponent c) throws Exception {
        // Runs the action bound to the copy keystroke directly, without a key event.
        c.getActionForKeyStroke(ClipboardAdapter.KS_COPY).actionPerformed(new ActionEvent(c, 0, "Copy"));
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Like the model of MigDiffComponent: children by reflection, values of a simple as its children. */
    @RequiredArgsConstructor
    private static final class DiffModel extends AbstractReflectionTreeModel {
        private final Message message;

        public Object getRoot() {
            return message.getGroup();
        }

        /**
         * A simple element's children are its code values, so they appear as tree rows.
         */
        public List<?> getChildren(Simple simple) {
            return simple.getValues();
        }
    }

    /**
     * A JEdiTable that also has the type ClipboardAdapter.ClipboardTableAccess when passed to
     * enable.
     */
    private static final class Table extends JEdiTable implements ClipboardAdapter.ClipboardTableAccess {
        Table(TableModel model) {
            super(model);
        }
    }

    /**
     * A three-item list that also has the type ClipboardAdapter.ClipboardListAccess.
     */
    private static final class StringList extends JList<String> implements ClipboardAdapter.ClipboardListAccess {
        StringList() {
            super(new String[] {"a", "b", "c"});
        }
    }
}
