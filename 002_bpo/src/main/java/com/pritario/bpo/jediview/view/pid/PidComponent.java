/*
 * Displays merged PID documents as a three-level drill-down: business processes, then the
 * transactions of the selected process, then the use cases of the selected transaction. The
 * constructor reads a PidSummary, fills the version combo box and the identifier and message-type
 * filter combos, builds first lists and lays them out. Each filter change, checkbox toggle, combo
 * change, text field Enter or filter button runs loadPidDocumentEntriesComponent. That rebuilds
 * the process list and cascades through loadProcessEntriesComponent and loadUseCasesComponent,
 * each replacing its list or table, before createComponent lays everything out again. The cascade
 * shares loadedPidDocument, medium, allowedRoles, ahbChangesPiList and three found flags, which
 * decide whether a list or a not-found label is shown.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.common.Lieferrichtung;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.jediview.view.filter.FilterPanelComponent;
import com.pritario.bpo.jediview.view.filter.JFilterPanel;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.pid.AhbChanges;
import com.pritario.bpo.json.jediview.model.pid.MergedBusinessProcess;
import com.pritario.bpo.json.jediview.model.pid.MergedBusinessTransaction;
import com.pritario.bpo.json.jediview.model.pid.MergedPidDocument;
import com.pritario.bpo.json.jediview.model.pid.MergedUseCase;
import com.pritario.bpo.json.jediview.model.pid.PidConfigWriter;
import com.pritario.bpo.json.jediview.model.pid.PidSummary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Frame holding the version chooser, the shared filter panel and the process, transaction and
 * use-case panes; rebuilt in place whenever a filter value changes.
 */
public class PidComponent extends BaseFrame implements JEdiViewResource {

    /**
     * The three split panes are fields and are reused by every createComponent call, so divider
     * positions the user has dragged survive each rebuild.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final JSplitPane bottomLeftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private final JSplitPane bottomRightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private final JCheckBox ahbChangesCheckbox = new JCheckBox(getString("pid.ahbChanges"), false);
    private final JButton infoButton = new JButton(getIcon("analysecomponent.info.img"));
    /**
     * The filter panel calls back into the full reload on any change, so filter edits refresh
     * processes, transactions and use cases at once.
     */
    final JFilterPanel filter = new JFilterPanel(FilterPanelComponent.PID, e -> loadPidDocumentEntriesComponent());
    private final ShowPanel filterPanel = new ShowPanel(getString("filter"), filter);

    /**
     * These start from the filter's current state; medium and allowedRoles are read again at the
     * start of every loadPidDocumentEntriesComponent.
     */
    private List<Medium> medium = filter.getAllowedMediums();
    private List<Lieferrichtung> lieferrichtungen = filter.getAllowedLieferrichtungen();
    private List<String> allowedRoles = filter.getAllowedRoles();
    /**
     * Check identifiers named in the loaded document's AHB changes, filled only while the checkbox
     * is selected and empty otherwise; with an empty list no entry is marked as changed.
     */
    private List<String> ahbChangesPiList = new ArrayList<>();

    /**
     * Both combos belong to the filter panel; the constructor puts a null item at index 0, which
     * the filter methods treat as no restriction.
     */
    private final JComboBox<CheckIdentifier> identifierComboBox = filter.getIdentifierCombobox();
    private final JComboBox<Message.Type> messageTypeCombobox = filter.getMessageTypeCombobox();
    private final JComboBox<MergedPidDocument> pidComboBox = new JComboBox<>();
    private final JPanel filterProcessPanel;
    private final JPanel filterTransactionPanel;
    private final JPanel filterUseCasePanel;
    private final JTextField filterProcessTextfield = new JTextField();
    private final JTextField filterTransactionTextfield = new JTextField();
    private final JTextField filterUseCaseTextfield = new JTextField();
    /**
     * The lists and the table are replaced by new instances on each reload, so listeners and
     * selections must be set on every new instance.
     */
    private BusinessList processList;
    private BusinessList transactionList;
    private UseCaseTable useCaseTable;
    /**
     * Found flags: false makes createComponent show a not-found label instead of the matching
     * pane; each level's flag is cleared when a higher level is empty.
     */
    private boolean processEntryFound = true;
    private boolean transactionEntryFound = true;
    private boolean useCaseEntryFound = true;
    private final MouseListener mouseListener;
    private final MigVersionChooser migVersionChooser;
    /**
     * Set by the preselection loop, then re-read from pidComboBox at the start of every reload.
     */
    private MergedPidDocument loadedPidDocument;
    final AnalyseComponent analyseComponent;

