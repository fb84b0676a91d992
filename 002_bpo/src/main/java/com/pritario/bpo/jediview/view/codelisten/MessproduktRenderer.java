/*
 * Paints each cell of the Messprodukt table from one MergedMessprodukt row object, picking one of
 * eleven fields by column index in getColumnValue. Colours are reset to the table's before each
 * cell, and rows whose diff status is not SAME then get a status background. For DIFFERENT rows,
 * getChanges builds a list of the old values of changed fields. The first column's tooltip shows
 * only that list, while the other columns show their value above it. The column order must match
 * the headers in MessproduktTable's model.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessprodukt;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the table of the messproducts
 *
 */
public class MessproduktRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    /**
     * Requires a non-null MergedMessprodukt as value. The colour reset at the start matters
     * because DefaultTableCellRenderer stores the colours passed to setForeground and
     * setBackground as its unselected colours. Without it, a status colour set for one cell would
     * carry over to the next.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        MergedMessprodukt messprodukt = (MergedMessprodukt) value;
        String messString = getColumnValue(column, messprodukt);
        setHorizontalAlignment(SwingConstants.LEADING);
        // generates the tooltip
        if (messString != null && column != 0) {
            setToolTipText(Utils.convertToHtmlText(messString));
        }
        else {
            this.setToolTipText(null);
        }
        ViewDiffStatus status = messprodukt.getStatus();
        // differences
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // The super call returns this renderer after setting the text and default colours, so
            // the status colours are applied afterwards to take precedence.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row,
                    column);
            // getBackground() is the background the super call just chose, selection or table
            // colour, which RendererTools uses to derive the status colour.
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            setForeground(isSelected ? Color.BLACK : table.getForeground());
            // Display of the tooltip of the first column, all the changes concerning the table row
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // change in one of the columns
                // check if it is not the first column
                if (column > 0) {
                    // Wrapping the string in html lets Swing render the br line breaks in the
                    // tooltip.
                    this.setToolTipText("<html>" + Utils.convertToHtmlText(messString, false) + "<br><br>"
                            + getChanges(messprodukt) + "</html>");
                }
                else {
                    // Column 0 carries the whole change list for the row, with no value line.
                    this.setToolTipText("<html>" + getChanges(messprodukt) + "</html>");
                }
            }
            else {
                // Other non-SAME statuses show the plain value, including on column 0, where it
                // replaces the null tooltip set earlier.
                this.setToolTipText(Utils.convertToHtmlText(messString));
            }
            return label;
        }
        else {
            return super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Checks the ten old-value fields in the same order as columns 1 to 10 and adds one tooltip
     * entry for each non-null one. nbChange picks the heading. For example, old Kapitel and old
     * Frist set gives 2 and the plural aenderungen title, while one change or none gives the
     * singular title.
     */
    private String getChanges(MergedMessprodukt messprodukt) {
        String changes = "";
        int nbChange = 0; // number of fields changed
        if (messprodukt.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.bezeichnung"),
                    messprodukt.getOldBezeichnung());
            nbChange++;
        }
        if (messprodukt.getOldKapitel() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.kapitel"),
                    messprodukt.getOldKapitel());
            nbChange++;
        }
        if (messprodukt.getOldFluss() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.fluss"),
                    messprodukt.getOldFluss());
            nbChange++;
        }
        if (messprodukt.getOldUebermittlungsweg() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messprodukt.uebermittlungsweg"),
                    messprodukt.getOldUebermittlungsweg());
            nbChange++;
        }
        if (messprodukt.getOldUebermittlungsintervall() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messprodukt.uebermittlungsintervall"),
                    messprodukt.getOldUebermittlungsintervall());
            nbChange++;
        }
        if (messprodukt.getOldAusloeser() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.ausloeser"),
                    messprodukt.getOldAusloeser());
            nbChange++;
        }
        if (messprodukt.getOldFrist() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.frist"),
                    messprodukt.getOldFrist());
            nbChange++;
        }
        if (messprodukt.getOldKonfigurationsprioritaet() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messprodukt.konfigurationsprioritaet"),
                    messprodukt.getOldKonfigurationsprioritaet());
            nbChange++;
        }
        if (messprodukt.getOldBestellbareMarktrollen() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messprodukt.bestellbareMarktrolle"),
                    messprodukt.getOldBestellbareMarktrollen());
            nbChange++;
        }
        if (messprodukt.getOldNutzbarAb() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.messprodukt.nutzbarAb"),
                    messprodukt.getOldNutzbarAb());
            nbChange++;
        }
        if (nbChange > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        }
        return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
    }

    /**
     * Column 0 is the code and columns 1 to 10 are the fields in header order; any other index
     * gives null.
     */
    private String getColumnValue(int col, MergedMessprodukt messprodukt) {
        switch (col) {
        case 0:
            return messprodukt.getCode();
        case 1:
            return messprodukt.getBezeichnung();
        case 2:
            return messprodukt.getKapitel();
        case 3:
            return messprodukt.getFluss();
        case 4:
            return messprodukt.getUebermittlungsweg();
        case 5:
            return messprodukt.getUebermittlungsintervall();
        case 6:
            return messprodukt.getAusloeser();
        case 7:
            return messprodukt.getFrist();
        case 8:
            return messprodukt.getKonfigurationsprioritaet();
        case 9:
            return messprodukt.getBestellbareMarktrollen();
        case 10:
            return messprodukt.getNutzbarAb();

        default:
            return null;
        }
    }
}
