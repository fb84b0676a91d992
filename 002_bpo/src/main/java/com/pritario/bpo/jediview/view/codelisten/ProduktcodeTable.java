/*
 * Builds a single-selection JTable of seven sized columns over a list of Produktcode rows and
 * draws every cell with ProduktcodeRenderer. The nested model returns the whole row object for
 * every column and otherwise only supplies the column count, the row count and headers looked up
 * via getString. The renderer's column mapping must therefore follow the same header order.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Table displaying the products code
 * 
 */
public class ProduktcodeTable extends JTable {

    /**
     * @param data The lists of the product codes
     */
    public ProduktcodeTable(List<?> data) {
        // getColumn(0) to getColumn(6) rely on the model declaring COLUMN_COUNT columns, 7 here.
        super(new TableModel(data));
        Tools.setColumnSize(getColumnModel().getColumn(0), 120);
        Tools.setColumnSize(getColumnModel().getColumn(1), 250);
        Tools.setColumnSize(getColumnModel().getColumn(2), 300);
        Tools.setColumnSize(getColumnModel().getColumn(3), 100);
        Tools.setColumnSize(getColumnModel().getColumn(4), 100);
        Tools.setColumnSize(getColumnModel().getColumn(5), 100);
        Tools.setColumnSize(getColumnModel().getColumn(6), 100);
        // Every column reports Object.class from AbstractTableModel, so this renderer draws every
        // cell.
        setDefaultRenderer(Object.class, new ProduktcodeRenderer());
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
        public static final int COLUMN_COUNT = 7;

        /**
         * List of the product codes
         */
        private final List<?> items;

        /**
         * Keeps the caller's list; null gives an empty table.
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
                return getString("codecomponent.produkt.code.code");
            case 1:
                return getString("codecomponent.produkt.code.bezeichnung");
            case 2:
                return getString("codecomponent.produkt.code.kapitel");
            case 3:
                return getString("codecomponent.produkt.code.wertedetail");
            case 4:
                return getString("codecomponent.produkt.code.ebene");
            case 5:
                return getString("codecomponent.produkt.code.bestellbarePi");
            case 6:
                return getString("codecomponent.produkt.code.erlaeuterung");
            default:
                // Indexes beyond 6 get AbstractTableModel's default letter names.
                return super.getColumnName(col);
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            // col is ignored, because ProduktcodeRenderer reads the field for each column from the
            // returned row object.
            return items != null ? items.get(row) : null;
        }

    }
}