    public PidComponent(MigVersionChooser migVersionChooser, AnalyseComponent analyseComponent, MouseListener mouseListener) throws HeadlessException {
        setTitle(getString("modul.pid"));
        setLocationByPlatform(true);

        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Window size is capped at 1465 by 900, or by the screen size minus 40 pixels of height;
        // e.g. a 1366x768 screen gives 1366x728.
        ViewUtil.center(this, Math.min(1465, screen.width), Math.min(900, screen.height - 40));

        setLayout(new BorderLayout());

        this.mouseListener = mouseListener;
        this.migVersionChooser = migVersionChooser;
        this.analyseComponent = analyseComponent;
        LicenseInfo licenseInfo = new LicenseInfo();
        final String key = licenseInfo.getDecryptionKey();

        infoButton.addActionListener(e -> {
            PidInfoFrame frame = new PidInfoFrame();
            frame.setVisible(true);
            ViewUtil.center(frame, 900, 900);
        });

        // The key from LicenseInfo is passed to readPidSummary; the document list read here feeds
        // both the version combo and the identifier and type sets below.
        PidSummary pidSummary = PidConfigWriter.readPidSummary(key);
        assert pidSummary != null;
        List<MergedPidDocument> pidDocuments = pidSummary.getPids();

        // Ascending sort by getBdewVersion, then by release date, so the newest documents end up
        // last, which the preselection loop below relies on when it scans from the end.
        pidDocuments.stream().sorted(Comparator.comparing(
                MergedPidDocument::getBdewVersion)
                .thenComparing(MergedPidDocument::getRelease))
                .forEach(pidComboBox::addItem);
        pidComboBox.setRenderer(new PidComboBoxRenderer());

        // preselect the last document that is not a consultation
        for (int i = pidComboBox.getItemCount() - 1; i >= 0; i--) {
            MergedPidDocument pidDocument = pidComboBox.getItemAt(i);
            if (!pidDocument.getIsKonsultation()) {
                pidComboBox.setSelectedIndex(i);
                loadedPidDocument = pidDocument;
                break;
            }
        }

        // These listeners are added only after preselection, so setSelectedIndex above does not
        // start a reload before the lists exist.
        pidComboBox.addActionListener(e -> loadPidDocumentEntriesComponent());
        ahbChangesCheckbox.addActionListener(e -> loadPidDocumentEntriesComponent());

        // TreeSets sort and de-duplicate; they gather identifiers and types from all documents,
        // not only the preselected one, so the combos stay the same when the version changes.
        Set<CheckIdentifier> identifierList = new TreeSet<>();
        Set<Message.Type> typeList = new TreeSet<>();
        List<MergedBusinessProcess> mergedBusinessProcesses = new ArrayList<>();
        pidDocuments.forEach(document -> mergedBusinessProcesses.addAll(document.getMergedBusinessProcesses()));
        mergedBusinessProcesses.forEach(process -> process.getMergedBusinessTransactions().forEach(transaction -> transaction.getMergedUseCases().forEach(useCase -> {
            String identifier = useCase.getCheckIdentifier();
            if (identifier != null) {
                identifierList.add(new CheckIdentifier(identifier, useCase.getDescription()));
                Message.Type type = Utils.getIdentifierType(identifier);
                if (type != null) {
                    typeList.add(type);
                }
            }
        })));
        // The null first item is the no-filter entry; filterIdentifier and filterMessageType pass
        // everything while index 0 (or no item) is selected.
        identifierComboBox.addItem(null);
        identifierList.forEach(identifierComboBox::addItem);

        messageTypeCombobox.addItem(null);
        // The enum set is re-sorted by constant name, so the combo lists types alphabetically
        // rather than in declaration order.
        typeList.stream().sorted(Comparator.comparing(Enum::name)).forEach(messageTypeCombobox::addItem);

        // First build without AHB markers; selecting index 0 before getTransactions lets
        // getSelectedProcess find a process, and the listener is added after the selection so it
        // does not fire early.
        processList = new BusinessList(getProcesses(), Collections.emptyList());
        processList.setSelectedIndex(0);
        processList.addListSelectionListener(e -> loadProcessEntriesComponent());
        transactionList = new BusinessList(getTransactions(), Collections.emptyList());
        transactionList.setSelectedIndex(0);
        transactionList.addListSelectionListener(e -> loadUseCasesComponent());
        useCaseTable = new UseCaseTable(getUseCases(), Collections.emptyList());
        // The adapter gets the document loaded at this moment; loadUseCasesComponent creates a new
        // adapter for each new table.
        useCaseTable.addMouseListener(mouseListener.getPidAdapter(loadedPidDocument, migVersionChooser, analyseComponent, useCaseTable));

        final JButton filterProcessButton = new JButton(getString("pid.filter"));
        final JButton filterTransactionButton = new JButton(getString("pid.filter"));
        final JButton filterUseCaseButton = new JButton(getString("pid.filter"));

        // Pressing Enter in a text field and clicking its button both run the full reload; the
        // reload reads all three text fields at once.
        filterProcessTextfield.addActionListener(e -> loadPidDocumentEntriesComponent());
        filterTransactionTextfield.addActionListener(e -> loadPidDocumentEntriesComponent());
        filterUseCaseTextfield.addActionListener(e -> loadPidDocumentEntriesComponent());
        filterProcessButton.addActionListener(e -> loadPidDocumentEntriesComponent());
        filterTransactionButton.addActionListener(e -> loadPidDocumentEntriesComponent());
        filterUseCaseButton.addActionListener(e -> loadPidDocumentEntriesComponent());

        filterProcessPanel = new JPanel(new BorderLayout());
        filterProcessPanel.add(filterProcessTextfield, BorderLayout.CENTER);
        filterProcessPanel.add(filterProcessButton, BorderLayout.EAST);
        filterTransactionPanel = new JPanel(new BorderLayout());
        filterTransactionPanel.add(filterTransactionTextfield, BorderLayout.CENTER);
        filterTransactionPanel.add(filterTransactionButton, BorderLayout.EAST);
        filterUseCasePanel = new JPanel(new BorderLayout());
        filterUseCasePanel.add(filterUseCaseTextfield, BorderLayout.CENTER);
        filterUseCasePanel.add(filterUseCaseButton, BorderLayout.EAST);

        // Lays out the unfiltered first lists, then the reload applies the filters, the AHB
        // markers and the found flags.
        createComponent();
        loadPidDocumentEntriesComponent();

    }

