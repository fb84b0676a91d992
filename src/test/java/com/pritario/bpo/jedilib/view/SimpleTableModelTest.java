/*
 * Tests SimpleTableModel, which fills each cell by calling the getter that a column names on that
 * row's object. The Col enum declares its columns the way the views do. Its ROW_NUMBER column
 * shows a row number instead of calling a getter.
 */
package com.pritario.bpo.jedilib.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pritario.bpo.jedilib.model.CheckIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.jupiter.api.Test;

class SimpleTableModelTest {

    /** Columns declared the way the views declare theirs. */
    enum Col implements SimpleTableModel.SimpleColumn {
        Nr(SimpleTableModel.SimpleColumn.ROW_NUMBER, Integer.class), Identifier("getIdentifier", String.class),
        /**
         * Missing names a getter that CheckIdentifier lacks; its cells read as null.
         */
        Beschreibung_Text("getDescription", String.class), Missing("getNothing", String.class);

        private final String method;
        private final Class<?> clazz;

        Col(String method, Class<?> clazz) {
            this.method = method;
            this.clazz = clazz;
        }

        public int getSize() {
            return 50;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public String getMethod() {
            return method;
        }
    }

    @Test
    void cellsComeFromTheNamedGettersAndRefreshOnChange() {
        List<CheckIdentifier> data = new ArrayList<>(List.of(new CheckIdentifier("55001", "Anmeldung")));
        SimpleTableModel<CheckIdentifier> model = new SimpleTableModel<>(List.of(Col.values()), data);
        // The column name is the enum name with the underscore turned into a space.
        assertEquals("Beschreibung Text", model.getColumnName(2));
        // Row numbers count from 1.
        assertEquals(List.of(1, "55001", "Anmeldung"), List.of(model.getValueAt(0, 0), model.getValueAt(0, 1), model.getValueAt(0, 2)));
        assertNull(model.getValueAt(0, 3));
        data.set(0, new CheckIdentifier("55002", "Abmeldung"));
        // Replacing the row in the list does not show yet; the new value appears only after
        // fireTableDataChanged.
        assertEquals("55001", model.getValueAt(0, 1));
        model.fireTableDataChanged();
        assertEquals("55002", model.getValueAt(0, 1));
    }

    @Test
    void rowNumbersSortAsNumbers() {
        List<CheckIdentifier> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            data.add(new CheckIdentifier("5500" + i, "x"));
        }
        JTable table = new JTable(new SimpleTableModel<>(List.of(Col.values()), data));
        table.setAutoCreateRowSorter(true);
        // Sorting the number column descending puts row number 10, with 55009, first. A text sort
        // would put 9 before 10, so this proves the sort is numeric.
        table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
        assertEquals(10, table.getValueAt(0, 0));
        assertEquals("55009", table.getValueAt(0, 1));
    }
}
