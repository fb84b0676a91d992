/*
 * Shows a list of MergedArtikelid rows in a single-selection JTable with eight fixed columns. The
 * private TableModel supplies the header texts and returns the whole row object for every cell,
 * and ArtikelidRenderer pulls the field for each column out of that object. Because of this,
 * column order must agree across getColumnName, the width settings and the renderer.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelid;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ArtikelidTable extends JTable {
    public ArtikelidTable(List<MergedArtikelid> mergedArtikelid) {
        super(new TableModel(mergedArtikelid));

        // Sets the size of each of the eight columns through Tools.setColumnSize. Column 1 gets
        // the most room and the flag columns 3 to 7 the least.
        Tools.setColumnSize(columnModel.getColumn(0), 100);
        Tools.setColumnSize(columnModel.getColumn(1), 800);
        Tools.setColumnSize(columnModel.getColumn(2), 25);
        Tools.setColumnSize(columnModel.getColumn(3), 20);
        Tools.setColumnSize(columnModel.getColumn(4), 20);
        Tools.setColumnSize(columnModel.getColumn(5), 20);
        Tools.setColumnSize(columnModel.getColumn(6), 20);
        Tools.setColumnSize(columnModel.getColumn(7), 20);

        // AbstractTableModel reports Object.class as the class of every column, so this one
        // registration makes ArtikelidRenderer draw all cells.
        this.setDefaultRenderer(Object.class, new ArtikelidRenderer());
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Read-only model: a null list gives zero rows, and every column of a row returns the same
     * element.
     */
    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        public static final int COLUMN_COUNT = 8;
        private final List<?> items;

        @Override
        public String getColumnName(final int column) {
            switch (column) {
            case 0:
                return getString("codecomponent.artikelid.artikelid");
            case 1:
                return getString("codecomponent.artikelid.bezeichnung");
            case 2:
                return getString("codecomponent.artikelid.einheit");
            case 3:
                return getString("codecomponent.artikelid.utilmd");
            case 4:
                return getString("codecomponent.artikelid.pricat");
            case 5:
                return getString("codecomponent.artikelid.invoic");
            case 6:
                return getString("codecomponent.artikelid.universalbestellprozess");
            case 7:
                return getString("codecomponent.artikelid.abrechnungMessstelle");
            default:
                return super.getColumnName(column);
            }
        }

        @Override
        public int getRowCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // The cell value is the whole row element whatever the column index; the renderer
            // chooses which field to display.
            return items != null ? items.get(rowIndex) : null;
        }

        public TableModel(final List<?> items) {
            super();

            this.items = items;
        }
    }
}
