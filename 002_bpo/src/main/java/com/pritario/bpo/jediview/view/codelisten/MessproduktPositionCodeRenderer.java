/*
 * Paints each cell of the Messprodukt position code table from one MergedMessproduktPositionCode
 * row object, choosing the field to show by column index. Rows whose diff status is not SAME get a
 * status-dependent background. For DIFFERENT rows, every column but the first gets a tooltip that
 * lists the previous values of the changed fields, built by getChanges. getColumnValue supplies
 * both the shown text and the plain tooltip, so its column order must match the headers of
 * MessproduktPositionCodeTable's model.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktPositionCode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the table of messproducts positions code
 *
 */
public class MessproduktPositionCodeRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    /**
     * Needs a non-null MergedMessproduktPositionCode as value, because the model hands the whole
     * row object to every column. The colours are reset to the table's first because
     * DefaultTableCellRenderer keeps whatever is passed to setForeground and setBackground as its
     * unselected colours. Without the reset, a status colour set for a changed row would carry
     * over to the next unchanged cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        MergedMessproduktPositionCode messproduktPositionCode = (MergedMessproduktPositionCode) value;
        String messString = getColumnValue(column, messproduktPositionCode);
        setHorizontalAlignment(SwingConstants.LEADING);
        // make the tooltip
        this.setToolTipText(Utils.convertToHtmlText(messString));
        ViewDiffStatus status = messproduktPositionCode.getStatus();
        // differences
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // The super call sets the text, the default colours and the border, then returns this
            // renderer. The status colours are therefore applied after it so they take effect on
            // the returned label; a null messString shows as empty text.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row,
                    column);
            // getBackground() now holds the colour the super call just chose (selection or table
            // background), and RendererTools combines it with the status and the selection flag.
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            // Selected changed rows are drawn with black text instead of the table's selection
            // foreground.
            setForeground(isSelected ? Color.BLACK : table.getForeground());
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                if (messString != null) {
                    if (column > 0) { // separate the tooltip if it is not the first column
                        // Column 0 keeps the plain tooltip set above; other columns put the value
                        // and the change list in one html string so Swing renders the br line
                        // breaks.
                        this.setToolTipText("<html>" + Utils.convertToHtmlText(messString, false) + "<br><br>"
                                + getChanges(messproduktPositionCode) + "</html>");
                    }
                }
            }
            else {
                // Any non-SAME status other than DIFFERENT keeps the plain value as tooltip.
                this.setToolTipText(Utils.convertToHtmlText(messString));
            }
            return label;
        }
        else {
            // A SAME or null status takes the default look, with the tooltip set above.
            return super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Adds one entry per field whose old value is non-null, via RendererTools.addChangesToTooltip,
     * and heads the list with a plural title when more than one field changed. For example, old
     * Bezeichnung and old Einheit set gives nbChange 2 and the aenderungen title. With no old
     * values the result is the singular title over an empty list.
     */
    private String getChanges(MergedMessproduktPositionCode messproduktPositionCode) {
        String changes = "";
        int nbChange = 0; // counter of the number of changes on the CodeComponents fields
        if (messproduktPositionCode.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messproduktpositionscode.bezeichnung"),
                    messproduktPositionCode.getOldBezeichnung());
            nbChange++;
        }
        if (messproduktPositionCode.getOldGroesse() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messproduktpositionscode.groesse"),
                    messproduktPositionCode.getOldGroesse());
            nbChange++;
        }
        if (messproduktPositionCode.getOldEinheit() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messproduktpositionscode.einheit"),
                    messproduktPositionCode.getOldEinheit());
            nbChange++;
        }
        if (messproduktPositionCode.getOldKapitel() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.messproduktpositionscode.kapitel"),
                    messproduktPositionCode.getOldKapitel());
            nbChange++;
        }
        if (nbChange > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        }
        return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
    }

    /**
     * Maps a column index to the field shown there; any index past 4 gives null.
     */
    private String getColumnValue(int col, MergedMessproduktPositionCode messproduktPositionCode) {
        switch (col) {
        case 0:
            return messproduktPositionCode.getCode();
        case 1:
            return messproduktPositionCode.getBezeichnung();
        case 2:
            return messproduktPositionCode.getKapitel();
        case 3:
            return messproduktPositionCode.getGroesse();
        case 4:
            return messproduktPositionCode.getEinheit();
        default:
            return null;
        }
    }
}
