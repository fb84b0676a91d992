/*
 * A two-column, single-selection table of location structures whose model hands each row object to
 * both columns, leaving the field choice to LokationsStrukturRenderer. A null list gives zero
 * rows.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class LokationsStrukturTable extends JTable
{
    public LokationsStrukturTable(List<?> items)
    {
        super(new TableModel(items));

        // Both columns come from COLUMN_COUNT in the superclass constructor. The narrow 50-pixel
        // column holds the code and the 200-pixel column the Bezeichnung.
        Tools.setColumnSize(columnModel.getColumn(0), 50);
        Tools.setColumnSize(columnModel.getColumn(1), 200);

        // Registered for Object.class, so it covers both columns, because getColumnClass is left
        // at AbstractTableModel's Object default.
        setDefaultRenderer(Object.class, new LokationsStrukturRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private static class TableModel extends AbstractTableModel implements JEdiViewResource
    {
        /**
         * Has to match the two header cases below and the two cases in
         * LokationsStrukturRenderer.getColumnValue.
         */
        public static final int COLUMN_COUNT = 2;

        private final List<?> items;

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0: return getString("codecomponent.lokation.struktur.code");
                case 1: return getString("codecomponent.lokation.struktur.bezeichnung");

                default: return super.getColumnName(column);
            }
        }

        @Override
        public int getRowCount()
        {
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
            // columnIndex is ignored, so both cells of a row receive the same list element.
            return items != null ? items.get(rowIndex) : null;
        }

        public TableModel(List<?> items)
        {
            this.items = items;
        }
    }
}