    /**
     * Maps description to diff status for each process that passes filterEntry; descriptions are
     * keys, so processes with the same description collapse into one entry, the last one winning.
     */
    private Map<String, ViewDiffStatus> getProcesses() {
        Map<String, ViewDiffStatus> processes = new HashMap<>();
        Objects.requireNonNull(loadedPidDocument).getMergedBusinessProcesses()
                .stream()
                .filter(this::filterEntry)
                .forEach(process -> {
                    processes.put(process.getDescription(), process.getStatus());
                });
        return processes;
    }

    /**
     * Descriptions of processes that contain at least one use case whose check identifier is in
     * ahbChangesPiList; filterEntry is not applied here, and the result is empty while the
     * checkbox is off.
     */
    private List<String> getProcessesWithAhbChanges() {
        return Objects.requireNonNull(loadedPidDocument).getMergedBusinessProcesses()
                .stream()
                .filter(this::filterAhbChanges)
                .map(MergedBusinessProcess::getDescription)
                .collect(Collectors.toList());
    }

    /**
     * Same check as for processes, limited to the transactions of the process selected in
     * processList.
     */
    private List<String> getTransactionsWithAhbChanges() {
        return getSelectedProcess().getMergedBusinessTransactions()
                .stream()
                .filter(this::filterAhbChanges)
                .map(MergedBusinessTransaction::getDescription)
                .collect(Collectors.toList());
    }

