/*
 * Builds a single-selection JTable of eleven sized columns over a list of MergedMessprodukt rows
 * and draws every cell with MessproduktRenderer. The nested model exposes each list element as the
 * value of every column, leaving the choice of field to the renderer. It also supplies the
 * headers, looked up by resource key through getString. The column count, the header order and the
 * renderer's column mapping must change together.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessprodukt;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Table displaying the messproducts
 *
 */
public class MessproduktTable extends JTable {

    /**
     * @param data the list of the messprodukt
     */
    public MessproduktTable(List<MergedMessprodukt> data) {
        // The column model comes from the table model, so getColumn(0) to getColumn(10) work only
        // while COLUMN_COUNT is 11 or more. The Bezeichnung column gets the widest size, 430.
        super(new TableModel(data));
        Tools.setColumnSize(getColumnModel().getColumn(0), 120);
        Tools.setColumnSize(getColumnModel().getColumn(1), 430);
        Tools.setColumnSize(getColumnModel().getColumn(2), 80);
        Tools.setColumnSize(getColumnModel().getColumn(3), 50);
        Tools.setColumnSize(getColumnModel().getColumn(4), 50);
        Tools.setColumnSize(getColumnModel().getColumn(5), 50);
        Tools.setColumnSize(getColumnModel().getColumn(6), 50);
        Tools.setColumnSize(getColumnModel().getColumn(7), 50);
        Tools.setColumnSize(getColumnModel().getColumn(8), 50);
        Tools.setColumnSize(getColumnModel().getColumn(9), 50);
        Tools.setColumnSize(getColumnModel().getColumn(10), 50);
        // Registered for Object.class, the column class AbstractTableModel reports by default, so
        // it applies to all eleven columns.
        setDefaultRenderer(Object.class, new MessproduktRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * TableModel
     *
     */
    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        /**
         * The count of the column displayed in the table
         */
        public static final int COLUMN_COUNT = 11;

        /**
         * The caller's list, stored as passed in; null is treated as no rows.
         */
        private final List<?> items;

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
                return getString("codecomponent.messprodukt.code");
            case 1:
                return getString("codecomponent.messprodukt.bezeichnung");
            case 2:
                return getString("codecomponent.messprodukt.kapitel");
            case 3:
                return getString("codecomponent.messprodukt.fluss");
            case 4:
                return getString("codecomponent.messprodukt.uebermittlungsweg");
            case 5:
                return getString("codecomponent.messprodukt.uebermittlungsintervall");
            case 6:
                return getString("codecomponent.messprodukt.ausloeser");
            case 7:
                return getString("codecomponent.messprodukt.frist");
            case 8:
                return getString("codecomponent.messprodukt.konfigurationsprioritaet");
            case 9:
                return getString("codecomponent.messprodukt.bestellbareMarktrolle");
            case 10:
                return getString("codecomponent.messprodukt.nutzbarAb");
            default:
                // Indexes 11 and up fall back to AbstractTableModel's spreadsheet-style letter
                // names.
                return super.getColumnName(col);
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Returns the row object for any col; MessproduktRenderer casts it to
            // MergedMessprodukt and selects the field.
            return items != null ? items.get(row) : null;
        }

    }
}
