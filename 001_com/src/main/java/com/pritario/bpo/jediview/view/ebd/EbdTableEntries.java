/*
 * Shows the entries of one merged EBD table, for one site, in a JTable inside a scroll pane.
 * EntriesTableModel gives each entry two rows, the upper for Ja and the lower for Nein, and
 * returns the whole entry for every cell. Display is left to the renderer set for Object.class.
 * EbdRowMapping merges columns 0 and 1 across each row pair. select and getSelection translate
 * between an EntriesTableSelection (entry, model column, Ja flag) and a table cell, and the scroll
 * bar model accessors let a caller couple the scrolling of two instances.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Site;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable-Komponente mit den Einträgen einer Tabelle
 * Eine Komponente zeigt immer nur einen der beiden Verträge an
 *
 */
public class EbdTableEntries extends JPanel {

    private final JScrollPane scrollPane;

    private final RowSpanTable entriesTable;

    /**
     * Konstruktor
     *
     * @param entriesTableModel TableModel für die Tabelle
     * @param titleSite         {@link Site} für die Columnbeschreibungen
     */
    public EbdTableEntries(EntriesTableModel entriesTableModel, Site titleSite) {
        super(new GridLayout(1, 1));
        entriesTable = new RowSpanTable(new EbdRowMapping(), entriesTableModel);
        scrollPane = new JScrollPane(entriesTable);
        add(scrollPane);

        entriesTable.setDefaultRenderer(Object.class, new EbdTableEntryRenderer(titleSite));
        // With auto resize off, the fixed widths below are kept, and a wide table scrolls
        // horizontally instead of being squeezed.
        entriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        entriesTable.setCellSelectionEnabled(true);
        // One cell at a time is selected, which is the unit select and getSelection translate.
        entriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        entriesTable.setShowHorizontalLines(true);
        entriesTable.setShowVerticalLines(true);

        JTableHeader tableHeader = entriesTable.getTableHeader();
        tableHeader.setDefaultRenderer(new SimpleTableModel.ToolTipHeaderRenderer(tableHeader.getDefaultRenderer()));
        // Keeps view columns in model order.
        tableHeader.setReorderingAllowed(false);
        TableColumnModel columnModel = entriesTable.getColumnModel();
        // Pixel widths for the six model columns; these calls need the column model to hold at
        // least six columns.
        setColumnSize(columnModel, 0, 30);
        setColumnSize(columnModel, 1, 200);
        setColumnSize(columnModel, 2, 75);
        setColumnSize(columnModel, 3, 40);
        setColumnSize(columnModel, 4, 90);
        setColumnSize(columnModel, 5, 300);
    }

    /**
     * Sets both the preferred and the current width, so the size applies right away and on later
     * column layouts.
     */
    private void setColumnSize(TableColumnModel columnModel, int columnIndex, int size) {
        TableColumn tableColumn = columnModel.getColumn(columnIndex);
        tableColumn.setPreferredWidth(size);
        tableColumn.setWidth(size);
    }

    /**
     * Ermittelt das Scrollbarmodel für den vertikalen Scroll
     *
     * @return BoundedRangeModel
     */
    public BoundedRangeModel getVerticalScrollBarModel() {
        return scrollPane.getVerticalScrollBar().getModel();
    }

    /**
     * Weist das Modle für den vertikalen Scroll zu
     *
     * @param verticalScrollBarModel BoundedRangeModel
     */
    public void setVerticalScrollBarModel(BoundedRangeModel verticalScrollBarModel) {
        scrollPane.getVerticalScrollBar().setModel(verticalScrollBarModel);
    }

    /**
     * Ermittelt das Scrollbarmodel für den horizontalen Scroll
     *
     * @return BoundedRangeModel
     */
    public BoundedRangeModel getHorizontalScrollBarModel() {
        return scrollPane.getHorizontalScrollBar().getModel();
    }

    /**
     * Weist das Modle für den horizontalen Scroll zu
     *
     * @param horizontalScrollBarModel BoundedRangeModel
     */
    public void setHorizontalScrollBarModel(BoundedRangeModel horizontalScrollBarModel) {
        scrollPane.getHorizontalScrollBar().setModel(horizontalScrollBarModel);
    }

    /**
     * Setzt die Policy für die die vertikale Scrollbar
     *
     * @param verticalScrollBarPolicy Policy der vertikalen Scrollbar
     */
    public void setVerticalScrollBarPolicy(int verticalScrollBarPolicy) {
        scrollPane.setVerticalScrollBarPolicy(verticalScrollBarPolicy);
    }

