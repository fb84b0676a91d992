/*
 * A Swing panel that compares EBD tables from two messages, with a filter toolbar above a vertical
 * split: a list of merged tables on top and a detail diff of the selected table below. The four
 * checkboxes and three combo boxes share one item listener that calls internalUpdate.
 * internalUpdate re-runs diffConfigInput.update and rebuilds the whole content through
 * createComponent. The DiffedFilter built in the constructor reads the live state of those
 * controls and of the MigVersionChooser each time it tests a table. update refills the combo boxes
 * from the current index, rebuilds, and then restores the role, divider position and detail
 * settings it captured beforehand.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.common.BusinessCaseComboBox;
import com.pritario.bpo.jediview.view.common.IdentifierComboBox;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.common.RoleListRenderer;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndexProvider;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class EbdDiffComponent extends JPanel implements JEdiViewResource {
    private final DiffConfigInput<ViewConfiguration> diffConfigInput;
    private final EbdDiffIndexProvider ebdDiffIndexProvider;
    /**
     * Kept across rebuilds, so createComponent only swaps its top and bottom components and the
     * divider position can be read back and restored.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final JCheckBox newNodes;
    private final JCheckBox removedNodes;
    private final JCheckBox changedNodes;
    private final JCheckBox unChangedNodes;
    private final JLabel piSelectorLabel;
    private final JComboBox<String> piSelector;
    private final JLabel roleSelectorLabel;
    private final JComboBox<String> roleSelector;
    private final JLabel businessCaseSelectorLabel;
    private final JComboBox<String> businessCaseSelector;
    private final DiffedFilter<MergedEbdTable> ebdFilter;
	private final MigVersionChooser migVersionChooser;
    /**
     * Replaced with a new instance whenever the list selection changes or the content is rebuilt.
     */
    private EbdTableEntryDiffComponent ebdTableEntryDiffComponent;
    private EbdListDiffComponent ebdListDiffComponent;
    /**
     * Sentinel entry in each combo box that means no restriction; the filter skips a criterion
     * when it is selected.
     */
    private final String allText = getString("ebdcomponent.navigate.all");

    public EbdDiffComponent(DiffConfigInput<ViewConfiguration> diffConfigInput, EbdDiffIndexProvider ebdDiffIndexProvider, MigVersionChooser migVersionChooser) {
        // A 1x1 grid makes the single child added by internalUpdate fill the panel.
        super(new GridLayout(1, 1));
        this.diffConfigInput = diffConfigInput;
        this.ebdDiffIndexProvider = ebdDiffIndexProvider;
		this.migVersionChooser = migVersionChooser;
        newNodes = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
        removedNodes = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
        changedNodes = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
        unChangedNodes = new JCheckBox(getString("checkbox.unchanged"), true);
        splitPane.setDividerLocation(130);
        // Shared by every filter control, so each checkbox toggle or combo selection triggers a
        // full rebuild; a combo change reports both the deselected and the selected item, and each
        // event reaches this listener.
        ItemListener repainter = e -> internalUpdate();
        piSelectorLabel = new JLabel(getString("ebdcomponent.navigate.checkidentifiersearch"));
        piSelector = new IdentifierComboBox<String>();
        piSelector.setLightWeightPopupEnabled(false);
        piSelector.addItemListener(repainter);
        // Shows each check identifier together with its description from the compared messages
        piSelector.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            	final String showValue;
                if (value != null) {
                    // Builds an extractor for each side every time a cell is painted, so
                    // descriptions always come from the messages currently held by
                    // diffConfigInput.
                    final String leftDescription = new CheckIdentifierDescriptionExtractor(diffConfigInput.getLeftMessage()).getDescription((String) value);
                    final String rightDescription = new CheckIdentifierDescriptionExtractor(diffConfigInput.getRightMessage()).getDescription((String) value);
                    // Decision for check identifier "X": left "A", right "B" shows "X - B"; left
                    // "A", right null shows "X - A"; both null or empty shows just "X".
                    if ((leftDescription != null && !leftDescription.isEmpty()) || (rightDescription != null && !rightDescription.isEmpty())) {
                        if (!Objects.equals(leftDescription, rightDescription) && rightDescription != null) {
                            if (leftDescription == null) {
                                showValue = value + " - " + rightDescription;
                            } else {
                                showValue = value + " - " + rightDescription;
                            }
                        } else {
                            showValue = value + " - " + leftDescription;
                        }
                    } else {
                        showValue = (String) value;
                    }
                } else {
                    // A null value, such as an empty selection, is passed on as null to the
                    // default renderer.
                    showValue = null;
                }
                return super.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
            }
        });
        roleSelectorLabel = new JLabel(getString("ebdcomponent.navigate.roleselection"));
        roleSelector = new IdentifierComboBox<String>();
        roleSelector.setLightWeightPopupEnabled(false);
        roleSelector.addItemListener(repainter);
        roleSelector.setRenderer(new RoleListRenderer());
        businessCaseSelectorLabel = new JLabel(getString("ebdcomponent.tablelist.businesscase") + ":");
        businessCaseSelector = new BusinessCaseComboBox<String>();
        businessCaseSelector.setLightWeightPopupEnabled(false);
        businessCaseSelector.addItemListener(repainter);
        // Called by the list component for each merged table; every criterion below reads the
        // controls at call time, so results follow the toolbar after each rebuild.
        ebdFilter = new DiffedFilter<MergedEbdTable>() {
            @Override
            public boolean isNewEnabled() {
                return newNodes.isSelected();
            }

            @Override
            public boolean isDeletedEnabled() {
                return removedNodes.isSelected();
            }

            @Override
            public boolean isChangedEnabled() {
                return changedNodes.isSelected();
            }

            @Override
            public boolean isSameEnabled() {
                return unChangedNodes.isSelected();
            }

            @Override
            public boolean test(MergedEbdTable mergedEbdTable) {
                final ViewEbdTable oldTable = mergedEbdTable.getOldTable();
                final ViewEbdTable newTable = mergedEbdTable.getNewTable();
                // The four overrides above expose the checkbox states to DiffedFilter, and its
                // inherited test runs before the view-specific checks.
                if (!DiffedFilter.super.test(mergedEbdTable)) {
                    return false;
                }
                
                // Rejects the table unless the chooser's allowed mediums include Medium.STROM.
                if (!migVersionChooser.getAllowedMediums().stream().anyMatch(Medium.STROM::equals)) {
                	return false;
                }
                
                final List<String> allowedRoles = migVersionChooser.getAllowedRoles();
                // An empty allowed-role list rejects every table.
                if (allowedRoles.isEmpty()) {
                	return false;
                }
                // A table passes when either its new or old side passes, and a null side counts as
                // failing, so a table present on one side only is judged by that side; the same
                // pattern holds for the checks that follow.
                if (!filterByRoles(newTable, allowedRoles) && !filterByRoles(oldTable, allowedRoles)) {
                	return false;
                }
                
                final String pi = (String) piSelector.getSelectedItem();
                // A null, empty or allText selection leaves this criterion out.
                if (pi != null && !pi.isEmpty() && !allText.equals(pi)) {
                    // Prefix match: selecting "11" keeps tables whose check identifiers include
                    // "11" or "110".
                    if (!isPiEnabled(oldTable, pi) && !isPiEnabled(newTable, pi)) {
                        return false;
                    }
                }

                final String role = (String) roleSelector.getSelectedItem();
                if (role != null && !role.isEmpty() && !allText.equals(role)) {
                    if (!isRoleEnabled(oldTable, role) && !isRoleEnabled(newTable, role)) {
                        return false;
                    }
                }

                // Unlike the combo criteria, the process check has no bypass and applies to every
                // table.
                final List<String> allowedProcesses = migVersionChooser.getAllowedProcesses();
                if (!isProcessEnabled(oldTable, allowedProcesses) && !isProcessEnabled(newTable, allowedProcesses)) {
                    return false;
                }

                final String businessCase = (String) businessCaseSelector.getSelectedItem();
                if (businessCase != null && !businessCase.isEmpty() && !allText.equals(businessCase)) {
                    // Last criterion, so its result decides the outcome directly.
                    return isBusinessCaseEnabled(oldTable, businessCase) || isBusinessCaseEnabled(newTable, businessCase);
                }
                return true;
            }
            
            // Flattens every interactor-pair list held in the table's map values into one list and
            // hands it to FilterTools with the allowed roles; a null side fails.
            private boolean filterByRoles(final ViewEbdTable viewEbdTable, final List<String> allowedRoles) {
            	if (viewEbdTable == null) {
                    return false;
                }
                final List<InteractorPair> interactorPairs = new ArrayList<>();
                viewEbdTable.getInteractorPairs().values().forEach(interactorPairs::addAll);
                return FilterTools.filterCheckIdentifierByRole(interactorPairs, allowedRoles);
            }

            private boolean isPiEnabled(final ViewEbdTable viewEbdTable, final String pi) {
                return viewEbdTable != null && viewEbdTable.getCheckIdentifiers().stream().anyMatch(s -> s.startsWith(pi));
            }

            private boolean isRoleEnabled(final ViewEbdTable viewEbdTable, final String role) {
                return viewEbdTable != null && role.equals(viewEbdTable.getRole());
            }
            
            private boolean isProcessEnabled(final ViewEbdTable viewEbdTable, final List<String> allowedProcesses) {
            	if (viewEbdTable == null) {
                    return false;
                }
				return EbdTools.isAllowedProcess(viewEbdTable, allowedProcesses);
            }

            private boolean isBusinessCaseEnabled(final ViewEbdTable viewEbdTable, final String businessCase) {
                return viewEbdTable != null && businessCase.equals(viewEbdTable.getBusinessCase());
            }
        };
        newNodes.addItemListener(repainter);
        removedNodes.addItemListener(repainter);
        changedNodes.addItemListener(repainter);
        unChangedNodes.addItemListener(repainter);
    }

    /**
     * Reads the index from the provider afresh and creates new list and detail components on every
     * call.
     */
    private Component createComponent() {
        final EbdDiffIndex ebdDiffIndex = ebdDiffIndexProvider.getEbdDiffIndex();
        final JPanel main = new JPanel(new BorderLayout(5, 5));
        splitPane.setDividerLocation(130);
        // Computed once per build and passed to each detail component created for it, including
        // those created later on selection.
        final boolean hasModifications = EbdTools.checkModification(ebdDiffIndex);
        // The selection callback is deferred with invokeLater; it copies the only-changes setting
        // from the previous detail component, which defaults to false when none exists yet, so
        // that setting survives a new selection.
        ebdListDiffComponent = new EbdListDiffComponent(ebdDiffIndex, ebdFilter, selectedObject -> SwingUtilities.invokeLater(() -> {
            final Boolean onlyChanges = ebdTableEntryDiffComponent != null ? ebdTableEntryDiffComponent.getComponentSettings().getOnlyChanges() : false;
            ebdTableEntryDiffComponent = new EbdTableEntryDiffComponent(selectedObject, hasModifications);
            ebdTableEntryDiffComponent.setOnlyChangesCheckboxSelected(onlyChanges);
            // Replacing the bottom component can move the divider, so its location is saved first
            // and restored afterwards.
            int dividerLocation = splitPane.getDividerLocation();
            splitPane.setBottomComponent(ebdTableEntryDiffComponent);
            splitPane.setDividerLocation(dividerLocation);
        }), diffConfigInput);
        splitPane.setTopComponent(ebdListDiffComponent);

        // Initially shows the first merged table in the collection's iteration order, or null when
        // the index is null or has no tables.
        ebdTableEntryDiffComponent = new EbdTableEntryDiffComponent(ebdDiffIndex != null ? ebdDiffIndex.getMergedEbdTables().stream().findFirst().orElse(null) : null, hasModifications);
        splitPane.setBottomComponent(ebdTableEntryDiffComponent);

        // Toolbar order: the four change-type checkboxes, then role, check identifier and business
        // case selectors.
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
        tb.addSeparator();
        tb.add(piSelectorLabel);
        tb.add(piSelector);
        tb.addSeparator();
        tb.add(businessCaseSelectorLabel);
        tb.add(businessCaseSelector);
        

        main.add(splitPane, BorderLayout.CENTER);
        main.add(tb, BorderLayout.NORTH);
        return main;
    }

    /**
     * Resets every filter control to show everything; each call that changes a control's state
     * fires the shared listener, so a reset can cause several rebuilds.
     */
    public void rollbackFilter() {
        newNodes.setSelected(true);
        removedNodes.setSelected(true);
        changedNodes.setSelected(true);
        unChangedNodes.setSelected(true);
        piSelector.setSelectedItem(allText);
        roleSelector.setSelectedItem(allText);
        businessCaseSelector.setSelectedItem(allText);
    }
    
    public void update() {
    	// Captured before any selector changes, because a selection change fires the shared
    	// listener and rebuilds the content.
    	final ComponentSettings componentSettings = getComponentSettings();
        final EbdDiffIndex ebdDiffIndex = this.ebdDiffIndexProvider.getEbdDiffIndex();
        final List<String> allowedProcesses = migVersionChooser.getAllowedProcesses();

        EbdTools.setSelector(roleSelector, ebdDiffIndex, EbdTools.ComboBoxType.ROLE, false, allText);
        // Unlike the role selector, the business case entries are narrowed by the allowed
        // processes.
        EbdTools.setSelector(businessCaseSelector, ebdDiffIndex, EbdTools.ComboBoxType.BUSINESSCASE, false, allText, allowedProcesses);
        
        if (ebdDiffIndex != null) {
            final Collection<MergedEbdTable> mergedEbdTables = ebdDiffIndex.getMergedEbdTables();
            // Builds allText followed by the distinct, sorted check identifiers of both sides of
            // each table whose process is allowed; old ["B","A"] and new ["A","C"] give [allText,
            // A, B, C].
            final Vector<String> pis = Stream.concat(
                Stream.of(allText),
                mergedEbdTables.stream().flatMap(
                    mergedEbdTable -> Stream.concat(getPisFromTable(mergedEbdTable.getOldTable(), allowedProcesses).stream(), getPisFromTable(mergedEbdTable.getNewTable(), allowedProcesses).stream()))
                .distinct()
                .sorted())
                .collect(Collectors.toCollection(Vector::new));
            piSelector.setModel(new DefaultComboBoxModel<>(pis));
            piSelector.setSelectedItem(allText);
            setInputComponentsEnabled(true);
        } else {
            // Without an index only allText remains and the filter inputs are disabled.
            piSelector.setModel(new DefaultComboBoxModel<>(new String[] { allText }));
            setInputComponentsEnabled(false);
        }

        // Rebuilds with the refilled selectors, then puts back the role and the divider and detail
        // settings captured at the start.
        internalUpdate();
        setComponentSettings(componentSettings);
    }
    
    /**
     * Returns the table's own identifier collection when its process is allowed; a null side or a
     * disallowed process yields an empty list.
     */
    private Collection<String> getPisFromTable(final ViewEbdTable viewEbdTable, final List<String> allowedProcess) {
    	if (viewEbdTable == null) {
    		return Collections.emptyList();
    	}
    	if (EbdTools.isAllowedProcess(viewEbdTable, allowedProcess)) {
    		return viewEbdTable.getCheckIdentifiers();
    	}
    	return Collections.emptyList();
    }

    private void setInputComponentsEnabled(final boolean enabled) {
        piSelector.setEnabled(enabled);
        roleSelector.setEnabled(enabled);
        newNodes.setEnabled(enabled);
        removedNodes.setEnabled(enabled);
        changedNodes.setEnabled(enabled);
        unChangedNodes.setEnabled(enabled);
    }
    
    /**
     * The detail component is replaced during the rebuild, so its settings and the divider
     * position are taken first and applied to the new one.
     */
    private void internalUpdate() {
        final InnerComponentSettings componentSettings = getInnerComponentSettings();
        try {
            // The rebuild runs as a task passed to WaitWindow.show with the window that holds this
            // panel, together with the wait and progress texts.
            WaitWindow.show(SwingUtilities.getWindowAncestor(this), getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.diff-calculated"), () -> {
            	diffConfigInput.update();
                removeAll();
                add(createComponent());
            });
        } catch (Exception e) {
            // Checked exceptions from the wait window are rethrown unchecked.
            throw new RuntimeException(e);
        }
        // Hiding and showing again refreshes the panel after its only child was removed and
        // replaced.
        setVisible(false);
        setVisible(true);
        setInnerComponentSettings(componentSettings);
    }

    protected ComponentSettings getComponentSettings() {
        // The role selection may be allText or null; setComponentSettings maps null back to
        // allText.
        return new ComponentSettings((String) roleSelector.getSelectedItem(), getInnerComponentSettings());
    }

    private InnerComponentSettings getInnerComponentSettings() {
        // Detail settings are null when no detail component has been built yet.
        return new InnerComponentSettings(splitPane.getDividerLocation(), ebdTableEntryDiffComponent != null ? ebdTableEntryDiffComponent.getComponentSettings() : null);
    }

    protected void setComponentSettings(final ComponentSettings componentSettings) {
        roleSelector.setSelectedItem(componentSettings.role != null ? componentSettings.role : allText);
        setInnerComponentSettings(componentSettings.innerComponentSettings);
    }

    private void setInnerComponentSettings(final InnerComponentSettings componentSettings) {
        // Applied after the rebuild, so the restored divider position overrides the fixed 130 set
        // in createComponent.
        splitPane.setDividerLocation(componentSettings.dividerLocation);
        if (ebdTableEntryDiffComponent != null) {
            // The saved detail settings may be null when no detail component existed before the
            // snapshot.
            ebdTableEntryDiffComponent.setComponentSettings(componentSettings.detailsDiffComponentSettings);
        }
    }

    /**
     * Returns the list component from the latest build, or null before the first build.
     */
    public EbdListDiffComponent getEbdListDiffComponent() {
        return ebdListDiffComponent;
    }

    /**
     * Snapshot of the layout state that a rebuild would otherwise lose: divider location and the
     * detail component's settings.
     */
    private static class InnerComponentSettings {
        private final int dividerLocation;
        private final EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings;

        public InnerComponentSettings(final int dividerLocation, final EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings) {
            this.dividerLocation = dividerLocation;
            this.detailsDiffComponentSettings = detailsDiffComponentSettings;
        }
    }

    /**
     * Snapshot returned by getComponentSettings and accepted by setComponentSettings; it adds the
     * role selection to the layout state.
     */
    public static class ComponentSettings {
        private final String role;
        private final InnerComponentSettings innerComponentSettings;

        public ComponentSettings(final String role, final InnerComponentSettings innerComponentSettings) {
            this.role = role;
            this.innerComponentSettings = innerComponentSettings;
        }
    }
}
