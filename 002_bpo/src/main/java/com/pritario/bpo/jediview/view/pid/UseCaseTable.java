/*
 * Shows merged use cases in an eight-column table and supports copying rows as text. The model
 * hands the whole use case to every cell, and UseCaseRenderer turns it into the column text. The
 * renderer, getTextAt and the selection getters all rely on UseCaseRenderer.getColumnValue for the
 * same column numbering. The table keeps the same list as its model and indexes it directly by
 * row.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Tools;
import com.pritario.bpo.json.jediview.model.pid.MergedUseCase;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class UseCaseTable extends JTable implements ClipboardAdapter.ClipboardTableAccess
{

    /**
     * The same list instance as the model's, so row indices from the table map straight onto it.
     */
    private final List<MergedUseCase> items;

    private static class TableModel extends AbstractTableModel implements JEdiViewResource
    {

        /**
         * Matches the columns 0 to 7 handled in getColumnName and in
         * UseCaseRenderer.getColumnValue.
         */
        public static final int COLUMN_COUNT = 8;

        private final List<MergedUseCase> items;

        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    return getString("pid.useCase.order");
                case 1:
                    return getString("pid.useCase.identifier");
                case 2:
                    return getString("pid.useCase.messageType");
                case 3:
                    // The header of column 3 depends only on the first row. If that row has an
                    // identifier, the column is titled description, otherwise api-webservice.
                    if (items != null && !items.isEmpty() && items.get(0) != null && items.get(0).getCheckIdentifier() != null)
                        return getString("pid.useCase.description");
                    else
                        return getString("pid.useCase.apiwebservice");
                case 4:
                    return getString("pid.useCase.action");
                case 5:
                    return getString("pid.useCase.sender");
                case 6:
                    return getString("pid.useCase.receiver");
                case 7:
                    return getString("pid.useCase.ebd");
            }
            return super.getColumnName(column);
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
            // Every column of a row returns the same use case object, and the renderer picks the
            // field to show.
            return items != null ? items.get(rowIndex) : null;
        }

        /**
         * Constructor
         * 
         * @param items list of usecases
         */
        public TableModel(List<MergedUseCase> items)
        {
            this.items = items;
        }

    }

    public UseCaseTable(List<MergedUseCase> items, List<String> markItemList)
    {
        super(new TableModel(items));
        this.items = items;

        // Sizes are given in column order and passed to Tools.setColumnSize.
        Tools.setColumnSize(getColumnModel().getColumn(0), 20);
        Tools.setColumnSize(getColumnModel().getColumn(1), 30);
        Tools.setColumnSize(getColumnModel().getColumn(2), 50);
        Tools.setColumnSize(getColumnModel().getColumn(3), 100);
        Tools.setColumnSize(getColumnModel().getColumn(4), 100);
        Tools.setColumnSize(getColumnModel().getColumn(5), 30);
        Tools.setColumnSize(getColumnModel().getColumn(6), 30);
        Tools.setColumnSize(getColumnModel().getColumn(7), 52);
     
        // Registered for Object so it covers every column, because the model keeps
        // AbstractTableModel's default column class of Object.
        setDefaultRenderer(Object.class, new UseCaseRenderer(markItemList));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        // Enables clipboard support; this table supplies its text through getTextAt from
        // ClipboardTableAccess.
        ClipboardAdapter.enable(this);
    }

    /**
     * Ignores columnIndex and returns the whole row: every non-null column value joined by single
     * spaces, so values null, "X" and "Y" give "X Y". Empty strings, such as missing senders, are
     * still joined and add a space. A negative row gives null, and a row with no values gives an
     * empty string.
     */
    @Override
    public String getTextAt(int rowIndex, int columnIndex)
    {
        StringBuilder text = null;
        if (rowIndex > -1)
        {
            MergedUseCase selectedItem = items.get(rowIndex);
            
			for (int i = 0; i < TableModel.COLUMN_COUNT; i++)
			{
				if (i == 0)
				{
					// Column 0 starts the text; a use case without an order contributes nothing.
					String value = UseCaseRenderer.getColumnValue(i, selectedItem);
					text = value != null ? new StringBuilder(value) : null;
				}
				else
				{
					String value = UseCaseRenderer.getColumnValue(i, selectedItem);
					if (value != null)
					{
						if (text == null)
							text = new StringBuilder(value);
						else
							text.append(" ").append(value);
					}
				}
			}
			return text != null ? text.toString() : "";
        }
        return null;
    }

    /**
     * @return identifier of the selected row or null
     */
    public String getSelectedPi()
    {
        int row = getSelectedRow();
        // getSelectedRow gives the first selected row, so with several rows selected only that one
        // counts; -1 means nothing is selected.
        if (row > -1)
            return UseCaseRenderer.getColumnValue(1, items.get(getSelectedRow()));
        else
            return null;
    }

    /**
     * @return ebds of the selected row or null
     */
    public String getSelectedEbds()
    {
        int row = getSelectedRow();
        // Returns the ebds joined by commas, or null when the use case has none.
        if (row > -1)
            return UseCaseRenderer.getColumnValue(7, items.get(getSelectedRow()));
        else
            return null;
    }
}
