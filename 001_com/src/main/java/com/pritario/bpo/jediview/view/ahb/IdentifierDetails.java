/*
 * Shows the merged AHB entries of one check identifier as a table for one side (Site) of a diff,
 * in a scroll pane that fills the panel. The constructor fetches the entries from the AhbDiffIndex
 * and builds the table, and the selection getters read selected row indices straight into that
 * same list. The selection-model and scroll-bar accessors let an owner share these models between
 * two instances. getScrollPosition records where the view stands so that the view can be restored
 * later.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.view.JEdiTable;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex.AhbEntry;

import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public class IdentifierDetails extends JPanel {

    /**
     * Passed to the table model as its data. The selection getters use selected row indices as
     * positions in this list without converting view rows to model rows.
     */
    private final List<AhbEntry> ahbEntries;
    private final AhbDiffIndex ahbDiffIndex;
    private final CheckIdentifier identifier;
    private final Site site;
    private JEdiTable table;
    private JScrollPane scrollPane;

    public IdentifierDetails(final AhbDiffIndex ahbDiffIndex, final CheckIdentifier identifier, final Site site) {
        super(new GridLayout(1, 1));
        this.ahbDiffIndex = ahbDiffIndex;
        this.identifier = identifier;
        this.site = site;
        ahbEntries = ahbDiffIndex.getMergedEntries(this.identifier);

        add(createComponent());
    }

    /**
     * The flag is set through a static method on DiffDetailsRenderer, not on this panel's renderer
     * instance. The change event over rows 0 to rowCount-1 then makes the table redraw every row
     * with the new setting.
     */
    public void setResolvePackages(boolean resolvePackages) {
        DiffDetailsRenderer.setResolvePackages(resolvePackages);
        if (null != table) {
            SimpleTableModel<?> tableModel = (SimpleTableModel<?>) table.getModel();
            if (null != tableModel) {
                tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, tableModel.getRowCount() - 1));
            }
        }
    }

    public void setSelectionModel(ListSelectionModel selectionModel) {
        table.setSelectionModel(selectionModel);
    }

    public ListSelectionModel getSelectionModel() {
        return table.getSelectionModel();
    }

    public void setVerticalScrollBarPolicy(int policy) {
        scrollPane.setVerticalScrollBarPolicy(policy);
    }

    public void setVerticalScrollBarModel(BoundedRangeModel boundedRangeModel) {
        scrollPane.getVerticalScrollBar().setModel(boundedRangeModel);
    }

    public BoundedRangeModel getVerticalScrollBarModel() {
        return scrollPane.getVerticalScrollBar().getModel();
    }

    public void setHorizontalScrollBarModel(BoundedRangeModel boundedRangeModel) {
        scrollPane.getHorizontalScrollBar().setModel(boundedRangeModel);
    }

    public BoundedRangeModel getHorizontalScrollBarModel() {
        return scrollPane.getHorizontalScrollBar().getModel();
    }

    /**
     * With no selection the minimum index is -1, so the first entry comes back instead of null;
     * null is returned only for an empty list. Example: 5 entries and no selection gives entry 0,
     * and a selection starting at row 3 gives entry 3.
     */
    public AhbDiffIndex.AhbEntry getSelectedEntry() {
        int i = table.getSelectionModel().getMinSelectionIndex();
        return ahbEntries.isEmpty()
                ? null
                : (i > -1 && i < ahbEntries.size())
                ? ahbEntries.get(i)
                : ahbEntries.get(0);
    }

    /**
     * Selected rows outside the list's range are dropped. With no entries the result is an empty
     * list.
     */
    public List<AhbDiffIndex.AhbEntry> getSelectedEntries() {
        int[] rows = table.getSelectedRows();
        if (null != rows && !ahbEntries.isEmpty()) {
            List<AhbDiffIndex.AhbEntry> list = new ArrayList<>();
            for (int row : rows) {
                if (row > -1 && row < ahbEntries.size()) {
                    list.add(ahbEntries.get(row));
                }
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Builds one column per DiffDetailsRenderer.IdentifierCol value. Auto-resize is off, so
     * columns keep their own widths instead of being squeezed into the viewport, and the pane can
     * scroll horizontally.
     */
    private Component createComponent() {
        JPanel main = new JPanel(new GridLayout(1, 1));
        SimpleTableModel<AhbEntry> tableModel = new SimpleTableModel<>(
                Objects.asList(DiffDetailsRenderer.IdentifierCol.values()),
                ahbEntries);
        table = new ClipboardTable(tableModel);

        scrollPane = new JScrollPane(table);

        main.add(scrollPane);

        DiffDetailsRenderer renderer = new DiffDetailsRenderer(tableModel, ahbDiffIndex, identifier, site);

        table.setDefaultRenderer(Object.class, renderer);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableModel.updateColumnSizes();

        return main;
    }

    /**
     * Returns null when the table has no visible height. Otherwise the anchor is the selected row,
     * or, with nothing selected, the row at half the visible height. Example: with y=320 and
     * height 200, the anchor is the row at y=420. The entry's MIG path is kept so that the row can
     * be found again by content.
     */
    protected ScrollPosition getScrollPosition() {
        Rectangle rectangle = table.getVisibleRect();
        if (rectangle.height == 0) {
            return null;
        } else {
            int row = table.getSelectedRow();
            if (row < 0) {
                Point center = rectangle.getLocation();
                center.translate(0, rectangle.height / 2);
                row = table.rowAtPoint(center);
            }
            @SuppressWarnings("unchecked")
            SimpleTableModel<AhbEntry> tableModel = (SimpleTableModel<AhbEntry>) table.getModel();
            // row is a view index, so it is converted before the model data is read.
            AhbEntry centeredEntry = tableModel.getData().get(table.convertRowIndexToModel(row));
            return new ScrollPosition(centeredEntry.getMigItem().getMigPath(), rectangle, row, table.getSelectedRowCount());
        }
    }

    protected JEdiTable getTable() {
        return table;
    }

    /**
     * Snapshot read by IdentifierDetailsDiffComponent.setComponentSettings. row is the view row at
     * capture time, and on restore visibleRect is shifted by how far the entry has moved.
     */
    protected static class ScrollPosition {
        final String entryPath;
        final Rectangle visibleRect;
        final int row;
        final int selectedRowCount;

        public ScrollPosition(String entryPath, Rectangle visibleRect, int row, int selectedRowCount) {
            this.entryPath = entryPath;
            this.visibleRect = visibleRect;
            this.row = row;
            this.selectedRowCount = selectedRowCount;
        }
    }

}
