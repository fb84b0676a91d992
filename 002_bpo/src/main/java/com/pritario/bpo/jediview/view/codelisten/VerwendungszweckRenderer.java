/*
 * Renders each cell of a nine-column purpose table from a MergedVerwendungszweck, with
 * getColumnValue choosing the field by column index. Flag columns 2, 3, 4, 6, 7 and 8 hold the
 * text RendererTools makes from a boolean and are centred. Code, description and explanation are
 * left-aligned and carry their text as tooltip. When the row's diff status is not SAME, the cell
 * gets a status background, and DIFFERENT rows list in the tooltip every old value getChanges
 * finds. Colours and tooltip are reset at the start of each call because one renderer instance
 * serves all cells.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVerwendungszweck;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class VerwendungszweckRenderer extends DefaultTableCellRenderer implements JEdiViewResource {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object object, boolean selected,
                                                   boolean focused, int row, int column) {
        // These setters also reset the unselected colours DefaultTableCellRenderer falls back to,
        // which would otherwise keep a diff background from a previous cell.
        this.setForeground(table.getForeground());
        this.setBackground(table.getBackground());

        // The model passes the row item for every column; an item of another type fails here with
        // ClassCastException.
        final MergedVerwendungszweck mergedVerwendungszweck = (MergedVerwendungszweck) object;
        String value = this.getColumnValue(column, mergedVerwendungszweck);

        // Cleared first because the instance is shared, so flag columns and null values show no
        // tooltip when the row is unchanged.
        this.setToolTipText(null);
        // column > 5 covers 6, 7 and 8; column 5 is the left-aligned explanation.
        if (column == 2 || column == 3 || column == 4 || column > 5) {
            this.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            this.setHorizontalAlignment(SwingConstants.LEADING);
            if (value != null) {
                this.setToolTipText(Utils.convertToHtmlText(value, true));
            }
        }

        final ViewDiffStatus status = mergedVerwendungszweck.getStatus();
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // Returns this renderer with text and selection colours set, which the following lines
            // build on.
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, focused, row, column);

            final Color originalBackground = this.getBackground();
            // Reads the colour the default rendering just chose, so a selected row starts from the
            // selection background.
            final Color background = RendererTools.setColumnBackgroundByStatus(status, selected, originalBackground);
            this.setBackground(background);
            this.setForeground(selected ? Color.BLACK : table.getForeground());

            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // Flag cells show their own value above the change list; text cells show only the
                // changes.
                if (column == 2 || column == 3 || column == 4 || column > 5) {
                    this.setToolTipText("<html>" +
                            Utils.convertToHtmlText(value, false) +
                            "<br><br>" +
                            this.getChanges(mergedVerwendungszweck) +
                            "</html>");
                } else {
                    this.setToolTipText("<html>" + this.getChanges(mergedVerwendungszweck) + "</html>");
                }
            } else {
                // Any other status that is not SAME gets the plain value tooltip, on flag columns
                // too.
                this.setToolTipText(Utils.convertToHtmlText(value));
            }

            return label;
        } else {
            return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        }
    }

    /**
     * Adds one entry for each old value that is not null, in the order of the checks below, and
     * counts them to choose the heading. For example, an old description plus an old value for Nb
     * give counter 2 and the plural key codecomponent.aenderungen. With one entry or none the
     * singular key is used, and the heading is returned even when the list is empty.
     */
    private String getChanges(MergedVerwendungszweck mergedVerwendungszweck) {
        String changelist = "";
        int counter = 0;

        if (mergedVerwendungszweck.getOldBezeichnung() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.bezeichnung"),
                    mergedVerwendungszweck.getOldBezeichnung());
            counter++;
        }
        if (mergedVerwendungszweck.getOldErlaeuterung() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.erlaeuterung"),
                    mergedVerwendungszweck.getOldErlaeuterung());
            counter++;
        }
        if (mergedVerwendungszweck.getOldMalo() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.malo"),
                    mergedVerwendungszweck.getOldMalo());
            counter++;
        }
        if (mergedVerwendungszweck.getOldTranche() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.tranche"),
                    mergedVerwendungszweck.getOldTranche());
            counter++;
        }
        if (mergedVerwendungszweck.getOldNelo() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.nelo"),
                    mergedVerwendungszweck.getOldNelo());
            counter++;
        }
        if (mergedVerwendungszweck.getOldNb() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.nb"),
                    mergedVerwendungszweck.getOldNb());
            counter++;
        }
        if (mergedVerwendungszweck.getOldLf() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.lf"),
                    mergedVerwendungszweck.getOldLf());
            counter++;
        }
        if (mergedVerwendungszweck.getOldUenb() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.verwendungszweck.uenb"),
                    mergedVerwendungszweck.getOldUenb());
            counter++;
        }

        if (counter > 1) {
            return "<b>" + this.getString("codecomponent.aenderungen") + "</b>" + "<br>" + changelist;
        } else {
            return "<b>" + this.getString("codecomponent.aenderung") + "</b>" + "<br>" + changelist;
        }

    }

    /**
     * Returns the given value from a specified column of a merged verwendungszweck.
     */
    private String getColumnValue(int column, MergedVerwendungszweck mergedVerwendungszweck) {
        // Flag columns return whatever RendererTools.returnStringFromBoolean makes of the boolean;
        // indices above 8 return null.
        String value = null;

        switch (column) {
            case 0:
                value = mergedVerwendungszweck.getCode();
                break;

            case 1:
                value = mergedVerwendungszweck.getBezeichnung();
                break;

            case 2:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getMalo());
                break;

            case 3:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getTranche());
                break;

            case 4:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getNelo());
                break;

            case 5:
                value = mergedVerwendungszweck.getErlaeuterung();
                break;

            case 6:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getNb());
                break;

            case 7:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getLf());
                break;

            case 8:
                value = RendererTools.returnStringFromBoolean(mergedVerwendungszweck.getUenb());
                break;
        }

        return value;
    }
}
