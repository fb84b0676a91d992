/*
 * Shows time-series types in a four-column, single-selection table drawn by ZeitreihenRenderer.
 * The model hands each cell the whole row item, and the renderer picks code, comment, category or
 * type list by column index. The header order here must therefore match the renderer's switch.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ZeitreihenTable extends JTable {
    public ZeitreihenTable(List<?> items) {
        super(new TableModel(items));

        // The comment column is given 800, far more than the code, category and type-list columns.
        Tools.setColumnSize(this.columnModel.getColumn(0), 50);
        Tools.setColumnSize(this.columnModel.getColumn(1), 800);
        Tools.setColumnSize(this.columnModel.getColumn(2), 75);
        Tools.setColumnSize(this.columnModel.getColumn(3), 75);

        // AbstractTableModel reports Object.class for every column, so this renderer draws all
        // four.
        this.setDefaultRenderer(Object.class, new ZeitreihenRenderer());
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        public static final int COLUMN_COUNT = 4;

        private final List<?> items;

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return this.getString("codecomponent.zeitreihen.code");

                case 1:
                    return this.getString("codecomponent.zeitreihen.comment");

                case 2:
                    return this.getString("codecomponent.zeitreihen.kategorie");

                case 3:
                    return this.getString("codecomponent.zeitreihen.mabis");
            }

            // Only reached for indices 4 and up, where AbstractTableModel gives spreadsheet-style
            // letters.
            return super.getColumnName(column);
        }

        @Override
        public int getRowCount() {
            // A null list gives zero rows.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The columnIndex is not used; the renderer extracts the field from the row item.
            return this.items != null ? this.items.get(rowIndex) : null;
        }

        public TableModel(List<?> items) {
            this.items = items;
        }
    }
}
