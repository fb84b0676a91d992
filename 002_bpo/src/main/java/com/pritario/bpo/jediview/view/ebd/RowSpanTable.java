package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.ClipboardAdapter;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * JTable whose cells can cover several rows. RowMapping supplies, per cell, the row that holds its
 * content and the span.
 */
public class RowSpanTable extends JTable implements ClipboardAdapter.ClipboardTableAccess {

    public interface RowMapping {
        /**
         * returns the first row in case of a span
         *
         * @param row
         * @param col
         * @return first row in which this cell was defined
         */
        int visibleRow(int row, int col);

        /**
         * returns the row span, 1 if normal cell
         *
         * @param row
         * @param col
         * @return row span
         */
        int span(int row, int col);
    }

    private final RowMapping rowMapping;

    public RowSpanTable(RowMapping rowMapping, TableModel tableModel) {
        super(tableModel);
        this.rowMapping = rowMapping;
        setUI(new RowSpanTableUI());
        ClipboardAdapter.enable(this);
    }

    @Override
    public String getTextAt(int row, int col) {
        // Clipboard text for a covered cell is taken from the row the mapping names for it.
        return ClipboardAdapter.ClipboardTableAccess.super.getTextAt(getRowMapping().visibleRow(row, col), col);
    }

    // Unites the rectangles of all rows covered by a spanning cell
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        // Fields are assigned only after super(tableModel) returns. Any call made during JTable
        // construction therefore sees a null mapping and gets plain cell bounds.
        if (getRowMapping() == null) {
            return super.getCellRect(row, column, includeSpacing);
        }

        // This is also called from paint, so in case we explicitly need to convert (because we're talking model)
        int c = convertColumnIndexToModel(column);
        int r = getRowMapping().visibleRow(convertRowIndexToModel(row), c);

        Rectangle cellRect = super.getCellRect(convertRowIndexToView(r), column, includeSpacing);
        // The span reaches upward from r: rows r-1 through r-span+1 are united with r. Example:
        // r=5 and span=3 cover rows 3, 4 and 5.
        int span = getRowMapping().span(r, c);
        if (span > 1) {
            for (int i = 1; i < span; i++) {
                cellRect = cellRect.union(super.getCellRect(convertRowIndexToView(r - i), column, includeSpacing));
            }
        }
        return cellRect;
    }

    @Override
    public int rowAtPoint(Point point) {
        int rawRow = super.rowAtPoint(point);
        if (rawRow < 0) {
            return rawRow;
        }

        // A click anywhere inside a spanning cell resolves to the row given by the mapping.
        return convertRowIndexToView(getRowMapping().visibleRow(convertRowIndexToModel(rawRow), convertColumnIndexToModel(columnAtPoint(point))));
    }

    public RowMapping getRowMapping() {
        return rowMapping;
    }
}
