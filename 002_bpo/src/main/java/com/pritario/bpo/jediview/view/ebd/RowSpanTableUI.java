/*
 * Paints a RowSpanTable so that a cell spanning several rows is drawn once over its united
 * rectangle. paint limits the work to the columns inside the clip and calls paintColumn for each
 * one. paintColumn walks that column's rows from bottom to top, skipping the rows of each span
 * through the table's RowMapping. paintCell then draws the renderer, or positions the editor, and
 * adds grid lines. The table must be a RowSpanTable, because the mapping is reached through a
 * cast.
 */
package com.pritario.bpo.jediview.view.ebd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

public class RowSpanTableUI extends BasicTableUI {
    // paints the table column by column so that spanning cells are drawn once over all their rows

    @Override
    public void paint(Graphics g, JComponent c) {
        Rectangle oldClipBounds = g.getClipBounds();
        Rectangle clipBounds = table.getBounds();
        clipBounds.setLocation(0, 0);
        // Without a clip, the whole table area is painted.
        Rectangle bounds = oldClipBounds != null ? oldClipBounds : clipBounds;

        if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 || !clipBounds.intersects(bounds)) {
            return;
        }

        int leadingCol, trailingCol;

        // columnAtPoint gives -1 outside any column, so the range is clamped to the first or last
        // column.
        leadingCol = table.columnAtPoint(new Point(bounds.x, bounds.y));
        if (leadingCol < 0) {
            leadingCol = 0;
        }
        trailingCol = table.columnAtPoint(new Point((bounds.x + bounds.width - 1), bounds.y));
        if (trailingCol < 0) {
            trailingCol = table.getColumnCount() - 1;
        }
        for (int column = leadingCol; column <= trailingCol; column++) {
            paintColumn(column, g, bounds);
        }

        // Detaches the renderer components that paintCell added to the pane.
        rendererPane.removeAll();
    }

    private void paintColumn(int column, Graphics g, Rectangle bounds) {
        int rMin, rMax;

        int c = table.convertColumnIndexToModel(column);

        rMin = table.rowAtPoint(new Point(bounds.x, bounds.y));
        if (rMin < 0) {
            rMin = 0;
        } else {
            int r = ((RowSpanTable) table).getRowMapping().visibleRow(table.convertRowIndexToModel(rMin), c);
            int rowSpan = IntStream.range(0, table.getColumnCount() - 1)
                    .map(col -> ((RowSpanTable) table).getRowMapping().span(r, col))
                    .max()
                    .orElse(1);
            // Moves the top of the range up by the largest span found for the top row. With a span
            // of 3, rMin 10 becomes 8, so a span that starts above the clip is still reached.
            if (rowSpan > 1) {
                // include all paintings for possibly spanning rows in all columns that are not yet painted
                // and may need down-painting of a span
                rMin -= rowSpan - 1;
            }
        }

        rMax = table.rowAtPoint(new Point(bounds.x, (bounds.y + bounds.height - 1)));
        if (rMax < 0) {
            rMax = table.getRowCount() - 1;
        }

        int r = 0;
        // The step reads r after the body has set it, so its initial 0 is never used. If rows 3 to
        // 5 all map to row 5 with span 3, row 5 is painted once and the loop continues at row 2.
        for (int row = rMax; row >= rMin; row -= ((RowSpanTable) table).getRowMapping().span(r, c)) {
            Rectangle rect = table.getCellRect(row, column, true);
            r = ((RowSpanTable) table).getRowMapping().visibleRow(table.convertRowIndexToModel(row), c);
            paintCell(table.convertRowIndexToView(r), column, g, rect);
        }
    }

    private void paintCell(int row, int column, Graphics g, Rectangle cellRect) {
        // The renderer or editor fills the rectangle without spacing, while the grid lines use the
        // spanned rectangle with spacing that is passed in.
        Rectangle r = table.getCellRect(row, column, false);
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            Component component = table.getEditorComponent();
            component.setBounds(r);
            component.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);
            // A renderer component has to sit in rendererPane to be painted, and it is added only
            // once.
            if (component.getParent() == null) {
                rendererPane.add(component);
            }
            rendererPane.paintComponent(g, component, table, r.x, r.y, r.width, r.height, true);
        }
        paintGridLinesForCell(g, cellRect);
    }

    private void paintGridLinesForCell(Graphics g, Rectangle cellRect) {
        // grid lines are drawn per cell, on the bottom and right edge of the (possibly spanning) cell
        Color c = g.getColor();
        g.setColor(table.getGridColor());
        if (table.getShowHorizontalLines()) {
            int x2 = cellRect.x + cellRect.width - 1;
            int y2 = cellRect.y + cellRect.height - 1;
            g.drawLine(cellRect.x, y2, x2, y2);
        }
        if (table.getShowVerticalLines()) {
            int x2 = cellRect.x + cellRect.width - 1;
            int y2 = cellRect.y + cellRect.height - 1;
            g.drawLine(x2, cellRect.y, x2, y2);
        }
        // Restores the caller's colour so that later painting is unaffected.
        g.setColor(c);
    }

}
