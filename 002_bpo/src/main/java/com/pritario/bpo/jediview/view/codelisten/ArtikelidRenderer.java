/*
 * Draws every cell of a table whose rows are MergedArtikelid objects. Each cell receives the whole
 * row object, and getColumnValue picks the string shown for that column; columns 3 to 7 are flags
 * turned into text by RendererTools.returnStringFromBoolean. A row whose ViewDiffStatus is null or
 * SAME is drawn by the standard label renderer with an optional plain tooltip. Any other status
 * gets a status-dependent background and a tooltip, and for DIFFERENT that tooltip also lists the
 * old values collected by getChanges. One renderer instance serves all cells, so every call starts
 * by resetting its colors.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One instance is shared by all cells of an ArtikelidTable, so any state set on it must be set
 * again on each call.
 */
public class ArtikelidRenderer extends DefaultTableCellRenderer implements JEdiViewResource {
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        // Reset component back to "default" value. Otherwise the value of a selected row is carried
        // over to other rows.
        setForeground(table.getForeground());
        // DefaultTableCellRenderer.setBackground also stores the color as the unselected
        // background used by later super calls, so without this line a status color from one row
        // would tint the next unchanged row.
        setBackground(table.getBackground());

        // The value must be a MergedArtikelid, otherwise this cast throws; the table model passes
        // the same row object for every column.
        final MergedArtikelid mergedArtikelid = (MergedArtikelid) value;
        final String columnValue = getColumnValue(column, mergedArtikelid);

        // Columns 0 to 2 hold text and are left-aligned, but only columns 0 and 1 get a tooltip,
        // and only when their value is not null. Every other case clears the tooltip so text from
        // an earlier cell does not linger.
        if (column < 3) {
            setHorizontalAlignment(SwingConstants.LEADING);
            if (columnValue != null && column < 2) {
                setToolTipText(Utils.convertToHtmlText(columnValue));
            } else {
                setToolTipText(null);
            }
        } else {
            setHorizontalAlignment(SwingConstants.CENTER);
            setToolTipText(null);
        }

        final ViewDiffStatus status = mergedArtikelid.getStatus();
        // Only rows marked with a status other than SAME are highlighted; a null status is treated
        // like SAME.
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {

            // super sets the text and the selection colors and returns this same label, so the
            // setters that follow must come after it, or their colors would be overwritten.
            final JLabel renderer = (JLabel) super
                    .getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            // After the super call, getBackground() holds the selection background for a selected
            // cell and the table background otherwise, and that value is passed in together with
            // the status.
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            setForeground(isSelected ? Color.BLACK : table.getForeground());

            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                if (column < 2) {
                    // First two columns (Artikelid and bezeichnung) hold the text and needs to show
                    // both the tooltip and text comparisons.
                    setToolTipText("<html>" + Utils.convertToHtmlText(columnValue, false) + "<br><br>"
                            + getChanges(mergedArtikelid) + "</html>");
                } else {
                    setToolTipText("<html>" + getChanges(mergedArtikelid) + "</html>");
                }
            } else {
                // A status that is neither SAME nor DIFFERENT shows only the cell's own text as
                // tooltip, for every column.
                setToolTipText(Utils.convertToHtmlText(columnValue));
            }

            return renderer;
        }

        // Plain rows keep the tooltip chosen above and the default colors.
        return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
    }

    /**
     * Builds the change list for the tooltip: each old field that is not null is appended through
     * RendererTools.addChangesToTooltip under its column header text, and index counts how many
     * were added.
     */
    private String getChanges(final MergedArtikelid mergedArtikelid) {
        String changes = "";
        int index = 0;

        if (mergedArtikelid.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelid.bezeichnung"),
                                                        mergedArtikelid.getOldBezeichnung());
            index++;
        }
        if (mergedArtikelid.getOldEinheit() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelid.einheit"),
                                                        mergedArtikelid.getOldEinheit());
            index++;
        }
        if (mergedArtikelid.getOldUtilmd() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelid.utilmd"),
                                                        mergedArtikelid.getOldUtilmd());
            index++;
        }
        if (mergedArtikelid.getOldPricat() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelid.pricat"),
                                                        mergedArtikelid.getOldPricat());
            index++;
        }
        if (mergedArtikelid.getOldInvoic() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelid.invoic"),
                                                        mergedArtikelid.getOldInvoic());
            index++;
        }

        // For example, a row with an old Bezeichnung and an old Einheit gives index 2 and the
        // plural heading. One change, or none, gives the singular heading, and with none the list
        // after it is empty.
        if (index > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        }
        return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
    }

    /**
     * Maps a column index to display text; the cases must stay in the same order as the column
     * names in ArtikelidTable. Unknown columns yield null.
     */
    private String getColumnValue(final int column, final MergedArtikelid mergedArtikelid) {
        final String artikelid = mergedArtikelid.getArtikelid();

        switch (column) {
        case 0: // ArtikelID
            return artikelid;
        case 1:
            return mergedArtikelid.getBezeichnung();
        case 2:
            return mergedArtikelid.getEinheit();
        case 3:
            return RendererTools.returnStringFromBoolean(mergedArtikelid.getUtilmd());
        case 4:
            return RendererTools.returnStringFromBoolean(mergedArtikelid.getPricat());
        case 5:
            return RendererTools.returnStringFromBoolean(mergedArtikelid.getInvoic());
        case 6:
            // Columns 6 and 7 are derived from the id's prefix, not from stored flags: an id
            // starting with "999" marks column 6, and one starting with "4-" marks column 7.
            return RendererTools.returnStringFromBoolean(artikelid.startsWith("999"));
        case 7:
            return RendererTools.returnStringFromBoolean(artikelid.startsWith("4-"));
        default:
            return null;
        }
    }
}
