/*
 * Shows a list of product properties in a two-column, single-selection table of code and
 * description, with every cell drawn by ProdukteigenschaftRenderer. The model returns the whole
 * row item for every column, and the renderer picks the field by column index.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ProdukteigenschaftTable extends JTable {
    public ProdukteigenschaftTable(List<?> items) {
        super(new TableModel(items));

        // The columns exist at this point because JTable builds them from the model's column
        // count, so both indices must stay below COLUMN_COUNT.
        Tools.setColumnSize(this.columnModel.getColumn(0), 100);
        Tools.setColumnSize(this.columnModel.getColumn(1), 150);

        // AbstractTableModel reports Object.class for every column, so this renderer draws all
        // cells.
        this.setDefaultRenderer(Object.class, new ProdukteigenschaftRenderer());
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        public static final int COLUMN_COUNT = 2;

        private final List<?> items;

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return this.getString("codecomponent.produkt.eigenschaft.code");

                case 1:
                    return this.getString("codecomponent.produkt.eigenschaft.bezeichnung");
            }

            return super.getColumnName(column);
        }

        @Override
        public int getRowCount() {
            // A null list shows as an empty table.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The columnIndex is ignored; the renderer picks the field itself.
            return this.items != null ? this.items.get(rowIndex) : null;
        }

        public TableModel(List<?> items) {
            this.items = items;
        }
    }
}
