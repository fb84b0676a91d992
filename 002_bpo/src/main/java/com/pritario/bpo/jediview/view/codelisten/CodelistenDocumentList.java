/*
 * Renders codelist documents as a list whose rows show a German document label with the BDEW
 * version, the release date, and a marker when an older document of the same type exists. The
 * displayed model comes from filteredSummary, while the full summary passed alongside is used only
 * by the renderer to find each row's predecessor. getDocumentListName is static and also builds
 * the tooltip text for that predecessor.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.codelisten.CodelistenSummaryConfiguration;
import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class CodelistenDocumentList extends JList<CodelistenSummaryConfiguration> implements JEdiViewResource {

    /**
     * The full list, in the caller's sort order; the renderer looks up predecessors here rather
     * than in the displayed model, so a row in the newest-only view still finds its older version.
     */
    private final List<CodelistenSummaryConfiguration> summary;

    private enum DocumentName {
        ArtikelnummernDokument("Codeliste der Artikelnummern und Artikel-ID"),
        MessproduktDokument("Codeliste der Konfigurationen"),
        LokationsbuendelDokument("Codeliste der Lokationsbündelstrukturen"),
        VerwendungszweckDokument("Codeliste der Verwendungszwecke"),
        Zeitreihentypen("Codeliste der Zeitreihentypen");

        private final String asString;

        DocumentName(String asString) {
            this.asString = asString;
        }

        public String getAsString() {
            return asString;
        }
    }

    public CodelistenDocumentList(List<CodelistenSummaryConfiguration> filteredSummary, List<CodelistenSummaryConfiguration> summary) {
        // The model is a copy, so later changes to filteredSummary do not reach the list.
        super(new Vector<>(new Vector<>(filteredSummary)));
        this.summary = summary;
        setCellRenderer(new CodelistenRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setBorder(BorderFactory.createLineBorder(Color.black));
    }

    /**
     * Minimum widths for the name and release labels; every row uses them, so the columns line up
     * even for short names.
     */
    public int getNameColumnWidth() {
        return 350;
    }

    public int getDateColumnWidth() {
        return 50;
    }

    private class CodelistenRenderer extends JPanel implements ListCellRenderer<CodelistenSummaryConfiguration> {

        private final JLabel codelistNameLabel;
        private final JLabel codeListReleaseLabel;
        /**
         * Shown only for rows that have a predecessor; hidden otherwise.
         */
        private final JLabel bubble = new JLabel("°");

        public CodelistenRenderer() {
            super(new BorderLayout(0, 0));
            // The preferred width is raised to at least getNameColumnWidth(): a label needing 280
            // pixels reports 350.
            codelistNameLabel = new JLabel("") {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, getNameColumnWidth());
                    return dim;
                }
            };

            codeListReleaseLabel = new JLabel("") {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, getDateColumnWidth());
                    return dim;
                }
            };

            JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));

            fixedColumns.add(codelistNameLabel);
            fixedColumns.add(codeListReleaseLabel);
            fixedColumns.add(bubble);

            add(fixedColumns, BorderLayout.WEST);
            fixedColumns.setOpaque(false);
            codelistNameLabel.setOpaque(false);
            codeListReleaseLabel.setOpaque(false);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends CodelistenSummaryConfiguration> list, CodelistenSummaryConfiguration value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {

            // One renderer panel paints every row, so each call resets the text, colours, bubble
            // and tooltip; otherwise state from the previously painted row would carry over.
            setOpaque(true);
            codelistNameLabel.setText(getDocumentListName(value));
            codeListReleaseLabel.setText(" (" + new SimpleDateFormat("dd.MM.yyyy").format(value.getRelease()) + ")");

            Color backColor = (isSelected) ? list.getSelectionBackground() : Color.WHITE;
            setBackground(backColor);

            bubble.setVisible(false);
            setToolTipText(null);
            // the bubble marks documents that have an older version of the same type to compare against
            int indexSummaryDocuments = summary.indexOf(value);
            // Index 0 has no predecessor and -1 means the value is not in summary; both leave the
            // bubble hidden. The preceding entry must also share the type, since in a type-sorted
            // summary the first document of a type follows the newest of another type.
            if (indexSummaryDocuments > 0) {

                CodelistenSummaryConfiguration vergleichDocument = summary.get(indexSummaryDocuments - 1);
                if (vergleichDocument.getType().equals(value.getType())) {
                    setToolTipText(getString("codecomponent.vergleich") + " " + getDocumentListName(vergleichDocument) + " (" + new SimpleDateFormat("dd.MM.yyyy").format(vergleichDocument.getRelease()) + ")");
                    bubble.setVisible(true);
                }
            }

            codelistNameLabel.setForeground(Color.BLACK);
            codeListReleaseLabel.setForeground(Color.BLACK);

            return this;
        }
    }

    /**
     * The label is the type's German name plus a space and the BDEW version. Any type matched by
     * no branch, including ZEITREIHEN, gets the Zeitreihentypen label.
     */
    public static String getDocumentListName(CodelistenSummaryConfiguration value) {

        String namePref;

        final ViewCodelisten.Type type = value.getType();

        if (ViewCodelisten.Type.ARTIKELNUMMER.equals(type)) {
            namePref = DocumentName.ArtikelnummernDokument.asString;
        }else if (ViewCodelisten.Type.MESSPRODUKT.equals(type)) {
            namePref = DocumentName.MessproduktDokument.asString;
        } else if (ViewCodelisten.Type.LOKATIONSBUENDEL.equals(type)) {
            namePref = DocumentName.LokationsbuendelDokument.asString;
        } else if (ViewCodelisten.Type.VERWENDUNGSZWECK.equals(type)) {
            namePref = DocumentName.VerwendungszweckDokument.asString;
        } else {
            namePref = DocumentName.Zeitreihentypen.asString;
        }

        return namePref + " " + value.getBdewVersion();

    }

}
