/*
 * An eight-column, single-selection table of location objects. Its model hands the same row object
 * to every column, and LokationObjektRenderer picks the field to show by column index. A null list
 * gives an empty table.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class LokationsObjektTable extends JTable
{
    public LokationsObjektTable(List<?> items)
    {
        // The superclass constructor builds the columns from COLUMN_COUNT (8), so indexes 0 to 7
        // exist here, and each is set to 100 pixels.
        super(new TableModel(items));

        Tools.setColumnSize(columnModel.getColumn(0), 100);
        Tools.setColumnSize(columnModel.getColumn(1), 100);
        Tools.setColumnSize(columnModel.getColumn(2), 100);
        Tools.setColumnSize(columnModel.getColumn(3), 100);
        Tools.setColumnSize(columnModel.getColumn(4), 100);
        Tools.setColumnSize(columnModel.getColumn(5), 100);
        Tools.setColumnSize(columnModel.getColumn(6), 100);
        Tools.setColumnSize(columnModel.getColumn(7), 100);

        // Registered for Object.class, so this renderer covers all eight columns, because
        // getColumnClass is not overridden and AbstractTableModel reports Object for every column.
        setDefaultRenderer(Object.class, new LokationObjektRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource
    {
        /**
         * Has to match the eight header cases below and the eight cases in
         * LokationObjektRenderer.getColumnValue.
         */
        public static final int COLUMN_COUNT = 8;

        private final List<?> items;

        /**
         * The header order matches the renderer's column mapping. An index outside 0 to 7 falls
         * back to AbstractTableModel's spreadsheet-style letter names.
         */
        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0: return getString("codecomponent.lokation.objekt.code");
                case 1: return getString("codecomponent.lokation.objekt.objekt");
                case 2: return getString("codecomponent.lokation.objekt.richtung");
                case 3: return getString("codecomponent.lokation.objekt.ebene");
                case 4: return getString("codecomponent.lokation.objekt.flexibilitaet");
                case 5: return getString("codecomponent.lokation.objekt.anzahl");
                case 6: return getString("codecomponent.lokation.objekt.referenzMelo");
                case 7: return getString("codecomponent.lokation.objekt.referenzNelo");

                default: return super.getColumnName(column);
            }
        }

        @Override
        public int getRowCount()
        {
            // A null list is treated as zero rows, so the table can be built before any data is
            // available.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getColumnCount()
        {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // columnIndex is ignored, so every cell in a row receives the whole list element.
            return items != null ? items.get(rowIndex) : null;
        }

        public TableModel(List<?> items)
        {
            this.items = items;
        }
    }

}
