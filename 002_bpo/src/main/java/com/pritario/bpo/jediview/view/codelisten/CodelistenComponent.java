/*
 * Shows the stored codelist documents in a window: a document list and the codelists of the
 * selected document in the upper half of a vertical split pane, and the entries of the selected
 * codelist in the lower half. The constructor loads the summary and the merged documents of every
 * kind with a key from LicenseInfo, then documentListActions makes the first selection. Each
 * selection change rebuilds CodelistenList or CodelistenEntryComponent from the current
 * documentList selection and ends in createComponent, which refills the split pane. documentList,
 * codeList, selectedCodelistName and codelistenEntries are shared state that each rebuild
 * replaces, so listeners must be attached to every new instance.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.CodelistenSummaryConfiguration;
import com.pritario.bpo.json.jediview.model.codelisten.ConfigWriter;
import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktDocument;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVwzDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

public class CodelistenComponent extends BaseFrame implements JEdiViewResource {

    /**
     * Created once and reused; every createComponent call swaps its top and bottom contents.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * Loaded once in the constructor; the get*Document lookups search these lists by BDEW version
     * and release.
     */
    private final List<MergedArtikelDocument> artikelDocuments;
    private final List<MergedMessproduktDocument> messproduktDocuments;
    private final List<MergedZeitDocument> zeitDocuments;
    private final List<MergedLokationDocument> lokationDocuments;
    private final List<MergedVwzDocument> vwzDocuments;
    /**
     * Replaced rather than updated whenever the checkbox toggles; a new list only reacts to clicks
     * once documentListActions has added its selection listener.
     */
    private CodelistenDocumentList documentList;
    private CodelistenList codeList;
    private CodelistenEntryComponent codelistenEntries;
    /**
     * Kept across document switches so that documentSelector can keep the same codelist selected
     * when the new document also offers it.
     */
    private CodelistenList.CodelistName selectedCodelistName;
    /**
     * After the constructor it holds no API EBD entries and is sorted by type, then BDEW version,
     * then release, so each type forms one contiguous run, oldest first.
     */
    List<CodelistenSummaryConfiguration> summary;
    /**
     * One entry per type: the last, and so newest, of each run in summary.
     */
    List<CodelistenSummaryConfiguration> onlyNewestDocumentsSummary = new ArrayList<>();

    /**
     * When selected, the document list shows all of summary; when cleared, only
     * onlyNewestDocumentsSummary.
     */
    private final JCheckBox onlyNewestDocumentsCheckbox = new JCheckBox(getString("codecomponent.allDocumentsCheckbox"));

    public CodelistenComponent() throws HeadlessException {
        super();

        setTitle(getString("codecomponent.header"));
        setLocationByPlatform(true);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is capped by the screen: on a 1366x768 screen the window becomes 1366 by 728,
        // the height staying 40 pixels below the screen height.
        ViewUtil.center(this, Math.min(1465, screen.width), Math.min(900, screen.height - 40));
        setLayout(new BorderLayout());
        LicenseInfo licenseInfo = new LicenseInfo();
        // The same key is passed to every ConfigWriter read below.
        String key = licenseInfo.getDecryptionKey();

        summary = ConfigWriter.readSummaryConfigurations(key);
        artikelDocuments = ConfigWriter.readMergedArtikelDocumentConfigurations(key);
        messproduktDocuments = ConfigWriter.readMergedMessproduktDocumentConfigurations(key);
        zeitDocuments = ConfigWriter.readMergedZeitDocumentConfigurations(key);
        lokationDocuments = ConfigWriter.readMergedLokationDocumentConfigurations(key);
        vwzDocuments = ConfigWriter.readMergedVwzDocumentConfigurations(key);

        // With an empty summary no lists are built, documentList stays null and createComponent
        // never runs, so the frame shows no content.
        if (!summary.isEmpty()) {
            // Aktuell werden API EBD nicht dartgestellt
            summary = summary.stream().filter((s) -> !(ViewCodelisten.Type.APIEBD.equals(s.getType()))).sorted(Comparator.comparing(CodelistenSummaryConfiguration::getType).thenComparing(CodelistenSummaryConfiguration::getBdewVersion).thenComparing(CodelistenSummaryConfiguration::getRelease)).collect(Collectors.toList());
            // nehme nur Newest Documents
            for (int i = 0; i < summary.size(); i++) {

                // Trace with sorted types A, A, B: at i=0 the next entry is A, so it is skipped;
                // at i=1 the next is B, so it is added; i=2 is the last index, so it is added. The
                // result holds the newest A and the only B. This depends on the sort above.
                if (i == summary.size() - 1 || !summary.get(i).getType().equals(summary.get(i + 1).getType())) {
                    onlyNewestDocumentsSummary.add(summary.get(i));
                }

            }

            // Starts in the newest-only view; the null argument makes documentListActions select
            // the first row.
            documentList = new CodelistenDocumentList(onlyNewestDocumentsSummary, summary);
            documentListActions(null);

            // Each toggle builds a fresh list with the other model and hands over the old
            // selection, so the same document, or the newest of its type, stays selected.
            onlyNewestDocumentsCheckbox.addActionListener(e -> {
                // Read before documentList is reassigned, because afterwards the field points to
                // the new list, which has no selection yet.
                CodelistenSummaryConfiguration currentDocumentListValue = documentList.getSelectedValue();
                if (onlyNewestDocumentsCheckbox.isSelected()) {
                    documentList = new CodelistenDocumentList(summary, summary);
                } else {
                    documentList = new CodelistenDocumentList(onlyNewestDocumentsSummary, summary);
                }

                documentListActions(currentDocumentListValue);
            });

        }
    }

    /**
     * Prepares a freshly built documentList: chooses its selection, builds codeList for it,
     * attaches the document listener and builds the entry view. With null it selects the first
     * row; otherwise it maps the previous value into the new model.
     */
    private void documentListActions(CodelistenSummaryConfiguration currentDocumentListValue) {
        if (currentDocumentListValue == null) {
            documentList.setSelectedIndex(0);
        } else {

            // Checkbox on means the new list holds all of summary, so the previous value's index
            // in summary is its row. When it is off, the previous value may be an older version
            // that is not listed, so the newest document of the same type is selected instead.
            if (onlyNewestDocumentsCheckbox.isSelected()) {
                documentList.setSelectedIndex(summary.indexOf(currentDocumentListValue));
            } else {
                onlyNewestDocumentsSummary.stream().filter(cfg -> cfg.getType().equals(currentDocumentListValue.getType())).findFirst()
                        .ifPresent(cfg -> documentList.setSelectedIndex(onlyNewestDocumentsSummary.indexOf(cfg)));
            }
        }

        // Must follow the selection above, because both helpers read
        // documentList.getSelectedValue().
        codeList = new CodelistenList(createVectorFromSelectedDocumentlist(), getStatusObjectList());

        // Here the codelist always resets to the first name, unlike in documentSelector.
        codeList.setSelectedIndex(0);
        selectedCodelistName = codeList.getSelectedValue();

        // Added after the selection above, so that the setSelectedIndex call does not already
        // trigger documentSelector.
        documentList.addListSelectionListener(e -> documentSelector());

        // create component
        loadCodelistDataAndCodelistEntryComponent();

    }

    /**
     * Runs on each documentList selection change; it rebuilds codeList for the new document and
     * tries to keep selectedCodelistName.
     */
    private void documentSelector() {
        Vector<CodelistenList.CodelistName> documentListVector = createVectorFromSelectedDocumentlist();

        codeList = new CodelistenList(documentListVector, getStatusObjectList());
        // indexOf gives -1 when the name is absent. Only a positive index is kept; for 0 or -1 the
        // first name is selected and remembered, which for 0 is the same name. get(0) relies on
        // the vector holding at least one name.
        int newSelectedCodelistIndex = documentListVector.indexOf(selectedCodelistName);
        if (newSelectedCodelistIndex > 0) {
            codeList.setSelectedIndex(newSelectedCodelistIndex);
        } else {
            codeList.setSelectedIndex(0);
            selectedCodelistName = documentListVector.get(0);
        }

        loadCodelistDataAndCodelistEntryComponent();
    }

    /**
     * Each new codeList needs its own listener, because the previous list instance is discarded.
     */
    private void loadCodelistDataAndCodelistEntryComponent() {
        codeList.addListSelectionListener(e -> codelistSelectionListener());
        setCodelistenEntryComponent();

    }

    private void codelistSelectionListener() {

        selectedCodelistName = codeList.getSelectedValue();
        // create component
        setCodelistenEntryComponent();
    }

    /**
     * Builds a new entry component for the selected document and codelist name, then rebuilds the
     * window layout.
     */
    private void setCodelistenEntryComponent() {
        CodelistenSummaryConfiguration doc = documentList.getSelectedValue();
        CodelistenEntryComponent.ComponentSettings componentSettings = null;
        // Null only before the first build; after that, the previous component's settings are
        // passed into the new one.
        if (codelistenEntries != null) {
            componentSettings = codelistenEntries.getComponentSettings();
        }

        ViewCodelisten.Type docType = doc.getType();

        // For article documents, Artikelids are shown only when that name is selected; any other
        // selection shows Artikelnummern.
        if (ViewCodelisten.Type.ARTIKELNUMMER.equals(docType)) {
            if (codeList.getSelectedValue().equals(CodelistenList.CodelistName.Artikelids)) {
                codelistenEntries = new CodelistenEntryComponent(getArtikelDocument(doc).getMergedArtikelids(), componentSettings);
            } else {
                codelistenEntries = new CodelistenEntryComponent(getArtikelDocument(doc).getMergedArtikelnummern(), componentSettings);
            }
        } else if (ViewCodelisten.Type.MESSPRODUKT.equals(docType)) {
            // Produktcodes is the fallback for any other selected name.
            if (codeList.getSelectedValue().equals(CodelistenList.CodelistName.Messprodukte)) {
                codelistenEntries = new CodelistenEntryComponent(getMessproduktDocument(doc).getMergedMessprodukte(), componentSettings);
            } else if (codeList.getSelectedValue().equals(CodelistenList.CodelistName.Messproduktpositionscodes)) {
                codelistenEntries = new CodelistenEntryComponent(getMessproduktDocument(doc).getMergedMessproduktPositionCodes(), componentSettings);
            } else if (codeList.getSelectedValue().equals(CodelistenList.CodelistName.Konfigurationsprodukte)) {
                codelistenEntries = new CodelistenEntryComponent(getMessproduktDocument(doc).getMergedKonfigurationsprodukte(), componentSettings);
            } else {
                codelistenEntries = new CodelistenEntryComponent(getMessproduktDocument(doc).getMergedProduktcodes(), componentSettings);
            }
        } else if (ViewCodelisten.Type.LOKATIONSBUENDEL.equals(docType)) {
            // Single-list types ignore the codelist selection. For a type matched by no branch,
            // codelistenEntries keeps its previous value.
            codelistenEntries = new CodelistenEntryComponent(getLokationDocument(doc).getMergedLokationsStrukturen(), componentSettings);
        } else if (ViewCodelisten.Type.ZEITREIHEN.equals(docType)) {
            codelistenEntries = new CodelistenEntryComponent(getZeitDocument(doc).getMergedZeitreihentypen(), componentSettings);
        } else if (ViewCodelisten.Type.VERWENDUNGSZWECK.equals(docType)) {
            codelistenEntries = new CodelistenEntryComponent(getVwzDocument(doc).getMergedVerwendungszwecke(), componentSettings);
        }
        createComponent();
    }

    /**
     * Matches on BDEW version and release only, not on type; returns null when no merged document
     * fits. The other lookups below work the same way.
     */
    private MergedArtikelDocument getArtikelDocument(CodelistenSummaryConfiguration document) {
        return artikelDocuments.stream()
                .filter(u -> u.getBdewVersion().equals(document.getBdewVersion()) && u.getRelease().equals(document.getRelease())).findAny().orElse(null);

    }

    private MergedMessproduktDocument getMessproduktDocument(CodelistenSummaryConfiguration document) {
        return messproduktDocuments.stream()
                .filter(u -> u.getBdewVersion().equals(document.getBdewVersion()) && u.getRelease().equals(document.getRelease())).findAny().orElse(null);
    }

    private MergedZeitDocument getZeitDocument(CodelistenSummaryConfiguration document) {
        return zeitDocuments.stream()
                .filter(u -> u.getBdewVersion().equals(document.getBdewVersion()) && u.getRelease().equals(document.getRelease())).findAny().orElse(null);
    }

    private MergedLokationDocument getLokationDocument(CodelistenSummaryConfiguration document) {
        return lokationDocuments.stream()
                .filter(u -> u.getBdewVersion().equals(document.getBdewVersion()) && u.getRelease().equals(document.getRelease())).findAny().orElse(null);
    }

    private MergedVwzDocument getVwzDocument(CodelistenSummaryConfiguration document) {
        return vwzDocuments.stream()
                .filter(u -> u.getBdewVersion().equals(document.getBdewVersion()) && u.getRelease().equals(document.getRelease())).findAny().orElse(null);
    }

    /**
     * Maps codelist names to their diff status and leaves out lists whose status is SAME, so the
     * map holds only names whose lists differ. Only article and measurement product documents
     * contribute entries.
     */
    private Map<CodelistenList.CodelistName, ViewDiffStatus> getStatusObjectList() {
        Map<CodelistenList.CodelistName, ViewDiffStatus> codelistNames = new HashMap<>();
        CodelistenSummaryConfiguration selectedDocumentValue = documentList.getSelectedValue();

        // Both lookups run whatever the selected document's type is, because they match only on
        // version and release.
        MergedArtikelDocument mergeArtikel = getArtikelDocument(selectedDocumentValue);
        if (mergeArtikel != null) {
            if (!ViewDiffStatus.SAME.equals(mergeArtikel.getMergedArtikelidsStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Artikelids, mergeArtikel.getMergedArtikelidsStatus());
            }
            if (!ViewDiffStatus.SAME.equals(mergeArtikel.getMergedArtikelnummernStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Artikelnummern, mergeArtikel.getMergedArtikelnummernStatus());
            }
        }

        MergedMessproduktDocument merge = getMessproduktDocument(selectedDocumentValue);
        if (merge != null) {
            if (!ViewDiffStatus.SAME.equals(merge.getMergedMessproduktStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Messprodukte, merge.getMergedMessproduktStatus());
            }
            if (!ViewDiffStatus.SAME.equals(merge.getMergedKonfigurationsproduktStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Konfigurationsprodukte, merge.getMergedKonfigurationsproduktStatus());
            }
            if (!ViewDiffStatus.SAME.equals(merge.getMergedMessproduktPositionsCodeStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Messproduktpositionscodes, merge.getMergedMessproduktPositionsCodeStatus());
            }
            if (!ViewDiffStatus.SAME.equals(merge.getMergedProduktcodeStatus())) {
                codelistNames.put(CodelistenList.CodelistName.Produktcodes, merge.getMergedProduktcodeStatus());
            }
        }

        return codelistNames;
    }

    /**
     * Lists the codelist names for the selected document. Article and measurement product
     * documents contribute only names whose merged lists are non-empty; the other types add one
     * name if their merged document exists. The result is empty when no merged document matches.
     */
    private Vector<CodelistenList.CodelistName> createVectorFromSelectedDocumentlist() {

        CodelistenSummaryConfiguration selectedDocument = documentList.getSelectedValue();
        Vector<CodelistenList.CodelistName> vector = new Vector<>();

        if (ViewCodelisten.Type.ARTIKELNUMMER.equals(selectedDocument.getType())) {
            MergedArtikelDocument document = getArtikelDocument(selectedDocument);
            if (document != null) {
                if (!document.getMergedArtikelnummern().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Artikelnummern);
                }
                if (!document.getMergedArtikelids().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Artikelids);
                }
            }
        } else if (ViewCodelisten.Type.MESSPRODUKT.equals(selectedDocument.getType())) {
            MergedMessproduktDocument document = getMessproduktDocument(selectedDocument);
            if (document != null) {
                if (!document.getMergedMessprodukte().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Messprodukte);
                }
                if (!document.getMergedMessproduktPositionCodes().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Messproduktpositionscodes);
                }
                if (!document.getMergedKonfigurationsprodukte().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Konfigurationsprodukte);
                }
                if (!document.getMergedProduktcodes().isEmpty()) {
                    vector.add(CodelistenList.CodelistName.Produktcodes);
                }
            }
        } else if (ViewCodelisten.Type.ZEITREIHEN.equals(selectedDocument.getType())) {
            MergedZeitDocument document = getZeitDocument(selectedDocument);
            if (document != null) {
                vector.add(CodelistenList.CodelistName.Zeitreihentypen);
            }
        } else if (ViewCodelisten.Type.LOKATIONSBUENDEL.equals(selectedDocument.getType())) {
            MergedLokationDocument document = getLokationDocument(selectedDocument);
            if (document != null) {
                vector.add(CodelistenList.CodelistName.Lokationsbuendel);
            }
        } else if (ViewCodelisten.Type.VERWENDUNGSZWECK.equals(selectedDocument.getType())) {
            MergedVwzDocument document = getVwzDocument(selectedDocument);
            if (document != null) {
                vector.add(CodelistenList.CodelistName.Verwendungszweck);
            }
        }
        // Sorting by constant name gives alphabetical order, not declaration order: Messprodukte,
        // Messproduktpositionscodes, Konfigurationsprodukte, Produktcodes becomes
        // Konfigurationsprodukte, Messprodukte, Messproduktpositionscodes, Produktcodes. So index
        // 0, selected by default, is the alphabetically first name.
        vector.sort(Comparator.comparing(Enum::name));

        return vector;
    }

    /**
     * Builds new panels around the current documentList, codeList and codelistenEntries and puts
     * them into the shared split pane; it runs at the end of every rebuild.
     */
    private void createComponent() {

        Dimension minimumDimension = new Dimension(400, 225);

        JPanel documentPanel = new JPanel(new GridBagLayout());
        JScrollPane documentListScrollPane = new JScrollPane(documentList);
        documentListScrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
        );
        documentPanel.add(documentListScrollPane, ViewUtil.fixCon(0, 0));
        documentPanel.add(onlyNewestDocumentsCheckbox, ViewUtil.fixCon(0, 1));
        ShowPanel documentShowPanel = new ShowPanel(getString("codecomponent.dokumentenauswahl"), documentPanel);
        documentShowPanel.setMinimumSize(minimumDimension);

        ShowPanel codeListShowPanel = new ShowPanel(getString("codecomponent.codelisten"), codeList);
        codeListShowPanel.setMinimumSize(minimumDimension);

        JPanel westPanel = new JPanel(new GridBagLayout());

        westPanel.add(documentShowPanel, ViewUtil.fixCon(0, 0));
        westPanel.add(codeListShowPanel, ViewUtil.fixCon(1, 0));

        // add Panel to the north
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(westPanel, BorderLayout.WEST);

        // The divider position equals the 225-pixel minimum height of the two upper panels.
        splitPane.setDividerLocation(225);
        splitPane.setTopComponent(northPanel);
        splitPane.setBottomComponent(codelistenEntries);

        add(splitPane);
    }

}
