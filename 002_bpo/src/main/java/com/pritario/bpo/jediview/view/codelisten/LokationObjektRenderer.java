/*
 * Renders the cells of the location object table from one MergedLokationsObjekt per row, mapping
 * eight column indexes to its fields and colouring the row by its diff status. A missing or SAME
 * status gives the default look. Any other status gets a RendererTools background computed from
 * the table's own background. DIFFERENT rows also get a tooltip that shows the cell value followed
 * by the old values collected by getChanges.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsObjekt;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LokationObjektRenderer extends DefaultTableCellRenderer implements JEdiViewResource {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The colours are reset from the table first, because this single renderer instance paints
        // every cell in turn.
        setForeground(table.getForeground());
        setBackground(table.getBackground());

        // The model hands the whole row object to every column, so the cast holds for each cell.
        MergedLokationsObjekt mergedLokationsObjekt = (MergedLokationsObjekt) value;
        String columnValue = getColumnValue(column, mergedLokationsObjekt);
        setHorizontalAlignment(SwingConstants.LEADING);
        // This is the default tooltip; it is replaced below only for rows whose status is not
        // SAME.
        setToolTipText(Utils.convertToHtmlText(columnValue));

        ViewDiffStatus status = mergedLokationsObjekt.getStatus();
        if (status == null || status.equals(ViewDiffStatus.SAME)) {
            return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
        } else {
            JLabel defaultRenderer = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            // Unlike the Konfigurationsprodukt renderer, this one passes the table's own
            // background, so a selected cell's status colour does not start from the selection
            // background set by the superclass call.
            Color background = RendererTools.setColumnBackgroundByStatus(status, isSelected, table.getBackground());
            setBackground(background);

            setForeground(isSelected ? Color.BLACK : table.getForeground());
            if (status.equals(ViewDiffStatus.DIFFERENT)) {
                // Column indexes from JTable are 0 or greater, so each cell of a DIFFERENT row
                // shows its value, then a blank line, then the change list.
                if (column >= 0) {
                    setToolTipText("<html>" + Utils.convertToHtmlText(columnValue, false) + "<br><br>" + getChanges(mergedLokationsObjekt) + "</html>");
                } else {
                    setToolTipText("<html>" + getChanges(mergedLokationsObjekt) + "</html>");
                }
            } else {
                setToolTipText(Utils.convertToHtmlText(columnValue));
            }
            return defaultRenderer;
        }
    }

    /**
     * Checks seven old-value fields in a fixed order (Objekt, Ebene, Richtung, Flexibilitaet,
     * Anzahl, ReferenzMelo, ReferenzNelo) and appends each one that is non-null, so the tooltip
     * order differs from the column order. For example, an old Ebene and an old Anzahl give index
     * 2 and the plural heading codecomponent.aenderungen. A single change, or none, gives the
     * singular heading.
     */
    private String getChanges(MergedLokationsObjekt mergedLokationsObjekt) {
        String changes = "";

        int index = 0;
        //TODO: Übersetzungen
        if (mergedLokationsObjekt.getOldObjekt() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.objekt"), mergedLokationsObjekt.getOldObjekt());
            index++;
        }

        if (mergedLokationsObjekt.getOldEbene() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.ebene"), mergedLokationsObjekt.getOldEbene());
            index++;
        }

        if (mergedLokationsObjekt.getOldRichtung() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.richtung"), mergedLokationsObjekt.getOldRichtung());
            index++;
        }

        if (mergedLokationsObjekt.getOldFlexibilitaet() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.flexibilitaet"), mergedLokationsObjekt.getOldFlexibilitaet());
            index++;
        }

        if (mergedLokationsObjekt.getOldAnzahl() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.anzahl"), mergedLokationsObjekt.getOldAnzahl());
            index++;
        }

        if (mergedLokationsObjekt.getOldReferenzMelo() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.referenzMelo"), mergedLokationsObjekt.getOldReferenzMelo());
            index++;
        }

        if (mergedLokationsObjekt.getOldReferenzNelo() != null) {
            changes = RendererTools.addChangesToTooltip(changes, getString("codecomponent.lokation.objekt.referenzNelo"), mergedLokationsObjekt.getOldReferenzNelo());
            index++;
        }

        if (index > 1) {
            return "<b>" + getString("codecomponent.aenderungen") + "</b><br>" + changes;
        } else {
            return "<b>" + getString("codecomponent.aenderung") + "</b><br>" + changes;
        }
    }

    /**
     * The order must match the headers in LokationsObjektTable.getColumnName. Code is 0, then
     * Objekt, Richtung, Ebene, Flexibilitaet, Anzahl, ReferenzMelo and ReferenzNelo up to 7. Any
     * other index gives null, which shows as an empty cell.
     */
    private String getColumnValue(int column, MergedLokationsObjekt lokationsObjekt) {
        switch (column) {
            case 0:
                return lokationsObjekt.getCode();
            case 1:
                return lokationsObjekt.getObjekt();
            case 2:
                return lokationsObjekt.getRichtung();
            case 3:
                return lokationsObjekt.getEbene();
            case 4:
                return lokationsObjekt.getFlexibilitaet();
            case 5:
                return lokationsObjekt.getAnzahl();
            case 6:
                return lokationsObjekt.getReferenzMelo();  //TODO: wie gebe ich einfach nur ja/nein oder leer heraus?
            case 7:
                return lokationsObjekt.getReferenzNelo();
            default:
                return null;
        }
    }
}
