/*
 * Renders the two columns of the location structure table, code and Bezeichnung, from one
 * MergedLokationsStruktur per row, and colours rows by diff status in the same way as the other
 * code list renderers. Rows that are not SAME get a RendererTools background. DIFFERENT rows get a
 * tooltip with the cell value followed by the old Bezeichnung, if there is one.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsStruktur;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LokationsStrukturRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The colours are reset from the table first, because one renderer instance paints every
        // cell.
        setForeground(table.getForeground());
        setBackground(table.getBackground());

        MergedLokationsStruktur mergedLokationsStruktur = (MergedLokationsStruktur) value;
        String columnValue = getColumnValue(column, mergedLokationsStruktur);
        setHorizontalAlignment(SwingConstants.LEADING);
        setToolTipText(Utils.convertToHtmlText(columnValue));

        ViewDiffStatus status = mergedLokationsStruktur.getStatus();
        if (status == null || status.equals(ViewDiffStatus.SAME)) {
            return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
        } else {
            JLabel defaultRenderer = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            // getBackground() is read after the superclass call, so for a selected cell the status
            // colour is based on the selection background.
            Color background = RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground());
            setBackground(background);

            setForeground(isSelected ? Color.BLACK : table.getForeground());
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // Each cell of a DIFFERENT row shows its value and a blank line. When there is no
                // old Bezeichnung, getChanges returns an empty string and the tooltip ends after
                // that blank line.
                if (column >= 0) {
                    setToolTipText("<html>" + Utils.convertToHtmlText(columnValue, false) + "<br><br>" + getChanges(mergedLokationsStruktur) + "</html>");
                } else {
                    setToolTipText("<html>" + getChanges(mergedLokationsStruktur) + "</html>");
                }
            } else {
                setToolTipText(Utils.convertToHtmlText(columnValue));
            }
            return defaultRenderer;
        }
    }

    /**
     * Only the old Bezeichnung is checked, labelled with the text under
     * codecomponent.zeitreihen.comment. Because there can be at most one change, the heading is
     * always the singular codecomponent.aenderung.
     */
    private String getChanges(MergedLokationsStruktur mergedLokationsStruktur) {
        String changes = "";

        if (mergedLokationsStruktur.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.zeitreihen.comment"), mergedLokationsStruktur.getOldBezeichnung());

            return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
        }

        // Without an old Bezeichnung the result is empty, with no heading at all.
        return changes;
    }

    /**
     * Column 0 is the code and 1 the Bezeichnung; any other index gives null, shown as an empty
     * cell.
     */
    private String getColumnValue(int column, MergedLokationsStruktur lokationsStruktur) {
        switch (column) {
            case 0:  return lokationsStruktur.getCode();
            case 1:  return lokationsStruktur.getBezeichnung();
            default: return null;
        }
    }
}
