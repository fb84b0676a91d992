/*
 * Paints one cell on either side of the EBD diff. It takes the merged entry in the cell, picks
 * this side's step and the other side's, and reads the column's Ja or Nein value from both. The
 * cell is coloured by how they compare: a missing own entry is an empty grid-coloured gap, an
 * entry on this side only is red on the old side and green on the new side, and differing values
 * are yellow. A darker shade marks a selected cell.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class EbdTableEntryRenderer extends DefaultTableCellRenderer {

    private final Site site;

    /**
     * One renderer component is reused for every cell, so alignment, colours, opacity and tooltip
     * are reset first; a cell stays transparent unless it is selected or coloured below.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {

        setHorizontalAlignment(SwingConstants.LEADING);
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        setOpaque(isSelected);
        setToolTipText(null);

        // Empty cells render as a single blank.
        if (value == null) {
            return super.getTableCellRendererComponent(table, " ", isSelected, hasFocus, row, column);
        }

        final MergedEbdTableEntry mergedTableEntry = (MergedEbdTableEntry) value;

        final ViewEbdTableEntry viewEbdTableEntry;
        final ViewEbdTableEntry otherViewEbdTableEntry;
        if(site == Site.Old) {
            viewEbdTableEntry = mergedTableEntry.getOldTableEntry();
            otherViewEbdTableEntry = mergedTableEntry.getNewTableEntry();
        } else {
            viewEbdTableEntry = mergedTableEntry.getNewTableEntry();
            otherViewEbdTableEntry = mergedTableEntry.getOldTableEntry();
        }

        final int modelColumn = table.convertColumnIndexToModel(column);
        // Even model rows show Ja values and odd rows show Nein values.
        final boolean isJaRow = table.convertRowIndexToModel(row) % 2 == 0;

        final String columnValue;
        if (viewEbdTableEntry instanceof final ViewEbdStep step) {
            columnValue = new ViewEbdStepValueAccessor(step).get(modelColumn, isJaRow);
            // Columns 1 and 5, the step text and the description, show their full value as a
            // tooltip.
            if (modelColumn == 1 || modelColumn == 5) {
                setToolTipText(columnValue);
            }
        } else {
            // An entry that is not a step has no column values.
            columnValue = null;
        }

        final String otherColumnValue;

        if (otherViewEbdTableEntry instanceof final ViewEbdStep step) {
            otherColumnValue = new ViewEbdStepValueAccessor(step).get(modelColumn, isJaRow);
        } else {
            otherColumnValue = null;
        }

        // super sets the text and the selection colours and returns this renderer, so the colour
        // calls below act on the returned label.
        final JLabel defaultLabel = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);

        if (viewEbdTableEntry == null) {
            defaultLabel.setText(null);
            setBackground(table.getGridColor());
            setOpaque(true);
        } else if (otherViewEbdTableEntry == null) {
            if(site == Site.Old) {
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

    }

    public EbdTableEntryRenderer(final Site site) {
        this.site = site;
    }

}
