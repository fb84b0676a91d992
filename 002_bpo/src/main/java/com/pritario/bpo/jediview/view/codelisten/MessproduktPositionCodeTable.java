/*
 * Builds a single-selection JTable with five sized columns over a list of Messprodukt position
 * code rows and renders every cell with MessproduktPositionCodeRenderer. The private model returns
 * the whole row object for each column, and the renderer picks the field by column index. The
 * header order in getColumnName and the renderer's column mapping therefore have to stay aligned.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Table displaying the mess products position code
 * 
 */
public class MessproduktPositionCodeTable extends JTable {

    /**
     * @param data The lists of the mess products code position
     */
    public MessproduktPositionCodeTable(List<?> data) {
        // The model creates the column model, so getColumn(0) to getColumn(4) only work while
        // COLUMN_COUNT is at least 5.
        super(new TableModel(data));
        Tools.setColumnSize(getColumnModel().getColumn(0), 200);
        Tools.setColumnSize(getColumnModel().getColumn(1), 200);
        Tools.setColumnSize(getColumnModel().getColumn(2), 50);
        Tools.setColumnSize(getColumnModel().getColumn(3), 20);
        Tools.setColumnSize(getColumnModel().getColumn(4), 20);
        // AbstractTableModel reports Object.class for every column, so this one default renderer
        // covers all cells.
        setDefaultRenderer(Object.class, new MessproduktPositionCodeRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Table Model
     *
     */
    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        /**
         * Number of column of the table
         */
        public static final int COLUMN_COUNT = 5;

        /**
         * List of the mmProduktPositionscode
         */
        private final List<?> items;

        /**
         * Keeps the caller's list as given; a null list yields an empty table.
         */
        public TableModel(List<?> items) {
            this.items = items;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public int getRowCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return getString("codecomponent.messproduktpositionscode.code");
            case 1:
                return getString("codecomponent.messproduktpositionscode.bezeichnung");
            case 2:
                return getString("codecomponent.messproduktpositionscode.kapitel");
            case 3:
                return getString("codecomponent.messproduktpositionscode.groesse");
            case 4:
                return getString("codecomponent.messproduktpositionscode.einheit");
            default:
                // Indexes beyond the five known columns fall back to AbstractTableModel's letter
                // names.
                return super.getColumnName(col);
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Ignores col and returns the row object itself; row must lie within the list.
            return items != null ? items.get(row) : null;
        }

    }
}
