/*
 * Draws every cell of a table whose rows are MergedArtikelnummer objects. getColumnValue picks the
 * text for each of the 17 columns: strings for columns 0 to 3, 15 and 16, and flags turned into
 * text by RendererTools.returnStringFromBoolean for columns 4 to 14. Rows with a null or SAME
 * ViewDiffStatus are drawn by the standard label renderer with a plain tooltip on columns 0 and 3.
 * Other statuses get a status-dependent background and a tooltip, and for DIFFERENT that tooltip
 * also lists the old values gathered by getChanges. One shared instance draws all cells, so colors
 * and tooltip are reset at the start of every call.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelnummer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shared by all cells of an ArtikelnummerTable, so nothing set for one cell may be relied on for
 * the next.
 */
public class ArtikelnummernRenderer extends DefaultTableCellRenderer implements JEdiViewResource {
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        // Reset component back to "default" value. Otherwise the value of a selected row is carried
        // over to other rows.
        setForeground(table.getForeground());
        // DefaultTableCellRenderer stores this color as its unselected background, which clears
        // any status color left over from the previous cell.
        setBackground(table.getBackground());

        // Throws ClassCastException if the table's list holds anything other than
        // MergedArtikelnummer.
        final MergedArtikelnummer mergedArtikelnummer = (MergedArtikelnummer) value;
        final String columnValue = getColumnValue(column, mergedArtikelnummer);

        // Clearing first means every branch below starts without a tooltip and only sets one where
        // it is needed.
        setToolTipText(null);

