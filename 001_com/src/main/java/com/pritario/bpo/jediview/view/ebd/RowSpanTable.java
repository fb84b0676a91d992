/*
 * A JTable whose cells can span several rows. With a RowMapping, every cell rectangle and every
 * hit row is redirected to the row that owns the spanned cell. The spanned rectangle reaches
 * upward over the rows before that row. Without a mapping, cell rectangles are those of a plain
 * JTable.
 */
package com.pritario.bpo.jediview.view.ebd;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class RowSpanTable extends JTable {

    private final RowMapping rowMapping;

    public RowSpanTable(final RowMapping rowMapping,
                        final TableModel tableModel) {
        super(tableModel);
        this.rowMapping = rowMapping;
        this.setUI(new RowSpanTableUI());
    }

    @Override
    public Rectangle getCellRect(final int row, final int column, final boolean includeSpacing) {

        if (getRowMapping() == null) {
            return super.getCellRect(row, column, includeSpacing);
        }

        // The owning row is the bottom row of the span; for example, span 3 with owning row 6
        // unions rows 6, 5 and 4.
        final int modelColumn = convertColumnIndexToModel(column);
        final int visibleRow = getRowMapping().visibleRow(convertRowIndexToModel(row), modelColumn);

        Rectangle cellRect = super.getCellRect(convertRowIndexToView(visibleRow), column, includeSpacing);

        final int rowSpan = getRowMapping().span(visibleRow, modelColumn);

        if (rowSpan > 1) {
            for (int i = 1; i < rowSpan; i++) {
                cellRect = cellRect.union(super.getCellRect(convertRowIndexToView(visibleRow - i), column, includeSpacing));
            }
        }

        return cellRect;

    }

    @Override
    public int rowAtPoint(final Point point) {
        final int row = super.rowAtPoint(point);
        if (row < 0) {
            return row;
        }
        // Mapping the hit row to its owning row makes a click anywhere inside a spanned cell
        // address that cell.
        return convertRowIndexToView(getRowMapping().visibleRow(convertRowIndexToModel(row), convertColumnIndexToModel(columnAtPoint(point))));
    }

    public RowMapping getRowMapping() {
        return rowMapping;
    }

    public interface RowMapping {

        int visibleRow(int row, int column);

        int span(int visibleRow, int modelColumn);

    }

}
