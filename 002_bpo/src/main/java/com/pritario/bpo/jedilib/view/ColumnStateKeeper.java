package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Methods;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Helper class to capture size and sort states of column. This information can be used to restore size and sort-state.
 * <p>
 * So far restore works only if model is the same. The style implementation is more or less the same as the Memento
 * (Originator) style of the GoF (Gang of four).
 */
public class ColumnStateKeeper {

    @Getter(AccessLevel.PRIVATE)
    private final JTable table;
    /**
     * Widths are keyed by model index, so restore still matches columns after the user has
     * reordered them in the view.
     */
    private final Map<Integer, Integer> sizes = new LinkedHashMap<>();
    private final List<? extends RowSorter.SortKey> sortKeys;

    /**
     * Creates a new set of internal column states (size per model index, sort state).
     *
     * @param table The table that holds the data
     */
    public ColumnStateKeeper(JTable table) {
        this.table = table;
        final TableColumnModel cm = getTable().getColumnModel();
        final Enumeration<TableColumn> columns = cm.getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tc = columns.nextElement();
            // The current width is captured, not the preferred width.
            sizes.put(tc.getModelIndex(), tc.getWidth());
        }
        RowSorter<? extends TableModel> rowSorter = getTable().getRowSorter();
        // sortKeys stays null when the table has no sorter, and restore then skips sorting.
        sortKeys = rowSorter == null ? null : rowSorter.getSortKeys();

    }

    /**
     * Restores the column widths and sort keys as stored when object was created.
     * <p>
     * If the number of columns changes or the model in the table is not the same as used when the object was created,
     * there are no guarantees for correct restoring.
     */
    public void restore() {
        final TableColumnModel cm = getTable().getColumnModel();
        Enumeration<TableColumn> columns = cm.getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tc = columns.nextElement();
            // Columns not present at capture time keep their current width.
            Integer width = sizes.get(tc.getModelIndex());
            if (width != null) {
                // The preferred width is set as well, because the table layout works from
                // preferred widths and would otherwise revert the change.
                tc.setPreferredWidth(width);
                tc.setWidth(width);
            }
        }
        final RowSorter<? extends TableModel> rowSorter = getTable().getRowSorter();
        // A missing key list leaves the sorter's current order untouched; an empty one clears the sort.
        if (rowSorter != null && sortKeys != null) {
            rowSorter.setSortKeys(sortKeys);
            // sort is only invoked where the sorter provides such a method.
            Methods.executeIfPresent("sort", rowSorter);
        }
    }
}
