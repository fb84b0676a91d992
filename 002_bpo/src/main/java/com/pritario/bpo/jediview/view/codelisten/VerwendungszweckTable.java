/*
 * Shows purpose entries in a nine-column, single-selection table drawn by
 * VerwendungszweckRenderer. The column names here and the renderer's getColumnValue use the same
 * index order: code, description, three flags, explanation, three more flags. Moving a column in
 * one place needs the same change in the other, in the renderer's alignment checks and in the
 * widths set below. Each cell value is the whole row item.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class VerwendungszweckTable extends JTable {
    public VerwendungszweckTable(List<?> items) {
        super(new TableModel(items));

        // Flag columns are given 10 and the two text columns, description and explanation, are
        // given 400.
        Tools.setColumnSize(this.columnModel.getColumn(0), 10);
        Tools.setColumnSize(this.columnModel.getColumn(1), 400);
        Tools.setColumnSize(this.columnModel.getColumn(2), 10);
        Tools.setColumnSize(this.columnModel.getColumn(3), 10);
        Tools.setColumnSize(this.columnModel.getColumn(4), 10);
        Tools.setColumnSize(this.columnModel.getColumn(5), 400);
        Tools.setColumnSize(this.columnModel.getColumn(6), 10);
        Tools.setColumnSize(this.columnModel.getColumn(7), 10);
        Tools.setColumnSize(this.columnModel.getColumn(8), 10);

        // getColumnClass is Object.class for all columns, so this renderer covers each one.
        this.setDefaultRenderer(Object.class, new VerwendungszweckRenderer());
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        public static final int COLUMN_COUNT = 9;

        private final List<?> items;

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return this.getString("codecomponent.verwendungszweck.code");

                case 1:
                    return this.getString("codecomponent.verwendungszweck.bezeichnung");

                case 2:
                    return this.getString("codecomponent.verwendungszweck.malo");

                case 3:
                    return this.getString("codecomponent.verwendungszweck.tranche");

                case 4:
                    return this.getString("codecomponent.verwendungszweck.nelo");

                case 5:
                    return this.getString("codecomponent.verwendungszweck.erlaeuterung");

                case 6:
                    return this.getString("codecomponent.verwendungszweck.nb");

                case 7:
                    return this.getString("codecomponent.verwendungszweck.lf");

                case 8:
                    return this.getString("codecomponent.verwendungszweck.uenb");
            }

            // Only reached for indices 9 and up, where AbstractTableModel gives spreadsheet-style
            // letters.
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
            // Returns the row item whatever the columnIndex; the renderer extracts the field.
            return this.items != null ? this.items.get(rowIndex) : null;
        }

        public TableModel(List<?> items) {
            this.items = items;
        }
    }
}