    /**
     * Like getProcesses, but over the transactions of the selected process; depends on processList
     * holding a selection that exists in loadedPidDocument.
     */
    private Map<String, ViewDiffStatus> getTransactions() {
        Map<String, ViewDiffStatus> transactions = new HashMap<>();
        getSelectedProcess().getMergedBusinessTransactions()
                .stream()
                .filter(this::filterEntry)
                .forEach(transaction -> {
                    transactions.put(transaction.getDescription(), transaction.getStatus());
                });
        return transactions;
    }

    /**
     * Finds the transaction whose description equals the selected transaction, then filters its
     * use cases and sorts them by numeric order. requireNonNull throws when no transaction
     * matches, and parseInt throws on a non-numeric order. Example orders "2", null, "10" sort as
     * 2, 10, 999.
     */
    private List<MergedUseCase> getUseCases() {
        MergedBusinessProcess selectedBusinessProcess = getSelectedProcess();
        return Objects.requireNonNull(selectedBusinessProcess.getMergedBusinessTransactions()
                .stream()
                .filter(transaction -> transaction.getDescription().equals(transactionList.getSelectedValue()))
                .findFirst()
                .orElse(null)).getMergedUseCases()
                .stream()
                .filter(this::filterEntry)
                .sorted((o1, o2) -> {
                    // use cases without an order are treated as order 999
                    String order1 = o1.getOrder();
                    String order2 = o2.getOrder();
                    if (order1 == null) {
                        order1 = "999";
                    }
                    if (order2 == null) {
                        order2 = "999";
                    }
                    return Integer.parseInt(order1) - Integer.parseInt(order2);
                })
                .collect(Collectors.toList());
    }