    /**
     * Liefert die JTable-Komponente
     *
     * @return JTable
     */
    public JTable getTable() {
        return entriesTable;
    }

    /**
     * Null, or an entry not in the model, changes nothing. getRow yields the lower (Nein) row of
     * the pair. A Ja selection in column 2 or higher moves up one row, while columns 0 and 1 keep
     * the lower row, which EbdRowMapping uses for merged cells. Example: entry 3, Ja, column 4
     * turns row 7 into 6. changeSelection without toggle or extend selects just that cell.
     */
    public void select(EntriesTableSelection selection) {
        if (selection != null) {
            int row = ((EntriesTableModel) entriesTable.getModel()).getRow(selection.getMergedEbdTableEntry());
            if (row >= 0) {
                if (selection.isJaRow() && selection.getColumn() >= 2) {
                    // ab Spalte 2 sind die Zeilen nicht zusammengefasst, die Ja-Zeile liegt eine Zeile darüber
                    row--;
                }
                entriesTable.changeSelection(entriesTable.convertRowIndexToView(row),
                        entriesTable.convertColumnIndexToView(selection.getColumn()), false, false);
            }
        }
    }

    /**
     * Returns null if no row is selected or the row maps to no entry. A cell is Ja when its model
     * row is even, or when it lies in columns 0 and 1, which span both rows. Row 7, column 3 is
     * entry 3 on the Nein side; row 7, column 1 is entry 3 on the Ja side.
     */
    public EntriesTableSelection getSelection() {
        int tableRow = entriesTable.getSelectedRow();
        if (tableRow < 0) {
            return null;
        }
        int modelRow = entriesTable.convertRowIndexToModel(tableRow);
        int modelColumn = entriesTable.convertColumnIndexToModel(entriesTable.getSelectedColumn());
        boolean isJa = modelRow % 2 == 0 || modelColumn < 2;
        MergedEbdTableEntry entry = ((EntriesTableModel) entriesTable.getModel()).getEntry(modelRow);
        if (entry == null) {
            return null;
        }
        return new EntriesTableSelection(entry, modelColumn, isJa);
    }

    /**
     * Two rows per entry and six columns; a null table gives zero rows.
     */
    public static class EntriesTableModel extends AbstractTableModel implements JEdiViewResource {

        public static final int COLUMN_COUNT = 6;

        private final MergedEbdTable mergedEbdTable;

        public EntriesTableModel(MergedEbdTable mergedEbdTable) {
            this.mergedEbdTable = mergedEbdTable;
        }

        @Override
        public int getRowCount() {
            return mergedEbdTable != null ? mergedEbdTable.getMergedEbdTableEntries().size() * 2 : 0;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Every column of both rows returns the same entry: rows 6 and 7 both yield entry 3.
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
                    return getString("ebdcomponent.ebdtable.header.hint");
                default:
                    return super.getColumnName(column);
            }
        }

        /**
         * Linear search by equals. Returns the lower row of the pair, 2i + 1, or -1 when the entry
         * is absent; the table must not be null.
         */
        public int getRow(MergedEbdTableEntry mergedEbdTableEntry) {
            // ebd entsprechend dem tablemodel sind um 1 verschoben !!
            List<MergedEbdTableEntry> entries = mergedEbdTable.getMergedEbdTableEntries();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).equals(mergedEbdTableEntry)) {
                    return i * 2 + 1;
                }
            }
            return -1;
        }

        /**
         * Inverse of the pairing: rows 6 and 7 both give entry 3, and a row past the end gives
         * null.
         */
        public MergedEbdTableEntry getEntry(int row) {
            int modelRow = row / 2;
            if (modelRow < 0 || modelRow >= mergedEbdTable.getMergedEbdTableEntries().size()) {
                return null;
            }
            return mergedEbdTable.getMergedEbdTableEntries().get(modelRow);
        }
    }

    /**
     * Columns 0 and 1 span each row pair, and both rows map to the lower one: rows 4 and 5 give 5.
     * Columns 2 and up stay single rows.
     */
    private static class EbdRowMapping implements RowSpanTable.RowMapping {

        @Override
        public int span(int row, int column) {
            return column < 2 ? 2 : 1;
        }

        @Override
        public int visibleRow(int row, int column) {
            return column < 2 ? 2 * (row / 2) + 1 : row;
        }
    }
}
