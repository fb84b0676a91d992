/*
 * Renders cells of a four-column time-series type table from a MergedZeitreihentyp: code, comment,
 * category, and the mabis types list joined with commas. Each cell's text also becomes its
 * tooltip. Rows whose status is not SAME get a background from RendererTools, and DIFFERENT rows
 * add the old comment, category and type list collected by getChanges. Colours are reset on each
 * call because one instance draws every cell.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitreihentyp;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ZeitreihenRenderer extends DefaultTableCellRenderer implements JEdiViewResource {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object object, boolean selected,
                                                   boolean focused, int row, int column) {
        // Also resets the unselected colours DefaultTableCellRenderer falls back to, so a diff
        // background from an earlier cell does not stay.
        this.setForeground(table.getForeground());
        this.setBackground(table.getBackground());

        // Each cell receives the whole row item from the model, so the list must hold only this
        // type.
        final MergedZeitreihentyp mergedZeitreihentyp = (MergedZeitreihentyp) object;
        String value = this.getColumnValue(column, mergedZeitreihentyp);

        this.setHorizontalAlignment(SwingConstants.LEADING);
        this.setToolTipText(Utils.convertToHtmlText(value));

        final ViewDiffStatus status = mergedZeitreihentyp.getStatus();
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // The default renderer returns itself, so label is this component with text and
            // selection colours already applied.
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, focused, row, column);

            final Color originalBackground = this.getBackground();
            // Starts from the colour the default rendering just chose, which is the selection
            // background on a selected row.
            final Color background = RendererTools.setColumnBackgroundByStatus(status, selected, originalBackground);
            this.setBackground(background);
            // Black text on a selected row keeps it readable on the status background.
            this.setForeground(selected ? Color.BLACK : table.getForeground());

            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                if (column >= 0) {
                    this.setToolTipText("<html>" +
                            Utils.convertToHtmlText(value, false) +
                            "<br><br>" +
                            this.getChanges(mergedZeitreihentyp) +
                            "</html>");
                } else {
                    this.setToolTipText("<html>" + this.getChanges(mergedZeitreihentyp) + "</html>");
                }
            } else {
                this.setToolTipText(Utils.convertToHtmlText(value));
            }

            return label;
        } else {
            return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        }
    }

    /**
     * Adds one tooltip entry for each old value that is not null and counts them. For example, an
     * old comment and an old category give counter 2 and the plural heading key
     * codecomponent.aenderungen. With one entry or none the singular key is used, and the heading
     * is returned even when nothing changed.
     */
    private String getChanges(MergedZeitreihentyp mergedZeitreihentyp) {
        String changelist = "";
        int counter = 0;

        if (mergedZeitreihentyp.getOldComment() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.zeitreihen.comment"),
                    mergedZeitreihentyp.getOldComment());
            counter++;
        }
        if (mergedZeitreihentyp.getOldKategorie() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.zeitreihen.kategorie"),
                    mergedZeitreihentyp.getOldKategorie());
            counter++;
        }
        if (mergedZeitreihentyp.getOldMabisTypes() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.zeitreihen.mabis"),
                    String.join(", ", mergedZeitreihentyp.getOldMabisTypes()));
            counter++;
        }

        if (counter > 1) {
            return "<b>" + this.getString("codecomponent.aenderungen") + "</b>" + "<br>" + changelist;
        } else {
            return "<b>" + this.getString("codecomponent.aenderung") + "</b>" + "<br>" + changelist;
        }

    }

    /**
     * Returns the given value from a specified column of a merged zeitreihentyp.
     */
    private String getColumnValue(int column, MergedZeitreihentyp zeitreihentyp) {
        String value = null;

        switch (column) {
            case 0:
                value = zeitreihentyp.getCode();
                break;

            case 1:
                value = zeitreihentyp.getComment();
                break;

            case 2:
                value = zeitreihentyp.getKategorie();
                break;

            case 3:
                // getMabisTypes must not be null, since String.join throws NullPointerException on
                // a null list; an empty list gives an empty string.
                value = String.join(", ", zeitreihentyp.getMabisTypes());
                break;
        }

        return value;
    }
}
