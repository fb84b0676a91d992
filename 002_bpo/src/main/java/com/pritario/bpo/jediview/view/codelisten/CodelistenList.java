/*
 * Shows a fixed set of code list names in a single-selection Swing list and paints each row by its
 * comparison status. The constructor hands the status map to one renderer. For each row the
 * renderer looks up the name in that map: an entry with DIFFERENT gives yellow, any other entry
 * gives green, and a name with no entry gets white, or the list's selection colour when selected.
 * The renderer reuses one panel and one label for every row, so each call resets text and colours.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class CodelistenList extends JList<CodelistenList.CodelistName> {

    /**
     * Each constant carries the text shown in the list in asString, and the renderer reads that
     * field rather than the constant's name, so Artikelids is displayed as "Artikel-ID".
     */
    public enum CodelistName {
        Artikelnummern("Artikelnummern"),
        Artikelids("Artikel-ID"), //TODO Übersetzungen
        Messprodukte("Messprodukte"),
        Messproduktpositionscodes("Messprodukt-Position-Codes"),
        Konfigurationsprodukte("Konfigurationsprodukte"),
        Produktcodes("Produkt-Codes"),
        Zeitreihentypen("Zeitreihentypen"),
        Lokationsbuendel("Lokationsb\u00fcndel"),
        Verwendungszweck("Verwendungszweck");

        private final String asString;

        CodelistName(String asString) {
            this.asString = asString;
        }
    }

    /**
     * The vector's order is the row order. The status map is stored by the renderer without
     * copying, so entries added to it later affect the next repaint.
     */
    public CodelistenList(Vector<CodelistName> vector, Map<CodelistName, ViewDiffStatus> codelistStatus) {
        super(vector);

        setCellRenderer(new CodelistenRenderer(codelistStatus));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A fixed 200 x 160 pixel preferred size means the list's preferred size does not grow
        // with the number of rows.
        setPreferredSize(new Dimension(200, 160));
        setBorder(BorderFactory.createLineBorder(Color.black));
    }

    private class CodelistenRenderer extends JPanel implements ListCellRenderer<CodelistName> {
        private final JLabel codelistNameLabel;

        private final Map<CodelistName, ViewDiffStatus> codelistStatus;

        public CodelistenRenderer(Map<CodelistName, ViewDiffStatus> codelistStatus) {
            super(new BorderLayout(0, 0));
            this.codelistStatus = codelistStatus;

            //TODO Umbennen !
            codelistNameLabel = new JLabel("") {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    // The label is at least getNameColumnWidth() (200 px) wide, so short names line
                    // up. Longer names keep their own width.
                    dim.width = Math.max(dim.width, getNameColumnWidth());
                    return dim;
                }
            };

            //CodelistNamePanel
            JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));//TODO: Alignment Korrektur?
            fixedColumns.add(codelistNameLabel);
            add(fixedColumns, BorderLayout.WEST);

            fixedColumns.setOpaque(false);
            codelistNameLabel.setOpaque(false);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends CodelistName> list, CodelistName value, int index, boolean isSelected, boolean cellHasFocus) {
            // Set on every call so the background chosen below is painted behind the inner panel
            // and label, which are both non-opaque.
            setOpaque(true);
            codelistNameLabel.setText(value.asString);
            Color backColor;
            // The stream over keySet tests membership with equals, which gives the same result as
            // containsKey; a name without an entry goes to the else branch.
            if (codelistStatus.keySet().stream()
                    .anyMatch(codelistName -> codelistName.equals(value))) {
                ViewDiffStatus status = codelistStatus.get(value);
                // Any status other than DIFFERENT, such as SAME, gives green. Selected rows use
                // darker() of the same colour, so the selection shows without losing the status
                // colour.
                if (status.equals(ViewDiffStatus.DIFFERENT)) {
                    backColor = isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW;
                } else {
                    backColor = isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN;
                }
            }else {
                backColor = isSelected ? list.getSelectionBackground() : Color.WHITE;
            }

            setBackground(backColor);
            // The foreground is forced to black on every row, including selected ones, so the text
            // does not take the list's selection foreground.
            codelistNameLabel.setForeground(Color.BLACK);

            // The same panel instance is returned for every row and JList paints it once per cell,
            // which is why each call overwrites the text and the background.
            return this;
        }
    }

    /**
     * Minimum pixel width of the name label in each row, read by the label's getPreferredSize
     * override.
     */
    public int getNameColumnWidth() {
        return 200;
    }

}