        // Column 1 and the flag and amount columns 4 to 16 are centered. Columns 0, 2 and 3 are
        // left-aligned, and of these only 0 and 3 get a tooltip, and only when their value is not
        // null.
        if (column == 1 || column > 3) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            setHorizontalAlignment(SwingConstants.LEADING);
            if (columnValue != null) {
                if (column == 0 || column == 3) {
                    setToolTipText(Utils.convertToHtmlText(columnValue, true));
                }
            }
        }

        final ViewDiffStatus status = mergedArtikelnummer.getStatus();
        // Highlighting applies to every status except SAME; a null status falls through to the
        // plain path below.
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {

            // super fills in the text and the selection colors and returns this label, so the
            // color calls that follow must run after it to take effect.
            final JLabel renderer = (JLabel) super
                    .getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            // getBackground() now reflects selection, so RendererTools can combine the status with
            // the selected or unselected base color.
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            setForeground(isSelected ? Color.BLACK : table.getForeground());

            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // Column 1 and the flag and amount columns fall to the else branch and show only
                // the change list.
                if (column == 0 || column == 2 || column == 3) {
                    // 0 = Artikel, 2 = BDEW Artikelnummer, 3 Hinweise. All these display
                    // strings and therefore get both the tooltip and text comparisons.
                    setToolTipText("<html>" + Utils.convertToHtmlText(columnValue, false) + "<br><br>"
                                           + getChanges(mergedArtikelnummer) + "</html>");
                } else {
                    setToolTipText("<html>" + getChanges(mergedArtikelnummer) + "</html>");
                }
            } else {
                // Any other non-SAME status shows the cell's own text, converted by
                // Utils.convertToHtmlText, as tooltip in every column.
                setToolTipText(Utils.convertToHtmlText(columnValue, true));
            }

            return renderer;
        }

        // Unchanged rows: the alignment and tooltip chosen above stay, and the default renderer
        // supplies the text and colors.
        return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
    }

    /**
     * Walks the sixteen old-value getters in roughly column order and appends each non-null one
     * via RendererTools.addChangesToTooltip, labelled with the same resource key as its column
     * header. index counts the appended entries for the heading below. Column 2 has no old-value
     * check here. The old WIM value is labelled with the wimC key, matching column 9, which shows
     * getWim.
     */
    private String getChanges(final MergedArtikelnummer mergedArtikelnummer) {
        String changes = "";
        int index = 0;

        if (mergedArtikelnummer.getOldArtikel() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.artikel"),
                                                        mergedArtikelnummer.getOldArtikel());
            index++;
        }
        if (mergedArtikelnummer.getOldArtikelnummer() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.artikelnummer"),
                                                        mergedArtikelnummer.getOldArtikelnummer());
            index++;
        }
        if (mergedArtikelnummer.getOldHinweise() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.hinweis"),
                                                        mergedArtikelnummer.getOldHinweise());
            index++;
        }
        if (mergedArtikelnummer.getOldGpkeA() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.gpkeA"),
                                                        mergedArtikelnummer.getOldGpkeA());
            index++;
        }
        if (mergedArtikelnummer.getOldGeliA() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.geliA"),
                                                        mergedArtikelnummer.getOldGeliA());
            index++;
        }
        if (mergedArtikelnummer.getOldGpkeB() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.gpkeB"),
                                                        mergedArtikelnummer.getOldGpkeB());
            index++;
        }
        if (mergedArtikelnummer.getOldGeliB() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.geliB"),
                                                        mergedArtikelnummer.getOldGeliB());
            index++;
        }
        if (mergedArtikelnummer.getOldMabis() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.mabis"),
                                                        mergedArtikelnummer.getOldMabis());
            index++;
        }
        if (mergedArtikelnummer.getOldWim() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.wimC"),
                                                        mergedArtikelnummer.getOldWim());
            index++;
        }
        if (mergedArtikelnummer.getOldWimH() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.wimH"),
                                                        mergedArtikelnummer.getOldWimH());
            index++;
        }
        if (mergedArtikelnummer.getOldMmm() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.mmm"),
                                                        mergedArtikelnummer.getOldMmm());
            index++;
        }
        if (mergedArtikelnummer.getOldKapazitaet() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.kapazitaet"),
                                                        mergedArtikelnummer.getOldKapazitaet());
            index++;
        }
        if (mergedArtikelnummer.getOldGeraeteuebernahme() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.geraeteuebernahme"),
                                                        mergedArtikelnummer.getOldGeraeteuebernahme());
            index++;
        }
        if (mergedArtikelnummer.getOldAuslaufend() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.auslaufend"),
                                                        mergedArtikelnummer.getOldAuslaufend());
            index++;
        }
        if (mergedArtikelnummer.getOldMengeEnergetisch() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.mengeEnergetisch"),
                                                        mergedArtikelnummer.getOldMengeEnergetisch());
            index++;
        }
        if (mergedArtikelnummer.getOldMengeZeitlich() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                                                        getString("codecomponent.artikelnummer.mengeZeitlich"),
                                                        mergedArtikelnummer.getOldMengeZeitlich());
            index++;
        }

        // For example, if only getOldHinweise and getOldMabis are non-null, index is 2 and the
        // plural heading is used. One entry gives the singular heading, and no entries give the
        // singular heading with an empty list.
        if (index > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        }
        return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
    }

    /**
     * Column indexes here must match the header order in ArtikelnummerTable; columns 15 and 16
     * return stored strings rather than flags.
     */
    private String getColumnValue(final int column, final MergedArtikelnummer mergedArtikelnummer) {

        switch (column) {
            case 0:
                return mergedArtikelnummer.getArtikel();
            case 1:
                // getArtikelnummer() must not be null for this column, since toString is called on
                // it directly.
                return mergedArtikelnummer.getArtikelnummer().toString();
            case 2:
                return mergedArtikelnummer.getBdewArtikelnummer();
            case 3:
                return mergedArtikelnummer.getHinweise();
            case 4:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getGpkeA());
            case 5:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getGeliA());
            case 6:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getGpkeB());
            case 7:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getGeliB());
            case 8:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getMabis());
            case 9:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getWim());
            case 10:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getWimH());
            case 11:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getMmm());
            case 12:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getKapazitaet());
            case 13:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getGeraeteuebernahme());
            case 14:
                return RendererTools.returnStringFromBoolean(mergedArtikelnummer.getAuslaufend());
            case 15:
                return mergedArtikelnummer.getMengeEnergetisch();
            case 16:
                return mergedArtikelnummer.getMengeZeitlich();
            // Indexes outside 0 to 16 yield null, which leaves the cell blank and, in the plain
            // path, without a tooltip.
            default:
                return null;
        }
    }
}
