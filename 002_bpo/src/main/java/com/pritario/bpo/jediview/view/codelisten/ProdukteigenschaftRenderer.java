/*
 * Renders each cell of a product-property table row from a MergedProdukteigenschaft, taking the
 * code or the description by column index. Rows whose diff status is null or SAME go straight to
 * the Swing default rendering. Other rows get a background from RendererTools, and DIFFERENT rows
 * get a tooltip that adds the old description collected by getChanges. One renderer instance draws
 * every cell, so each call first restores the table's colours before any diff colouring.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedProdukteigenschaft;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ProdukteigenschaftRenderer extends DefaultTableCellRenderer implements JEdiViewResource {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object object, boolean selected,
                                                   boolean focused, int row, int column) {
        // DefaultTableCellRenderer also keeps these as its unselected colours, so resetting them
        // here stops a diff background set for an earlier cell from carrying over into this one.
        this.setForeground(table.getForeground());
        this.setBackground(table.getBackground());

        // The table model passes the whole row item for every column, so the list given to
        // ProdukteigenschaftTable must hold only this type or the cast fails.
        final MergedProdukteigenschaft mergedProdukteigenschaft = (MergedProdukteigenschaft) object;
        String value = this.getColumnValue(column, mergedProdukteigenschaft);

        this.setHorizontalAlignment(SwingConstants.LEADING);
        this.setToolTipText(Utils.convertToHtmlText(value));

        final ViewDiffStatus status = mergedProdukteigenschaft.getStatus();
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // The default renderer returns itself, so label is this component with text and
            // selection colours already set; the next lines read and then override those colours.
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, selected, focused, row, column);

            final Color originalBackground = this.getBackground();
            // Reads the colour the default rendering just chose, so a selected row starts from the
            // selection background.
            final Color background = RendererTools.setColumnBackgroundByStatus(status, selected, originalBackground);
            this.setBackground(background);
            // Black text on a selected row keeps it readable on the status background.
            this.setForeground(selected ? Color.BLACK : table.getForeground());

            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                if (column >= 0) {
                    this.setToolTipText("<html>" +
                            Utils.convertToHtmlText(value, false) +
                            "<br><br>" +
                            this.getChanges(mergedProdukteigenschaft) +
                            "</html>");
                } else {
                    this.setToolTipText("<html>" + this.getChanges(mergedProdukteigenschaft) + "</html>");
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
     * With an old description it returns a bold heading, a line break and that one entry; without
     * one it returns an empty string and no heading.
     */
    private String getChanges(MergedProdukteigenschaft produkteigenschaft) {
        String changelist = "";

        if (produkteigenschaft.getOldBezeichnung() != null) {
            changelist = RendererTools.addChangesToTooltip(changelist,
                    this.getString("codecomponent.produkt.eigenschaft.bezeichnung"),
                    produkteigenschaft.getOldBezeichnung());

            return "<b>" + this.getString("codecomponent.aenderung") + "</b>" + "<br>" + changelist;
        }

        return changelist;
    }

    /**
     * Returns the given value from a specified column of a merged produkteigenschaft.
     */
    private String getColumnValue(int column, MergedProdukteigenschaft produkteigenschaft) {
        // Columns other than 0 and 1 leave the value null.
        String value = null;

        switch (column) {
            case 0:
                value = produkteigenschaft.getCode();
                break;

            case 1:
                value = produkteigenschaft.getBezeichnung();
                break;
        }

        return value;
    }
}
