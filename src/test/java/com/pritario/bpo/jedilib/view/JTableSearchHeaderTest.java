/*
 * Tests JTableSearchHeader on a table of three check identifiers. Search texts restored from JSON,
 * keyed by column name, filter the rows. A comparator set on the sorter stays in place across an
 * update. The field panel keeps one field per column plus one filler. Two ViewUtil helpers are
 * checked along the way.
 */
package com.pritario.bpo.jedilib.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pritario.bpo.jedilib.model.CheckIdentifier;

import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

class JTableSearchHeaderTest {

    private final JTable table = new JTable(new SimpleTableModel<>(List.<SimpleTableModel.SimpleColumn>of(SimpleTableModelTest.Col.Identifier, SimpleTableModelTest.Col.Beschreibung_Text),
            List.of(new CheckIdentifier("55001", "Anmeldung"), new CheckIdentifier("55002", "Abmeldung"), new CheckIdentifier("55003", "Anmeldung Storno"))));
    private final JTableSearchHeader header = new JTableSearchHeader(table, new DefaultBoundedRangeModel());

    @Test
    void searchTextsFilterTheRowsByTheShownCellText() {
        // The pattern keeps only 55003, the one row with anmeld followed later by storno.
        header.restore("{\"Beschreibung Text\":\"anmeld*storno\"}");
        assertEquals(1, table.getRowCount());
        assertEquals("55003", table.getValueAt(0, 0));
        // Patterns on several columns must all match: 55002 is the only row without anmeld, and
        // every id contains 5500.
        header.restore("{\"Beschreibung Text\":\"!anmeld\",\"Identifier\":\"5500\"}");
        assertEquals(1, table.getRowCount());
        assertEquals("55002", table.getValueAt(0, 0));
        // A lone ! filters nothing, so all three rows come back.
        header.restore("{\"Beschreibung Text\":\"!\"}");
        assertEquals(3, table.getRowCount());
    }

    /** Both read private Swing fields by reflection (needs --add-opens java.desktop/javax.swing). */
    @Test
    void comparatorsSurviveAStructureChangeAndRendererBackgroundSeesTheUi() {
        // The comparator set on column 1 must be the same object after beginUpdate and endUpdate.
        Comparator<Object> byLength = Comparator.comparing(o -> o.toString().length());
        ((TableRowSorter<?>) table.getRowSorter()).setComparator(1, byLength);
        header.beginUpdate();
        header.endUpdate();
        assertSame(byLength, ((TableRowSorter<?>) table.getRowSorter()).getComparator(1));
        // For a plain JLabel the helper returns null.
        assertNull(ViewUtil.getUnselectedTableCellRendererBackground(new JLabel()));
        // getText joins the texts of the child labels without their HTML tags, so A and B give AB.
        assertEquals("AB", ViewUtil.getText(new JPanel() {{ add(new JLabel("<html><b>A</b></html>")); add(new JLabel("B")); }}));
    }

    @Test
    void rebuildsWithUnchangedColumnsKeepOneFieldPerColumnAndOneFiller() {
        // The header's first child is a scroll pane whose view holds the search fields.
        JPanel fields = (JPanel) ((JScrollPane) header.getComponent(0)).getViewport().getView();
        table.getColumnModel().setColumnMargin(2);
        table.getColumnModel().setColumnMargin(3);
        // After two margin changes, the two columns still have two fields and one filler.
        assertEquals(3, fields.getComponentCount());
    }
}
