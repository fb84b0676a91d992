/*
 * Compares two AHB message configurations, the left and right sides of diffConfigInput, as a
 * toolbar of filters above a vertical split pane holding an identifier list and the details of one
 * identifier. update() refills the role and business-case combo boxes from both sides, then inside
 * a wait window refreshes the input, discards the panel's child and builds a new one with
 * createComponent, and finally restores the earlier selections and divider position. Each of the
 * four checkboxes and two combo boxes calls internalUpdate on change, which rebuilds the same way
 * but restores only the divider and details settings. The filter object built in createComponent
 * reads the widgets when it is asked, so filtering uses their state at that moment. ahbDiffIndex
 * and identifierDetails are assigned only in createComponent, so the settings getters and the
 * per-identifier role and business-case maps need a first build to have run.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.common.BusinessCaseComboBox;
import com.pritario.bpo.jediview.view.common.IdentifierComboBox;
import com.pritario.bpo.jediview.view.common.Role;
import com.pritario.bpo.jediview.view.common.RoleListRenderer;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndexProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class AhbDiffComponent extends JPanel implements JEdiViewResource
{

    /**
     * Supplies the left and right ViewConfiguration; its update() is called before every rebuild
     * so the new index and lists see current data.
     */
    private final DiffConfigInput<ViewConfiguration> diffConfigInput;
    /**
     * Read again in each createComponent, so every rebuild works on whatever index the provider
     * returns at that time.
     */
    private final AhbDiffIndexProvider diffIndexProvider;

    private final CheckIdentifierDescriptionProvider checkIdDescProvider;

    /**
     * Created once and reused across rebuilds, so its divider location can be read before a
     * rebuild and set again afterwards; top holds the identifier list, bottom the details.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    /**
     * The four status filters start selected, so at first nothing is hidden; each toggle rebuilds
     * the whole content through internalUpdate.
     */
    private final JCheckBox newNodes;
    private final JCheckBox removedNodes;
    private final JCheckBox changedNodes;
    private final JCheckBox unChangedNodes;
    /**
     * First entry of both combo boxes; selecting it (index 0) makes the filter report null, which
     * means no restriction for that criterion.
     */
    private final String allText = getString("ebdcomponent.navigate.all");

    private final JLabel roleSelectorLabel;
    private final JComboBox<String> roleSelector;

    private final JLabel businessCaseSelectorLabel;
    private final JComboBox<String> businessCaseSelector;

    private final MigVersionChooser migVersionChooser;

    /**
     * Replaced with a new instance on every createComponent, so references held elsewhere go stale
     * after an update.
     */
    public IdentifierListDiffComponent identifierList;
    public AhbDiffIndex ahbDiffIndex;
    /**
     * Stays null until the first createComponent; update() uses that null to tell whether there
     * are selections worth carrying over.
     */
    private IdentifierDetailsDiffComponent identifierDetails;

    /**
     * Static, so one value is shared by every instance of this panel; it is only stored and
     * returned here.
     */
    static int newIdentifierDetailsRowIndex;

    public AhbDiffComponent(final DiffConfigInput<ViewConfiguration> diffConfigInput,
                            final AhbDiffIndexProvider diffIndexProvider,
                            final CheckIdentifierDescriptionProvider checkIdDescProvider, final MigVersionChooser migVersionChooser)
    {
        // A 1x1 grid lets the single child added by each rebuild fill the whole panel.
        super(new GridLayout(1, 1));
        this.diffConfigInput = diffConfigInput;
        this.diffIndexProvider = diffIndexProvider;
        this.checkIdDescProvider = checkIdDescProvider;
        this.migVersionChooser = migVersionChooser;

        this.newNodes = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
        this.removedNodes = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
        this.changedNodes = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
        this.unChangedNodes = new JCheckBox(getString("checkbox.unchanged"), true);

        // One listener for all filter widgets: any change in selection rebuilds the content with
        // the new filter values.
        final ItemListener repainter = e -> internalUpdate();
        this.newNodes.addItemListener(repainter);
        this.removedNodes.addItemListener(repainter);
        this.changedNodes.addItemListener(repainter);
        this.unChangedNodes.addItemListener(repainter);

        this.roleSelectorLabel = new JLabel(getString("ahbcomponent.navigate.roleselection"));
        this.roleSelector = new IdentifierComboBox<>();
        // A heavyweight popup is used so the dropdown list is not drawn beneath heavyweight
        // components.
        this.roleSelector.setLightWeightPopupEnabled(false);
        this.roleSelector.addItemListener(repainter);
        roleSelector.setRenderer(new RoleListRenderer());

        this.businessCaseSelectorLabel = new JLabel(getString("ebdcomponent.tablelist.businesscase") + ":");
        this.businessCaseSelector = new BusinessCaseComboBox<>();
        this.businessCaseSelector.setLightWeightPopupEnabled(false);
        this.businessCaseSelector.addItemListener(repainter);
    }

    /**
     * Builds the whole content anew: fetches the diff index, creates the list and details views,
     * and lays them out under a toolbar holding the existing filter widgets, so the widgets and
     * their selections survive the rebuild.
     */
    private Component createComponent() {
        IdentifierList.FilterConfig filterConfig = new IdentifierList.FilterConfig() {
            @Override
            public boolean isNew()
            {
                return newNodes.isSelected();
            }

            @Override
            public boolean isRemoved()
            {
                return removedNodes.isSelected();
            }

            @Override
            public boolean isChanged()
            {
                return changedNodes.isSelected();
            }

            @Override
            public boolean isUnChanged()
            {
                return unChangedNodes.isSelected();
            }

            @Override
            public String getRole()
            {
                // Index 0 is always allText, because update() puts it first; for example selecting
                // the third entry returns that role's string, selecting the first returns null.
                return roleSelector.getSelectedIndex() != 0 ? (String) roleSelector.getSelectedItem() : null;
            }

            @Override
            public HashMap<CheckIdentifier, List<InteractorPair>> getAllRoles() {
                return getAllRolesFromConfig();
            }

            @Override
            public List<String> getGlobalAllowedRoles()
            {
                return migVersionChooser.getAllowedRoles();
            }

            @Override
            public String getBusinessCase() {
                return businessCaseSelector.getSelectedIndex() != 0 ? (String) businessCaseSelector.getSelectedItem() : null;
            }

            @Override
            public HashMap<CheckIdentifier, List<String>> getAllBusinessCases() {
                return getBusinessCases();
            }

            @Override
            public List<CheckIdentifier> getAllowedCheckIdentifierByMedium() {
                // Limits identifiers to those allowed for the chooser's current media, computed
                // against the index assigned below.
                return FilterTools.getCheckIdentifierByMedium(diffConfigInput, ahbDiffIndex, migVersionChooser.getAllowedMediums());
            }
        };

        final ViewConfiguration leftConf = diffConfigInput.getLeftMessage();
        final ViewConfiguration rightConf = diffConfigInput.getRightMessage();

        final Message leftConfMessage = (leftConf != null) ? leftConf.getMessage() : null;
        final Message rightConfMessage = (rightConf != null) ? rightConf.getMessage() : null;

        // A missing side or message yields an empty version string rather than null.
        final String bdewVersionLeft = (leftConfMessage != null) ? leftConfMessage.getBdewVersion() : "";
        final String bdewVersionRight = (rightConfMessage != null) ? rightConfMessage.getBdewVersion() : "";

        // Must be assigned before the filter is used, because getAllRoles and getAllBusinessCases
        // go through getAhbDiffIndex().
        ahbDiffIndex = diffIndexProvider.getAhbDiffIndex();

        // Starting divider position in pixels; update() and internalUpdate overwrite it afterwards
        // with the position saved before the rebuild.
        splitPane.setDividerLocation(130);

        // When the list reports a selected identifier c, the details view is rebuilt later on the
        // event thread for c.
        this.identifierList =
                new IdentifierListDiffComponent(filterConfig, ahbDiffIndex,
                        c -> SwingUtilities.invokeLater(
                                () -> {
                                    // Settings are taken from the old details view before it is
                                    // replaced, so the new one opens in the same state.
                                    final IdentifierDetailsDiffComponent.ComponentSettings componentSettings =
                                            identifierDetails.getComponentSettings();

                                    this.identifierDetails = new IdentifierDetailsDiffComponent(checkIdDescProvider, ahbDiffIndex, c);
                                    identifierDetails.setComponentSettings(componentSettings);

                                    // Replacing the bottom component can move the divider, so its
                                    // position is saved and set back.
                                    final int dividerLocation = splitPane.getDividerLocation();
                                    splitPane.setBottomComponent(identifierDetails);
                                    splitPane.setDividerLocation(dividerLocation);
                                }), checkIdDescProvider, bdewVersionLeft, bdewVersionRight);

        // Initially shows the first identifier that passes the current filter, or null when the
        // filter leaves nothing.
        this.identifierDetails = new IdentifierDetailsDiffComponent(checkIdDescProvider, ahbDiffIndex,
                (filterConfig.filter(ahbDiffIndex).isEmpty()) ? null : filterConfig.filter(ahbDiffIndex).first());


        splitPane.setTopComponent(identifierList);
        splitPane.setBottomComponent(identifierDetails);

        final JEdiToolBar tb = new JEdiToolBar();

        tb.addSeparator();
        tb.add(newNodes);

        tb.addSeparator();
        tb.add(removedNodes);

        tb.addSeparator();
        tb.add(changedNodes);

        tb.addSeparator();
        tb.add(unChangedNodes);

        tb.addSeparator();
        tb.add(roleSelectorLabel);
        tb.add(roleSelector);

        tb.add(roleSelectorLabel);
        tb.add(roleSelector);

        tb.addSeparator();
        tb.add(businessCaseSelectorLabel);
        tb.add(businessCaseSelector);

        final JPanel main = new JPanel(new BorderLayout(5, 5));
        main.add(tb, BorderLayout.NORTH);
        main.add(splitPane, BorderLayout.CENTER);
        return main;
    }

    /**
     * Roles for the combo box: both sides merged, duplicates dropped, sorted alphabetically, then
     * restricted to the roles the version chooser allows.
     */
    private Stream<String> getRoleStream(final ViewConfiguration leftConf, final ViewConfiguration rightConf)
    {
        return Stream.concat(getRoleStream(leftConf), getRoleStream(rightConf)).distinct().sorted()
                .filter(role -> migVersionChooser.getAllowedRoles().contains(role));
    }

    /**
     * Collects the recipient and sender of each interactor pair; a null recipient or sender, or a
     * message without a pair list, adds every role from Role.getAllRoles(). For example a pair
     * with recipient "A" and null sender adds "A" plus all roles.
     */
    private Stream<String> getRoleStream(final ViewConfiguration conf)
    {
        List<String> allRoles = new ArrayList<>();
        if (conf != null) {
            conf.getAhbMessages().forEach(
                    ahbMessage -> {
                            List<InteractorPair> interactorPairs = ahbMessage.getInteractors();

                            if (interactorPairs != null) {
                                interactorPairs.forEach(
                                        (interactorPair) -> {
                                            String recipient = interactorPair.getRecipient();

                                            if(recipient != null)
                                                allRoles.add(recipient);
                                            else
                                                allRoles.addAll(Role.getAllRoles());

                                            String sender = interactorPair.getSender();

                                            if(sender != null)
                                                allRoles.add(sender);
                                            else
                                                allRoles.addAll(Role.getAllRoles());
                                        }
                                );
                            } else {
                                allRoles.addAll(Role.getAllRoles());
                            }
                        }
            );
            if (allRoles.isEmpty())
                return Stream.empty();

            return allRoles.stream();
        }
        else
            return Stream.empty();
    }

    /**
     * Maps each merged identifier of the index to the business cases found for it on either side;
     * needs ahbDiffIndex to be set.
     */
    private HashMap<CheckIdentifier, List<String>> getBusinessCases()
    {
        HashMap<CheckIdentifier, List<String>> cases = new HashMap<>();

        ViewConfiguration leftMessage = this.diffConfigInput.getLeftMessage();
        ViewConfiguration rightMessage = this.diffConfigInput.getRightMessage();

        this.getAhbDiffIndex().getMergedIdentifiers().forEach(
                pi -> {
                    cases.put(pi, getBusinessCasesByCheckIdentifier(leftMessage, rightMessage, pi));
                }
        );

        return cases;
    }

    private List<String> getBusinessCasesByCheckIdentifier(ViewConfiguration leftConf, ViewConfiguration rightConf, CheckIdentifier pi)
    {
        // Union of both sides' cases for one identifier, deduplicated and sorted.
        return Stream.concat(getBusinessCaseByCheckIdentifierStream(leftConf, pi), getBusinessCaseByCheckIdentifierStream(rightConf, pi))
                .distinct().sorted().collect(Collectors.toList());
    }

    private Stream<String> getBusinessCaseByCheckIdentifierStream(ViewConfiguration conf, CheckIdentifier pi)
    {
        if (conf == null)
            return Stream.empty();

        // The message is looked up by the identifier's string; its cases count only if one of its
        // processes matches an allowed process.
        AhbMessage ahbMessage = conf.getAhbMessage(pi.getIdentifier());
        if (ahbMessage != null) {
            // Same rule as the selector list.
            if (hasAllowedProcess(ahbMessage))
                return ahbMessage.getBusinessCases().stream();
        }

        return Stream.empty();
    }

    /**
     * Business cases for the combo box over all messages of both sides, deduplicated and sorted,
     * using the same process rule as the per-identifier lookup.
     */
    private Stream<String> getBusinessCaseStream(ViewConfiguration leftConf, ViewConfiguration rightConf)
    {
        return Stream.concat(getBusinessCaseStream(leftConf), getBusinessCaseStream(rightConf)).distinct().sorted();
    }

    private Stream<String> getBusinessCaseStream(ViewConfiguration conf)
    {
        List<String> cases = new ArrayList<>();

        if (conf != null) {
            conf.getAhbMessages().forEach(
                    ahbMessage -> {
                        if (hasAllowedProcess(ahbMessage))
                        cases.addAll(ahbMessage.getBusinessCases());
                    }
            );
            return cases.stream();
        }

        return Stream.empty();
    }

    /**
     * Spaces and case are ignored, and either name may be a prefix of the other. For example,
     * "Ab c" matches "ab", because "abc" starts with "ab".
     */
    private boolean hasAllowedProcess(AhbMessage ahbMessage)
    {
        // True as soon as one process of the message matches one allowed process; a message with
        // no processes never matches.
        return ahbMessage.getBusinessProcesses().stream().anyMatch(process -> this.migVersionChooser.getAllowedProcesses().stream().anyMatch(u ->{
            String migProcess = u.replaceAll(" ","").toLowerCase();
            String piProcess = process.replaceAll(" ","").toLowerCase();

            return migProcess.equals(piProcess) || migProcess.startsWith(piProcess) || piProcess.startsWith(migProcess);
        }));
    }

    /**
     * Maps each merged identifier to its interactor pairs from both sides, left first, duplicates
     * removed by equals and order otherwise kept.
     */
    private HashMap<CheckIdentifier, List<InteractorPair>> getAllRolesFromConfig()
    {
        HashMap<CheckIdentifier, List<InteractorPair>> roles = new HashMap<>();

        ViewConfiguration leftMessage = this.diffConfigInput.getLeftMessage();
        ViewConfiguration rightMessage = this.diffConfigInput.getRightMessage();

        this.getAhbDiffIndex().getMergedIdentifiers().forEach(
                pi -> {
                    roles.put(pi, getRoleByCheckIdentifier(leftMessage, rightMessage, pi));
                }
        );

        return roles;
    }

    private List<InteractorPair> getRoleByCheckIdentifier(ViewConfiguration leftConf, ViewConfiguration rightConf, CheckIdentifier pi)
    {
        return Stream.concat(getRoleByCheckIdentifierStream(leftConf, pi), getRoleByCheckIdentifierStream(rightConf, pi))
                .distinct().collect(Collectors.toList());
    }

    /**
     * A missing side, message or pair list gives no pairs here, whereas getRoleStream treats a
     * null pair list as all roles.
     */
    private Stream<InteractorPair> getRoleByCheckIdentifierStream(ViewConfiguration conf, CheckIdentifier pi)
    {
        if (conf != null) {
            AhbMessage ahbMessage = conf.getAhbMessage(pi.getIdentifier());
            if (ahbMessage != null) {
                if (ahbMessage.getInteractors() != null)
                    return ahbMessage.getInteractors().stream();
            }
        }

        return Stream.empty();
    }

    /**
     * Resets every filter to show everything; each widget whose state actually changes fires its
     * listener, so several rebuilds may run in a row.
     */
    public void rollbackFilter(){
        newNodes.setSelected(true);
        removedNodes.setSelected(true);
        changedNodes.setSelected(true);
        unChangedNodes.setSelected(true);

        roleSelector.setSelectedItem(allText);
        businessCaseSelector.setSelectedItem(allText);
    }

    public void update()
    {
        update(false);
    }

    /**
     * Full refresh: builds fresh role and business-case lists, remembers the current selections if
     * a view already exists, installs the new lists, rebuilds the content and then puts the
     * remembered selections back.
     */
    public void update(boolean resetScrollPos)
    {
        ComponentSettings componentSettings = null;

        Vector<String> roles = Stream.concat(Stream.of(allText), this.getRoleStream(diffConfigInput.getLeftMessage(), diffConfigInput.getRightMessage())).collect(Collectors.toCollection(Vector::new));

        Vector<String> businessCases = Stream.concat(Stream.of(allText), this.getBusinessCaseStream(diffConfigInput.getLeftMessage(), diffConfigInput.getRightMessage())).collect(Collectors.toCollection(Vector::new));

        if (identifierDetails != null) {
            // A selection that no longer exists in the new list falls back to allText; for example
            // a previously chosen role absent from both sides becomes allText.
            String roleString = (String) roleSelector.getSelectedItem();
            if (!roles.contains(roleString))
                roleString = allText;

            String businessCaseString = (String) businessCaseSelector.getSelectedItem();
            if (!businessCases.contains(businessCaseString))
                businessCaseString = allText;

            componentSettings = new ComponentSettings(roleString, businessCaseString, getInnerComponentSettings());
        }

        roleSelector.setModel(new DefaultComboBoxModel<>(roles));

        businessCaseSelector.setModel(new DefaultComboBoxModel<>(businessCases));
        // The list always holds allText, so it is enabled only when at least one real business
        // case exists.
        businessCaseSelector.setEnabled(businessCaseSelector.getModel().getSize() >= 2);

        try {
            // The rebuild runs under a wait window showing a progress message; any exception it
            // raises is rethrown unchecked.
            WaitWindow.show(SwingUtilities.getWindowAncestor(this), getString("jedilib.diffcomponent.pleasewait"),
                    getString("jedilib.diffcomponent.diff-calculated"), () -> {
                        diffConfigInput.update();
                        removeAll();
                        add(createComponent());
                    });
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Hiding and showing the panel again makes Swing lay it out and repaint it with the new
        // child.
        setVisible(false);
        setVisible(true);

        // Restored only after the rebuild; changing a combo selection here fires its listener and
        // triggers a further internalUpdate.
        if (componentSettings != null)
            setComponentSettings(componentSettings);
    }

    /**
     * Rebuild triggered by a filter widget; the combo boxes are the same objects, so their
     * selections persist and only the divider and details state need restoring.
     */
    private void internalUpdate()
    {
        // Captured before the rebuild because createComponent replaces identifierDetails.
        final InnerComponentSettings componentSettings = getInnerComponentSettings();
        try {
            WaitWindow.show(
                    SwingUtilities.getWindowAncestor(this),
                    getString("jedilib.diffcomponent.pleasewait"),
                    getString("jedilib.diffcomponent.diff-calculated"),
                    () -> {
                        diffConfigInput.update();
                        removeAll();
                        add(createComponent());
                    });
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        setVisible(false);
        setVisible(true);
        setInnerComponentSettings(componentSettings);
    }

    /**
     * Snapshot of the combo selections plus divider and details state, in the form
     * setComponentSettings accepts.
     */
    protected ComponentSettings getComponentSettings() {
        return new ComponentSettings((String) roleSelector.getSelectedItem(), (String) businessCaseSelector.getSelectedItem(), getInnerComponentSettings());
    }

    protected InnerComponentSettings getInnerComponentSettings()
    {
        return new InnerComponentSettings(
                splitPane.getDividerLocation(),
                identifierDetails.getComponentSettings()
        );
    }

    protected void setComponentSettings(ComponentSettings componentSettings) {
        // A null selection in the snapshot means allText.
        this.roleSelector.setSelectedItem(componentSettings.role != null ? componentSettings.role : allText);
        this.businessCaseSelector.setSelectedItem(componentSettings.businessCase != null ? componentSettings.businessCase : allText);
        setInnerComponentSettings(componentSettings.innerComponentSettings);
    }

    private void setInnerComponentSettings(InnerComponentSettings componentSettings)
    {
        // Needs identifierDetails from the latest build, since the details settings are applied to
        // that instance.
        this.splitPane.setDividerLocation(componentSettings.dividerLocation);
        this.identifierDetails.setComponentSettings(componentSettings.detailsDiffComponentSettings);
    }

    public IdentifierListDiffComponent getIdentifierList()
    {
        return identifierList;
    }

    public AhbDiffIndex getAhbDiffIndex()
    {
        return ahbDiffIndex;
    }

    public IdentifierDetailsDiffComponent getIdentifierDetails()
    {
        return identifierDetails;
    }

    public static int getNewIdentifierDetailsRowIndex() {
        return newIdentifierDetailsRowIndex;
    }

    public static void setNewIdentifierDetailsRowIndex(int newRowIndex) {
        newIdentifierDetailsRowIndex = newRowIndex;
    }

    /**
     * Immutable snapshot of the role and business-case selections and the inner layout state, used
     * to restore the view after update().
     */
    public static class ComponentSettings
    {
        private final String role;

        private final String businessCase;
        private final InnerComponentSettings innerComponentSettings;

        public ComponentSettings(String role, String businessCase, InnerComponentSettings innerComponentSettings)
        {
            this.role = role;
            this.businessCase = businessCase;
            this.innerComponentSettings = innerComponentSettings;
        }
    }

    /**
     * Immutable snapshot of the divider position and the details view's own settings, restored
     * after every rebuild.
     */
    public static class InnerComponentSettings
    {
        private final int dividerLocation;
        private final IdentifierDetailsDiffComponent.ComponentSettings detailsDiffComponentSettings;

        public InnerComponentSettings(int dividerLocation, IdentifierDetailsDiffComponent.ComponentSettings detailsDiffComponentSettings)
        {
            this.dividerLocation = dividerLocation;
            this.detailsDiffComponentSettings = detailsDiffComponentSettings;
        }
    }

}
