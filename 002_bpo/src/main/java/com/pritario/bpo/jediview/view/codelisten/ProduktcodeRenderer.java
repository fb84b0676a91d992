/*
 * Paints each cell of the Produktcode table from one MergedProduktcode row object, picking the
 * field by column index. Rows with a non-SAME diff status get a status background. For DIFFERENT
 * rows, each cell's tooltip shows its value followed by the old values of the changed fields,
 * collected by getChanges. getBestellbare formats column 5 both for the current values and, inside
 * getChanges, for the old ones. It prefers the bestellbarePi text over the NB and LF flags.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedProduktcode;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the table of the Products Code
 *
 */
public class ProduktcodeRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    /**
     * Needs a non-null MergedProduktcode as value. Resetting to the table's colours first is
     * needed because DefaultTableCellRenderer keeps colours set through setForeground and
     * setBackground as its unselected colours. Without the reset, the previous cell's status
     * colour would remain.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        MergedProduktcode produktcode = (MergedProduktcode) value;
        String messString = getColumnValue(column, produktcode);
        setHorizontalAlignment(SwingConstants.LEADING);
        // make the tooltip
        this.setToolTipText(Utils.convertToHtmlText(messString));
        ViewDiffStatus status = produktcode.getStatus();
        // Differences
        if (status != null && !status.equals(ViewDiffStatus.SAME)) {
            // The super call returns this renderer with the text and default colours set, which is
            // why the status colours are applied after it.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row,
                    column);
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            setForeground(isSelected ? Color.BLACK : table.getForeground());
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // JTable passes column indexes starting at 0, so for DIFFERENT rows each cell, the
                // code column included, gets its value and the change list in one html tooltip.
                if (column >= 0) {
                    this.setToolTipText("<html>" + Utils.convertToHtmlText(messString, false) + "<br><br>"
                            + getChanges(produktcode) + "</html>");
                }
                else {
                    this.setToolTipText("<html>" + getChanges(produktcode) + "</html>");
                }
            }
            else {
                // Other non-SAME statuses keep the plain value as tooltip.
                this.setToolTipText(Utils.convertToHtmlText(messString));
            }
            return label;
        }
        else {
            return super.getTableCellRendererComponent(table, messString, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Adds one entry for each field with a non-null old value, then picks a plural heading when
     * nbChange exceeds 1. For example, old Ebene plus old Nb set gives nbChange 2 and the
     * aenderungen heading.
     */
    private String getChanges(MergedProduktcode produktcode) {
        String changes = "";
        int nbChange = 0; // counter of the number of changes on the CodeComponents fields
        if (produktcode.getOldBezeichnung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.produkt.code.bezeichnung"),
                    produktcode.getOldBezeichnung());
            nbChange++;
        }
        if (produktcode.getOldKapitel() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.produkt.code.kapitel"),
                    produktcode.getOldKapitel());
            nbChange++;
        }
        if (produktcode.getOldEbene() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.produkt.code.ebene"),
                    produktcode.getOldEbene());
            nbChange++;
        }
        if (produktcode.getOldWertedetails() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.produkt.code.wertedetail"),
                    produktcode.getOldWertedetails());
            nbChange++;
        }
        if (produktcode.getOldErlaeuterung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.produkt.code.erlaeuterung"),
                    produktcode.getOldErlaeuterung());
            nbChange++;
        }
        // The three fields share one column, so they produce a single entry counted once, with its
        // text taken from getBestellbare with old set to true. If old bestellbarePi is null and
        // only one of old Nb and old Lf is set, that text is empty.
        if (produktcode.getOldBestellbarePi() != null || produktcode.getOldLf() != null
                || produktcode.getOldNb() != null) {
            changes = RendererTools.addChangesToTooltip(changes,
                    getString("codecomponent.produkt.code.bestellbaerePi"), getBestellbare(produktcode, true));
            nbChange++;
        }
        if (nbChange > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        }
        return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
    }

    /**
     * Column order matches ProduktcodeTable's headers: code, Bezeichnung, Kapitel, Wertedetails,
     * Ebene, Bestellbare, Erlaeuterung; other indexes give null.
     */
    private String getColumnValue(int col, MergedProduktcode produktcode) {
        switch (col) {
        case 0:
            return produktcode.getCode();
        case 1:
            return produktcode.getBezeichnung();
        case 2:
            return produktcode.getKapitel();
        case 3:
            return produktcode.getWertedetails();
        case 4:
            return produktcode.getEbene();
        case 5:
            return getBestellbare(produktcode, false);
        case 6:
            return produktcode.getErlaeuterung();
        default:
            return null;
        }
    }

    /**
     * The old flag chooses between the current fields and the pre-merge fields; callers pass true
     * or false. A non-null bestellbarePi text wins; otherwise both flags must be non-null, and
     * each true flag adds its role in the order NB, LF.
     */
    private String getBestellbare(MergedProduktcode produktcode, Boolean old) {
        Boolean nb = null;
        Boolean lf = null;
        String bestellbarePi = null;

        // Assigns the values of the fields
        if (!old) {
            if (produktcode.getBestellbarePi() != null) {
                bestellbarePi = produktcode.getBestellbarePi();
            }
            else {
                nb = produktcode.getNb();
                lf = produktcode.getLf();
            }
        }
        else { // Values before the changement/merge
            if (produktcode.getOldBestellbarePi() != null) {
                bestellbarePi = produktcode.getOldBestellbarePi();
            }
            else {
                nb = produktcode.getOldNb();
                lf = produktcode.getOldLf();
            }
        }

        // bestellbaerePi has priority for the display
        if (bestellbarePi != null) {
            return bestellbarePi;
        }
        // Examples: nb true and lf true give "NB, LF"; nb false and lf true give "LF". Both false
        // give an empty string, the same result as when either flag is null.
        if (nb != null && lf != null) {
            List<String> roles = new ArrayList<>();
            if (nb) {
                roles.add("NB");
            }
            if (lf) {
                roles.add("LF");
            }
            return String.join(", ", roles);
        }
        return "";
    }
}
