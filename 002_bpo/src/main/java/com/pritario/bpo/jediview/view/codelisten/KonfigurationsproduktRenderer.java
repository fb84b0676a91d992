/*
 * Renders each cell of the configuration product table from a MergedKonfigurationsprodukt row
 * object, choosing the text by column index and the colours by the row's diff status. Rows with no
 * status or SAME get the default table look. Rows with any other status get a background from
 * RendererTools. DIFFERENT rows also get a tooltip listing the old values, built by getChanges.
 * The column order in getColumnValue has to match the headers in KonfigurationsproduktTable.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedKonfigurationsprodukt;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class KonfigurationsproduktRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Foreground and background are reset from the table first because one renderer instance
        // paints every cell and would otherwise keep the previous cell's colours.
        setForeground(table.getForeground());
        setBackground(table.getBackground());

        // The table model returns the whole row object for every column, so this cast holds for
        // any cell, and only the column index decides which field is shown.
        MergedKonfigurationsprodukt mergedKonfigurationsprodukt = (MergedKonfigurationsprodukt) value;
        String columnValue = getColumnValue(column, mergedKonfigurationsprodukt);
        setHorizontalAlignment(SwingConstants.LEADING);
        setToolTipText(Utils.convertToHtmlText(columnValue, true));

        ViewDiffStatus status = mergedKonfigurationsprodukt.getStatus();
        if (status == null || status.equals(ViewDiffStatus.SAME)) {
            // The superclass call sets the text and the table's selection and focus look, and
            // returns this renderer itself.
            return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
        } else {
            JLabel defaultRenderer = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            // getBackground() is read after the superclass call, so for a selected cell the status
            // colour is derived from the selection background the superclass has just set.
            Color background = RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground());
            setBackground(background);

            setForeground(isSelected ? Color.BLACK : table.getForeground());
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // Only the Bezeichnung column (1) shows its own value above the change list; the
                // other columns show just the changes.
                if (column == 1) {
                    setToolTipText("<html>" + Utils.convertToHtmlText(columnValue, false) + "<br><br>" + getChanges(mergedKonfigurationsprodukt) + "</html>");
                } else {
                    setToolTipText("<html>" + getChanges(mergedKonfigurationsprodukt) + "</html>");
                }
            } else {
                setToolTipText(Utils.convertToHtmlText(columnValue, true));
            }
            return defaultRenderer;
        }
    }

    /**
     * Appends each old value that is present and counts them to choose the heading. One changed
     * field gives the singular key codecomponent.aenderung, and both fields give
     * codecomponent.aenderungen. With neither set, the singular heading appears over an empty
     * list.
     */
    private String getChanges(MergedKonfigurationsprodukt mergedKonfigurationsprodukt) {
        String changes = "";

        int index = 0;
        if (mergedKonfigurationsprodukt.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.konfigurationsprodukt.bezeichnung"), mergedKonfigurationsprodukt.getOldBezeichnung());
            index++;
        }

        if (mergedKonfigurationsprodukt.getOldBestellbareMarktrollen() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.konfigurationsprodukt.bestellbareMarktrolle"), mergedKonfigurationsprodukt.getOldBestellbareMarktrollen());
            index++;
        }

        if (index > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        } else {
            return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
        }
    }

    /**
     * Column 0 is the code, 1 the Bezeichnung and 2 the bestellbare Marktrollen. Any other index
     * gives null, which DefaultTableCellRenderer shows as empty text.
     */
    private String getColumnValue(int column, MergedKonfigurationsprodukt konfigurationsprodukt) {
        switch (column) {
            case 0:
                return konfigurationsprodukt.getCode();
            case 1:
                return konfigurationsprodukt.getBezeichnung();
            case 2:
                return konfigurationsprodukt.getBestellbareMarktrollen();
            default:
                return null;
        }
    }
}