    /**
     * Recursive filter: a process passes only if its medium and process text match and at least
     * one of its transactions passes. A transaction passes only if its medium and text match and
     * at least one use case passes. So containers without a visible use case are hidden. A use
     * case must pass all four checks.
     */
    private Boolean filterEntry(Object item) {
        if (item instanceof MergedBusinessProcess) {
            MergedBusinessProcess entry = (MergedBusinessProcess) item;
            if (!filterSparte(entry)) {
                return false;
            }

            if (filterProcessText(entry)) {
                List<MergedBusinessTransaction> transactions = entry.getMergedBusinessTransactions()
                        .stream()
                        .filter(this::filterEntry)
                        .collect(Collectors.toList());
                for (MergedBusinessTransaction transaction : transactions) {
                    if (transaction.getMergedUseCases().stream().anyMatch(this::filterEntry)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (item instanceof MergedBusinessTransaction) {
            MergedBusinessTransaction entry = (MergedBusinessTransaction) item;
            if (!filterSparte(entry)) {
                return false;
            }

            if (filterTransactionText(entry)) {
                return entry.getMergedUseCases().stream().anyMatch(this::filterEntry);
            }
            return false;
        } else if (item instanceof MergedUseCase) {
            MergedUseCase entry = (MergedUseCase) item;
            return filterMessageType(entry) && filterUseCaseText(entry) && filterIdentifier(entry) && filterUseCaseInteractors(entry);
        } else {
            return false;
        }
    }

    /**
     * True when any use case under the item has its check identifier in ahbChangesPiList; every
     * other item type gets false, as does everything while the list is empty.
     */
    private Boolean filterAhbChanges(Object item) {
        if (item instanceof MergedBusinessProcess) {
            MergedBusinessProcess entry = (MergedBusinessProcess) item;
            return entry.getMergedBusinessTransactions().stream().anyMatch(transaction -> transaction.getMergedUseCases().stream().anyMatch(useCase -> ahbChangesPiList.contains(useCase.getCheckIdentifier())));
        } else if (item instanceof MergedBusinessTransaction) {
            MergedBusinessTransaction entry = (MergedBusinessTransaction) item;
            return entry.getMergedUseCases().stream().anyMatch(useCase -> ahbChangesPiList.contains(useCase.getCheckIdentifier()));
        } else if (item instanceof MergedUseCase) {
            MergedUseCase entry = (MergedUseCase) item;
            return ahbChangesPiList.contains(entry.getCheckIdentifier());
        } else {
            return false;
        }
    }

    /**
     * Index below 1 covers both the null entry at 0 and no selection (-1). Once a type is chosen,
     * use cases without an identifier, or whose identifier has no type, are excluded.
     */
    private Boolean filterMessageType(MergedUseCase entry) {
        final int selectedIdentifierIndex = messageTypeCombobox.getSelectedIndex();
        if (selectedIdentifierIndex < 1) {
            return true;
        }
        final String checkIdentifier = entry.getCheckIdentifier();
        if (checkIdentifier == null || checkIdentifier.isEmpty()) {
            return false;
        } else {
            Message.Type type = Utils.getIdentifierType(checkIdentifier);
            if (type != null) {
                return type.equals((Objects.requireNonNull(messageTypeCombobox.getSelectedItem())));
            } else {
                return false;
            }
        }
    }

    /**
     * Compares only the identifier string, so every use case with that identifier matches
     * regardless of its description.
     */
    private Boolean filterIdentifier(MergedUseCase entry) {
        final int selectedIdentifierIndex = identifierComboBox.getSelectedIndex();
        if (selectedIdentifierIndex < 1) {
            return true;
        }
        final String identifier = ((CheckIdentifier) Objects.requireNonNull(identifierComboBox.getSelectedItem())).getIdentifier();
        return identifier.equals(entry.getCheckIdentifier());
    }

    /**
     * An empty role list hides every use case; otherwise use cases without interactor pairs always
     * pass, and others need a sender or recipient among the allowed roles.
     */
    private Boolean filterUseCaseInteractors(MergedUseCase entry) {
        final Collection<InteractorPair> interactors = entry.getInteractorPairs();
        if (allowedRoles.isEmpty()) {
            return false;
        } else if (interactors == null || interactors.isEmpty()) {
            return true;
        } else {
            return interactors.stream().anyMatch(pair -> allowedRoles.contains(pair.getSender()) || allowedRoles.contains(pair.getRecipient()));
        }
    }

    /**
     * Case-insensitive substring match on the process description; an empty field lets every
     * process through.
     */
    private Boolean filterProcessText(MergedBusinessProcess entry) {
        final String filterTextfieldText = filterProcessTextfield.getText().toLowerCase();
        if (filterTextfieldText.isEmpty()) {
            return true;
        } else {
            return matchFilterText(entry.getDescription(), filterTextfieldText);
        }
    }

    /**
     * The global filter field and this pane's field must both match when both are filled; e.g.
     * global "netz" and an empty local field test only "netz".
     */
    private Boolean filterTransactionText(MergedBusinessTransaction entry) {
        final String filterGlobalTransactionText = filter.getGlobalTransactionTextfield().getText().toLowerCase();
        final String filterTextfieldText = filterTransactionTextfield.getText().toLowerCase();
        if (filterGlobalTransactionText.isEmpty() && filterTextfieldText.isEmpty()) {
            return true;
        } else {
            if (!filterGlobalTransactionText.isEmpty()) {
                boolean globalSearch = matchFilterText(entry.getDescription(), filterGlobalTransactionText);
                if (!globalSearch) {
                    return globalSearch;
                }
            }
            if (!filterTextfieldText.isEmpty()) {
                return matchFilterText(entry.getDescription(), filterTextfieldText);
            }
            return true;
        }
    }

    /**
     * With an identifier, the text may match the identifier, its type name, the description, any
     * EBD or any action; without one, only the description and the actions are searched.
     */
    private Boolean filterUseCaseText(MergedUseCase entry) {
        final String filterTextfieldText = filterUseCaseTextfield.getText().toLowerCase();
        if (filterTextfieldText.isEmpty()) {
            return true;
        } else {
            final String checkIdentifier = entry.getCheckIdentifier();
            Collection<String> actions = entry.getActions();
            if (checkIdentifier != null) {
                Message.Type type = Utils.getIdentifierType(checkIdentifier);
                Collection<String> ebds = entry.getEbds();
                return matchFilterText(checkIdentifier, filterTextfieldText) || (type != null && matchFilterText(type.name(), filterTextfieldText)) || matchFilterText(entry.getDescription(), filterTextfieldText) || (ebds != null && ebds.stream().anyMatch(s -> s.toLowerCase().contains(filterTextfieldText.toLowerCase()))) || (actions != null && actions.stream().anyMatch(s -> s.toLowerCase().contains(filterTextfieldText.toLowerCase())));
            } else {
                return matchFilterText(entry.getDescription(), filterTextfieldText) || (actions != null && actions.stream().anyMatch(s -> s.toLowerCase().contains(filterTextfieldText.toLowerCase())));
            }
        }
    }

    /**
     * A null text never matches; filtertext is expected in lower case already, since every caller
     * lowercases it.
     */
    private boolean matchFilterText(final String text, final String filtertext) {
        if (text == null) {
            return false;
        } else {
            return text.toLowerCase().contains(filtertext);
        }
    }

    /**
     * An empty medium selection hides everything; otherwise the process passes if it is flagged
     * for a selected medium, STROM or GAS.
     */
    private Boolean filterSparte(MergedBusinessProcess item) {
        if (medium.isEmpty()) {
            return false;
        }
        if (medium.contains(Medium.STROM) && item.getStrom()) {
            return true;
        }
        return medium.contains(Medium.GAS) && item.getGas();
    }

    /**
     * Same medium check as for processes, applied to a transaction's own flags.
     */
    private Boolean filterSparte(MergedBusinessTransaction item) {
        if (medium.isEmpty()) {
            return false;
        }
        if (medium.contains(Medium.STROM) && item.getStrom()) {
            return true;
        }
        return medium.contains(Medium.GAS) && item.getGas();
    }

    /**
     * Resolves the selected description back to the process object; requireNonNull throws when the
     * selection is missing from the loaded document.
     */
    private MergedBusinessProcess getSelectedProcess() {
        return Objects.requireNonNull(Objects.requireNonNull(loadedPidDocument).getMergedBusinessProcesses()
                .stream()
                .filter(process -> process.getDescription().equals(processList.getSelectedValue()))
                .findFirst()
                .orElse(null));
    }

    /**
     * Order matters: the document is read first because getAhbChangesPiList and getProcesses use
     * it, and medium and roles are refreshed before filtering. The previous selection is kept by
     * description when it still exists, otherwise index 0. The listener is added after
     * setSelectedIndex so it does not fire twice, and then the transaction level is rebuilt.
     */
    void loadPidDocumentEntriesComponent() {
        loadedPidDocument = (MergedPidDocument) pidComboBox.getSelectedItem();
        medium = filter.getAllowedMediums();
        allowedRoles = filter.getAllowedRoles();
        ahbChangesPiList = getAhbChangesPiList();
        final Map<String, ViewDiffStatus> businessItems = getProcesses();

        if (!businessItems.isEmpty()) {
            processEntryFound = true;
            int newSelectedIndex = getSelectedValueListPosition(businessItems, processList.getSelectedValue());
            List<String> ahbChangesProcesses = getProcessesWithAhbChanges();
            processList = new BusinessList(businessItems, ahbChangesProcesses);
            processList.setSelectedIndex(newSelectedIndex);
            processList.addListSelectionListener(e -> loadProcessEntriesComponent());
            loadProcessEntriesComponent();
        } else {
            processEntryFound = false;
            transactionEntryFound = false;
            useCaseEntryFound = false;
            // Nothing matched, so all three levels show the not-found label and the lower loads
            // are skipped.
            createComponent();
        }
    }

    /**
     * Turns a description into its index in sorted key order; e.g. keys {B, A, C} with C selected
     * sort to [A, B, C] and give 2. A value that is not a key, including null, gives 0.
     */
    private int getSelectedValueListPosition(Map<String, ViewDiffStatus> items, String selectedValue) {
        if (items.containsKey(selectedValue)) {
            return items.keySet().stream().sorted().collect(Collectors.toList()).indexOf(selectedValue);
        }
        return 0;
    }

    /**
     * Reads the selected transaction from the old list before replacing it, so the selection
     * carries over by description, as it does for processes.
     */
    private void loadProcessEntriesComponent() {
        final Map<String, ViewDiffStatus> transactionItems = getTransactions();
        if (!transactionItems.isEmpty()) {
            transactionEntryFound = true;
            int newSelectedIndex = getSelectedValueListPosition(transactionItems, transactionList.getSelectedValue());
            List<String> ahbChangesTransactions = getTransactionsWithAhbChanges();
            transactionList = new BusinessList(transactionItems, ahbChangesTransactions);
            transactionList.setSelectedIndex(newSelectedIndex);
            transactionList.addListSelectionListener(e -> loadUseCasesComponent());
            loadUseCasesComponent();
        } else {
            transactionEntryFound = false;
            useCaseEntryFound = false;
            createComponent();
        }
    }

    /**
     * Flattens the pis of every AHB change entry into one list; duplicates may occur but only
     * contains() is used on it.
     */
    private List<String> getAhbChangesPiList() {
        if (!ahbChangesCheckbox.isSelected()) {
            return Collections.emptyList();
        }
        Collection<AhbChanges> ahbChanges = loadedPidDocument.getAhbChanges();
        if (ahbChanges == null || ahbChanges.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<String> piList = new ArrayList<>();
            ahbChanges.forEach(ahbChange -> piList.addAll(ahbChange.getPis()));
            return piList;
        }
    }

    /**
     * Always ends with createComponent, so on the normal path this call is the one that lays out
     * the whole frame after a reload.
     */
    private void loadUseCasesComponent() {
        final List<MergedUseCase> useCases = getUseCases();
        if (!useCases.isEmpty()) {
            useCaseEntryFound = true;
            useCaseTable = new UseCaseTable(useCases, ahbChangesPiList);
            useCaseTable.addMouseListener(mouseListener.getPidAdapter(loadedPidDocument, migVersionChooser, analyseComponent, useCaseTable));

            // hide columns 1 and 2 when any use case has no check identifier
            if (useCases.stream().anyMatch(useCase -> useCase.getCheckIdentifier() == null)) {
                // Setting both minimum and maximum width to 0 keeps the user from dragging the
                // column open again.
                useCaseTable.getColumnModel().getColumn(1).setMinWidth(0);
                useCaseTable.getColumnModel().getColumn(1).setMaxWidth(0);
                useCaseTable.getColumnModel().getColumn(1).setWidth(0);
                useCaseTable.getColumnModel().getColumn(2).setMinWidth(0);
                useCaseTable.getColumnModel().getColumn(2).setMaxWidth(0);
            }
        } else {
            useCaseEntryFound = false;
        }
        createComponent();
    }

    /**
     * Rebuilds the top panels and the three pane panels on each call but reuses the split panes.
     * Adding splitPane again moves the same instance in the content pane's BorderLayout centre
     * rather than adding a second copy.
     */
    private void createComponent() {
        // 800x175 matches the top divider at 175, so the filter panel fills the upper area.
        Dimension minimumDimension = new Dimension(800, 175);
        final JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.add(pidComboBox, ViewUtil.fixCon(0, 0));
        innerPanel.add(ahbChangesCheckbox, ViewUtil.fixCon(0, 1));
        innerPanel.add(infoButton, ViewUtil.fixCon(0, 2));

        final JPanel innerNorthPanel = new JPanel(new GridBagLayout());
        innerNorthPanel.add(new JPidShowPanel(getString("pid.versions"), innerPanel), ViewUtil.fixCon(0, 0));
        filterPanel.setMinimumSize(minimumDimension);
        innerNorthPanel.add(filterPanel);

        final JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(innerNorthPanel, BorderLayout.WEST);

        splitPane.setDividerLocation(175);
        splitPane.setTopComponent(northPanel);

        JScrollPane processPane = new JScrollPane(processList);
        processPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        processPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JScrollPane transactionPane = new JScrollPane(transactionList);
        transactionPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        transactionPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JScrollPane useCasePane = new JScrollPane(useCaseTable);
        useCasePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        useCasePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        final JPidShowPanel processPanel;
        // A null component makes JPidShowPanel show the centred not-found label; the filter row
        // stays visible so the user can change the text.
        if (!processEntryFound) {
            processPanel = new JPidShowPanel(getString("pid.process"), null, filterProcessPanel);
        } else {
            processPanel = new JPidShowPanel(getString("pid.process"), processPane, filterProcessPanel);
        }

        final JPidShowPanel transactionPanel;
        if (!transactionEntryFound) {
            transactionPanel = new JPidShowPanel(getString("pid.transaction"), null, filterTransactionPanel);
        } else {
            transactionPanel = new JPidShowPanel(getString("pid.transaction"), transactionPane, filterTransactionPanel);
        }

        final JPidShowPanel useCasePanel;
        if (!useCaseEntryFound) {
            useCasePanel = new JPidShowPanel(getString("pid.useCase"), null, filterUseCasePanel);
        } else {
            useCasePanel = new JPidShowPanel(getString("pid.useCase"), useCasePane, filterUseCasePanel);
        }

        bottomLeftSplit.setTopComponent(processPanel);
        int bottomLeftSplitDivider = bottomLeftSplit.getDividerLocation();
        // getDividerLocation is -1 until a location has been set, so 240 is only the first
        // default; later rebuilds keep the position the user dragged to.
        if (bottomLeftSplitDivider == -1) {
            bottomLeftSplit.setDividerLocation(240);
        } else {
            bottomLeftSplit.setDividerLocation(bottomLeftSplitDivider);
        }
        bottomRightSplit.setTopComponent(transactionPanel);
        int bottomRightSplitDivider = bottomRightSplit.getDividerLocation();
        // Same rule for the right split: 590 on the first layout, the current position afterwards.
        if (bottomRightSplitDivider == -1) {
            bottomRightSplit.setDividerLocation(590);
        } else {
            bottomRightSplit.setDividerLocation(bottomRightSplitDivider);
        }
        // Panes are nested: processes on the left, then transactions and use cases inside
        // bottomRightSplit.
        bottomRightSplit.setBottomComponent(useCasePanel);
        bottomLeftSplit.setBottomComponent(bottomRightSplit);
        splitPane.setBottomComponent(bottomLeftSplit);

        add(splitPane);
    }

    /**
     * Gives outside code the filter panel so it can read or change filter state for this frame.
     */
    public JFilterPanel getFilter() {
        return filter;
    }

    /**
     * Titled panel; the three-argument form puts the pane's filter row at the top and the content,
     * or a not-found label, in the centre, with a minimum size of 100x100 so split panes can
     * shrink it.
     */
    private static class JPidShowPanel extends JPanel implements JEdiViewResource {

        public JPidShowPanel(String title, Component component) {
            super(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(getString(title)));
            add(component, BorderLayout.CENTER);
        }

        public JPidShowPanel(String title, Component component, JPanel filterPanel) {
            super(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(getString(title)));
            add(filterPanel, BorderLayout.NORTH);
            if (component == null) {
                JLabel noEntryFoundLabel = new JLabel(getString("codecomponent.noFound"));
                noEntryFoundLabel.setHorizontalAlignment(SwingConstants.CENTER);
                noEntryFoundLabel.setVerticalAlignment(SwingConstants.CENTER);
                add(noEntryFoundLabel);
            } else {
                add(component, BorderLayout.CENTER);
            }
            setMinimumSize(new Dimension(100, 100));
        }
    }

    /**
     * Builds the combo text from version, release date and activation date; a degree sign marks
     * documents that have an old release, and the list tooltip then names the compared version.
     */
    private class PidComboBoxRenderer implements ListCellRenderer<MergedPidDocument> {

        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList<? extends MergedPidDocument> list, MergedPidDocument value, int index, boolean isSelected, boolean cellHasFocus) {
            String showValue = null;
            if (value != null) {
                // A new formatter on each call, since SimpleDateFormat instances hold mutable
                // state.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
                showValue = getString("pid.version") + " " + value.getBdewVersion() + " (" + dateFormatter.format(value.getRelease()) + ") " + getFuString(value.getActivationDate());
                Date oldRelease = value.getOldRelease();
                if (oldRelease != null) {
                    showValue += " °";
                    list.setToolTipText(getString("pid.compare") + ": " + getString("pid.version") + " " + value.getOldBdewVersion() + " (" + dateFormatter.format(oldRelease) + ") gültig " + getFuString(value.getOldActivationDate()));
                } else {
                    list.setToolTipText(null);
                }
                // getIsKonsultation also drives the preselection loop, which skips these
                // documents.
                if (value.getIsKonsultation()) {
                    showValue += " Konsultation";
                }
            }
            // A null value, as with an empty combo, is passed on as null text to the default
            // renderer.
            return defaultRenderer.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
        }

        /**
         * Prefixes a dd.MM.yyyy date with "ab"; used for both the current and the old activation
         * date.
         */
        private String getFuString(Date date) {
            return "ab " + new SimpleDateFormat("dd.MM.yyyy").format(date);
        }
    }
}
