/*
 * Renders one side of the entry comparison. Each cell value is a merged entry, from which the
 * renderer takes this side's entry and the other side's entry and reads the field for the cell. It
 * then colours the cell: grid colour when this side has no entry, red or green when only this side
 * has one, and yellow when the field differs.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * {@code EbdTableEntryRenderer}
 *
 * Rendert den Tabelleninhalt
 *
 */
public class EbdTableEntryRenderer extends DefaultTableCellRenderer {

    /**
     * With Old, the old entry is this side's and the new entry the other; with any other site it
     * is the reverse.
     */
    private final Site site;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The renderer component is reused for every cell, so colours, opacity and tooltip are
        // reset each time; unselected cells stay transparent unless a diff colour applies.
        setHorizontalAlignment(LEADING);
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        setOpaque(isSelected);
        setToolTipText(null);
        if (value != null) {
            var mergedTableEntry = (MergedEbdTableEntry) value;
            ViewEbdTableEntry viewEbdTableEntry;
            ViewEbdTableEntry otherViewEbdTableEntry;
            if (site == Site.Old) {
                viewEbdTableEntry = mergedTableEntry.getOldTableEntry();
                otherViewEbdTableEntry = mergedTableEntry.getNewTableEntry();
            } else {
                viewEbdTableEntry = mergedTableEntry.getNewTableEntry();
                otherViewEbdTableEntry = mergedTableEntry.getOldTableEntry();
            }
            // The model column picks the field, and whether the model row is even is passed to the
            // accessor as its flag.
            int modelColumn = table.convertColumnIndexToModel(column);
            boolean isJaRow = table.convertRowIndexToModel(row) % 2 == 0;
            String columnValue = new ViewEbdTableEntryValueAccessor(viewEbdTableEntry).get(modelColumn, isJaRow);

            // Only model columns 1, 4 and 5 get a tooltip, and only when the value is not empty.
            if (columnValue != null && !columnValue.isEmpty() && (modelColumn == 1 || modelColumn == 4 || modelColumn == 5)) {
                setToolTipText(Utils.convertToHtmlText(columnValue));
            }

            String otherColumnValue = new ViewEbdTableEntryValueAccessor(otherViewEbdTableEntry).get(modelColumn, isJaRow);
            // The superclass call sets the text and the selection colours; the branches below then
            // override the background.
            var defaultLabel = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            if (viewEbdTableEntry == null) {
                defaultLabel.setText(null);
                setBackground(table.getGridColor());
                setOpaque(true);
            } else if (otherViewEbdTableEntry == null) {
                // The counterpart is missing: red on the old side, green on the new side, darker
                // when selected.
                if (site == Site.Old) {
                    setBackground(isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED);
                } else {
                    setBackground(isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN);
                }
                setOpaque(true);
            } else if (!Objects.equals(columnValue, otherColumnValue)) {
                setForeground(isSelected ? Color.BLACK : getForeground());
                setBackground(isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW);
                setOpaque(true);
            }

            return defaultLabel;
        } else {
            // A null cell renders as a single space with the default colours.
            return super.getTableCellRendererComponent(table, " ", isSelected, hasFocus, row, column);
        }
    }

    public EbdTableEntryRenderer(Site site) {
        this.site = site;
    }

}
