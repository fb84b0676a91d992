/*
 * Shows a list of MergedArtikelnummer rows in a JTable with seventeen fixed columns. The private
 * TableModel supplies the header texts and hands the whole row object to every cell.
 * ArtikelnummernRenderer, registered for all cells, extracts the field for each column and
 * highlights changed rows. Column indexes therefore have to line up between getColumnName here and
 * getColumnValue in the renderer.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ArtikelnummerTable extends JTable {
    /**
     * The list is typed loosely, but its elements must be MergedArtikelnummer objects, because the
     * renderer casts each cell value to that type.
     */
    public ArtikelnummerTable(List<?> mergedArtikelnummer) {
        super(new TableModel(mergedArtikelnummer));

        // One size per column for all 17 columns. Columns 0 and 3 get the most room, column 2 and
        // column 16 get moderate room, and the flag columns the least; asking for a column index
        // of 17 or above would throw.
        Tools.setColumnSize(columnModel.getColumn(0), 150);
        Tools.setColumnSize(columnModel.getColumn(1), 10);
        Tools.setColumnSize(columnModel.getColumn(2), 100);
        Tools.setColumnSize(columnModel.getColumn(3), 150);
        Tools.setColumnSize(columnModel.getColumn(4), 10);
        Tools.setColumnSize(columnModel.getColumn(5), 10);
        Tools.setColumnSize(columnModel.getColumn(6), 10);
        Tools.setColumnSize(columnModel.getColumn(7), 10);
        Tools.setColumnSize(columnModel.getColumn(8), 10);
        Tools.setColumnSize(columnModel.getColumn(9), 10);
        Tools.setColumnSize(columnModel.getColumn(10), 10);
        Tools.setColumnSize(columnModel.getColumn(11), 10);
        Tools.setColumnSize(columnModel.getColumn(12), 10);
        Tools.setColumnSize(columnModel.getColumn(13), 10);
        Tools.setColumnSize(columnModel.getColumn(14), 10);
        Tools.setColumnSize(columnModel.getColumn(15), 10);
        Tools.setColumnSize(columnModel.getColumn(16), 70);

        // Registered for Object.class, which AbstractTableModel returns for every column, so this
        // renderer draws every cell.
        this.setDefaultRenderer(Object.class, new ArtikelnummernRenderer());
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource {
        /**
         * Must match the number of header cases below and the column cases handled by the
         * renderer.
         */
        public static final int COLUMN_COUNT = 17;
        private final List<?> items;

        @Override
        public String getColumnName(final int column) {
            // Header texts in display order; their resource keys are also reused as labels in the
            // renderer's change tooltip.
            switch (column) {
                case 0:
                    return getString("codecomponent.artikelnummer.artikel");
                case 1:
                    return getString("codecomponent.artikelnummer.artikelnummer");
                case 2:
                    return getString("codecomponent.artikelnummer.bdewArtikelnummer");
                case 3:
                    return getString("codecomponent.artikelnummer.hinweis");
                case 4:
                    return getString("codecomponent.artikelnummer.gpkeA");
                case 5:
                    return getString("codecomponent.artikelnummer.geliA");
                case 6:
                    return getString("codecomponent.artikelnummer.gpkeB");
                case 7:
                    return getString("codecomponent.artikelnummer.geliB");
                case 8:
                    return getString("codecomponent.artikelnummer.mabis");
                case 9:
                    return getString("codecomponent.artikelnummer.wimC");
                case 10:
                    return getString("codecomponent.artikelnummer.wimH");
                case 11:
                    return getString("codecomponent.artikelnummer.mmm");
                case 12:
                    return getString("codecomponent.artikelnummer.kapazitaet");
                case 13:
                    return getString("codecomponent.artikelnummer.geraeteuebernahme");
                case 14:
                    return getString("codecomponent.artikelnummer.auslaufend");
                case 15:
                    return getString("codecomponent.artikelnummer.mengeEnergetisch");
                case 16:
                    return getString("codecomponent.artikelnummer.mengeZeitlich");
                default:
                    return super.getColumnName(column);
            }
        }

        @Override
        public int getRowCount() {
            // A null list is shown as an empty table instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // Every column of a row yields the same element; column selection happens in the
            // renderer.
            return items != null ? items.get(rowIndex) : null;
        }

        public TableModel(final List<?> items) {
            super();

            this.items = items;
        }
    }
}
