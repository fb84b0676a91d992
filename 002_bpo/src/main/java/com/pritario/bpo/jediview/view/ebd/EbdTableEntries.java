/*
 * Shows the entries of one merged EBD table in a row-spanning table with seven columns, two table
 * rows per entry. The model returns the whole entry for every cell of both rows, and the renderer
 * built for the given Site decides what each cell shows. EbdRowMapping merges the first two
 * columns over both rows of an entry. select and getSelection translate between model rows and an
 * EntriesTableSelection of entry, column and Ja flag, so a selection can be moved between tables.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.jediview.view.common.Tools;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class EbdTableEntries extends JPanel {

    private final JScrollPane scrollPane;
	private final RowSpanTable entriesTable;

    public EbdTableEntries(EntriesTableModel entriesTableModel, Site site) {
        super(new GridLayout(1,1));
		// The row mapping makes columns 0 and 1 span both rows of an entry.
		entriesTable = new RowSpanTable(new EbdRowMapping(), entriesTableModel);
		scrollPane = new JScrollPane(entriesTable);
        add(scrollPane);
		entriesTable.setDefaultRenderer(Object.class, new EbdTableEntryRenderer(site));
		entriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		entriesTable.setCellSelectionEnabled(true);
		entriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		entriesTable.setShowHorizontalLines(true);
		entriesTable.setShowVerticalLines(true);

		JTableHeader tableHeader = entriesTable.getTableHeader();
		tableHeader.setDefaultRenderer(new SimpleTableModel.ToolTipHeaderRenderer(tableHeader.getDefaultRenderer()));
		tableHeader.setReorderingAllowed(false);

		// Widths for the seven model columns; auto-resize is off, so these sizes hold and the pane
		// scrolls horizontally.
		TableColumnModel columnModel = entriesTable.getColumnModel();
		Tools.setColumnSize(columnModel.getColumn(0), 35);
		Tools.setColumnSize(columnModel.getColumn(1), 200);
		Tools.setColumnSize(columnModel.getColumn(2), 75);
		Tools.setColumnSize(columnModel.getColumn(3), 40);
		Tools.setColumnSize(columnModel.getColumn(4), 90);
		Tools.setColumnSize(columnModel.getColumn(5), 300);
		Tools.setColumnSize(columnModel.getColumn(6), 300);
	}

	/**
	 * The scroll-bar model accessors let a caller share one model between panes so they scroll
	 * together.
	 */
	public BoundedRangeModel getVerticalScrollBarModel() {
		return scrollPane.getVerticalScrollBar().getModel();
	}

	public void setVerticalScrollBarModel(BoundedRangeModel verticalScrollBarModel) {
		scrollPane.getVerticalScrollBar().setModel(verticalScrollBarModel);
	}

    public BoundedRangeModel getHorizontalScrollBarModel() {
        return scrollPane.getHorizontalScrollBar().getModel();
    }

    public void setHorizontalScrollBarModel(BoundedRangeModel horizontalScrollBarModel) {
        scrollPane.getHorizontalScrollBar().setModel(horizontalScrollBarModel);
    }

	public void setVerticalScrollBarPolicy(int verticalScrollBarPolicy) {
		scrollPane.setVerticalScrollBarPolicy(verticalScrollBarPolicy);
	}

	public JTable getTable() {
		return entriesTable;
	}

	/**
	 * getRow gives the odd second row of the entry. For a Ja selection in column 2 or later it
	 * steps back to the even first row. Example: entry index 1, Ja, column 4 selects row 2; not Ja
	 * selects row 3.
	 */
	public void select(EntriesTableSelection selection) {
		if( selection != null ) {
			int row = ((EntriesTableModel)entriesTable.getModel()).getRow(selection.getMergedEbdTableEntry());
			if( row >= 0 ) {
				if( selection.isJaRow() && selection.getColumn() >= 2 ) {
				    // Für die Spalten ab Result eines JA-Eintrags muss auf die erste Zeile des Eintrags verwiesen werden.
					row--;
				}
				entriesTable.changeSelection(entriesTable.convertRowIndexToView(row), entriesTable.convertColumnIndexToView(selection.getColumn()), false, false);
			}
		}
	}

	/**
	 * A null result means nothing is selected or the row maps to no entry.
	 */
	public EntriesTableSelection getSelection() {
		int tableRow = entriesTable.getSelectedRow();
		if( tableRow < 0 ) return null;
		int modelRow = entriesTable.convertRowIndexToModel(tableRow);
		int modelColumn = entriesTable.convertColumnIndexToModel(entriesTable.getSelectedColumn());
		// Even rows are Ja rows; columns 0 and 1 span both rows and always count as Ja. Example:
		// model row 3, column 4 gives entry 1, not Ja; row 3, column 0 gives Ja.
		boolean isJa = modelRow % 2 == 0 || modelColumn < 2;
		MergedEbdTableEntry entry = ((EntriesTableModel)entriesTable.getModel()).getEntry(modelRow);
		return entry == null ? null : new EntriesTableSelection(entry, modelColumn, isJa); 
	}

	/**
	 * Columns 0 and 1 span two rows; the others are one row each.
	 */
	private static class EbdRowMapping implements RowSpanTable.RowMapping {

        @Override
        public int span(int row, int column) {
            return column < 2 ? 2 : 1;
        }

        @Override
        public int visibleRow(int row, int column) {
            // Spanned cells are represented by the odd row of their pair. Example: rows 0 and 1
            // map to 1, rows 2 and 3 to 3; columns 2 and later keep their own row.
            return column < 2 ? row / 2 * 2 + 1 : row;
        }
    }

    public static class EntriesTableModel extends AbstractTableModel implements JEdiViewResource{

    	public static final int COLUMN_COUNT = 7;
    	
		private final MergedEbdTable mergedEbdTable;

        public EntriesTableModel(MergedEbdTable mergedEbdTable) {
    		this.mergedEbdTable = mergedEbdTable;
    	}

        @Override
        public int getRowCount() {
            // Two rows per entry; with no table the model is empty.
            return mergedEbdTable != null ? mergedEbdTable.getMergedEbdTableEntries().size() * 2 : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows 2i and 2i+1 both return entry i for every column.
            return mergedEbdTable != null ? mergedEbdTable.getMergedEbdTableEntries().get(rowIndex / 2) : null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return getString("ebdcomponent.ebdtable.header.nr");

                case 1:
                    return getString("ebdcomponent.ebdtable.header.step");

                case 2:
                    return getString("ebdcomponent.ebdtable.header.result");

                case 3:
                    return getString("ebdcomponent.ebdtable.header.code");

                case 4:
                    return getString("ebdcomponent.ebdtable.header.cluster");

                case 5:
                    return getString("ebdcomponent.ebdtable.header.description");

                case 6:
                    return getString("ebdcomponent.ebdtable.header.hint");

                default:
                    return super.getColumnName(column);
            }
        }

        /**
         * Matches by equals and returns the pair's second row, i*2+1, or -1 if the entry is
         * absent.
         */
        public int getRow(MergedEbdTableEntry mergedEbdTableEntry) {
        	final List<MergedEbdTableEntry> entries = mergedEbdTable.getMergedEbdTableEntries();
			for( int i = 0; i < entries.size(); i++ ) {
				if( entries.get(i).equals(mergedEbdTableEntry) ) return i * 2 + 1;
			}
			return -1;
		}
    	
    	/**
    	 * Maps a row to its entry index by halving; rows past the last entry give null.
    	 */
    	public MergedEbdTableEntry getEntry(int row) {
    	    final int modelRow = row / 2;
            return modelRow >= 0 && modelRow < mergedEbdTable.getMergedEbdTableEntries().size() ? mergedEbdTable.getMergedEbdTableEntries().get(modelRow) : null;
		}
    }
}
