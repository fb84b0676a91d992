/*
 * Builds the comparison view for two chosen EBD document versions. The constructor reads a
 * document summary holding the documents and their precomputed diff indexes, and the version
 * chooser's button triggers update. update refills the role and business case combos from the
 * matching diff index, enables the inputs only when such an index exists, and calls
 * internalUpdate, which rebuilds the whole panel under a wait window. Every checkbox or combo
 * change also calls internalUpdate. The shared ebdFilter reads the live checkbox and combo state
 * on each test, and divider position and detail settings are saved before each rebuild and
 * restored after it.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.BusinessCaseComboBox;
import com.pritario.bpo.jediview.view.common.IdentifierComboBox;
import com.pritario.bpo.jediview.view.common.RoleListRenderer;
import com.pritario.bpo.json.jediview.model.codelisten.ConfigWriter;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocument;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocumentSummary;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ApiEbdDiffComponent extends JPanel implements JEdiViewResource {

	private final JSplitPane splitPane;
	private final JCheckBox newNodes;
	private final JCheckBox removedNodes;
	private final JCheckBox changedNodes;
	private final JCheckBox unChangedNodes;
	private final JLabel roleSelectorLabel;
	private final JComboBox<String> roleSelector;
	private final JLabel businessCaseSelectorLabel;
	private final JComboBox<String> businessCaseSelector;
	private final DiffedFilter<MergedEbdTable> ebdFilter;
	/**
	 * Replaced by a new instance on each rebuild and on each list selection; null until the first
	 * rebuild has run.
	 */
	private EbdTableEntryDiffComponent ebdTableEntryDiffComponent;
	private ApiEbdListDiffComponent ebdListDiffComponent;
	private final String allText;
	private final EbdVersionChooser ebdVersionChooser;
	/**
	 * Precomputed diffs, searched by left and right key in getCurrentEbdDiffIndex.
	 */
	private final List<ApiEbdDiffIndex> apiEbdDiffIndexes;

	public ApiEbdDiffComponent() {
		super(new GridLayout(1, 1));
		this.allText = getString("ebdcomponent.navigate.all");
		this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		// One listener is shared by all four checkboxes and both combos, so any toggle or
		// selection change rebuilds the whole view.
		final ItemListener repainter = e -> this.internalUpdate();
		this.newNodes = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
		this.newNodes.addItemListener(repainter);
		this.removedNodes = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
		this.removedNodes.addItemListener(repainter);
		this.changedNodes = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
		this.changedNodes.addItemListener(repainter);
		this.unChangedNodes = new JCheckBox(getString("checkbox.unchanged"), true);
		this.unChangedNodes.addItemListener(repainter);

		this.roleSelectorLabel = new JLabel(getString("ebdcomponent.navigate.roleselection"));
		this.roleSelector = new IdentifierComboBox<>();
		// A heavyweight popup is drawn in its own window, so the list can appear above heavyweight
		// components.
		this.roleSelector.setLightWeightPopupEnabled(false);
		this.roleSelector.addItemListener(repainter);
		this.roleSelector.setRenderer(new RoleListRenderer());

		this.businessCaseSelectorLabel = new JLabel(getString("ebdcomponent.tablelist.businesscase") + ":");
		this.businessCaseSelector = new BusinessCaseComboBox<>();
		this.businessCaseSelector.setLightWeightPopupEnabled(false);
		this.businessCaseSelector.addItemListener(repainter);

		// Combines the interface's diff-state check, whose four flags come straight from the
		// checkboxes, with matching by role and by business case.
		this.ebdFilter = new DiffedFilter<MergedEbdTable>() {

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
				// The interface's default test runs first; a table it rejects is dropped before
				// role or business case is looked at.
				if (!DiffedFilter.super.test(mergedEbdTable)) {
					return false;
				}

				// Null, empty or the all-entries text means no role restriction. Otherwise a table
				// passes if its old side or its new side carries the role, so a table whose role
				// changed from A to B shows up under both A and B.
				final String role = (String) roleSelector.getSelectedItem();
				if ((role != null && !role.isEmpty()) && !allText.equals(role)) {
					if (!isRoleEnabled(mergedEbdTable.getOldTable(), role) && !isRoleEnabled(mergedEbdTable.getNewTable(), role)) {
						return false; // Both not enabled, so filter it out
					}
				}

				final String businessCase = (String) businessCaseSelector.getSelectedItem();
				// Same rule as for role: with business case X selected, a table whose old side has
				// X and whose new side has Y still passes.
				if (businessCase != null && !businessCase.isEmpty() && !allText.equals(businessCase)) {
					return isBusinessCaseEnabled(mergedEbdTable.getOldTable(), businessCase)
						|| isBusinessCaseEnabled(mergedEbdTable.getNewTable(), businessCase);
				}

				return true;
			}

			// A missing side, that is a null table, never matches, so only the other side can let
			// the table through.
			private boolean isRoleEnabled(ViewEbdTable viewEbdTable, String role) {
				return viewEbdTable != null && role.equals(viewEbdTable.getRole());
			}

			private boolean isBusinessCaseEnabled(ViewEbdTable viewEbdTable, String businessCase) {
				return viewEbdTable != null && businessCase.equals(viewEbdTable.getBusinessCase());
			}
		};

		// Initial divider position of 130 pixels; createComponent sets it again, and saved
		// settings override it after each rebuild.
		splitPane.setDividerLocation(130);

		LicenseInfo licenseInfo = new LicenseInfo();
		String key = licenseInfo.getDecryptionKey();
		// The summary is read through ConfigWriter using the key taken from LicenseInfo. Its
		// documents feed the version chooser, and its diff indexes serve every later lookup.
		ApiEbdDocumentSummary ebdDocumentSummary = ConfigWriter.readApiEbdDocumentSummary(key);
		apiEbdDiffIndexes = ebdDocumentSummary.getEbdDiffIndexes();
		ebdVersionChooser = new EbdVersionChooser(ebdDocumentSummary.getEbdDocuments());
		final RepaintingButton button = ebdVersionChooser.repaintButton;
		// The click is ignored until both sides have a selection. If the left document compares
		// greater than the right one, the two selections are swapped first. The left side
		// therefore always holds the lower-comparing document when update runs.
		button.addActionListener(e -> {
					final DefaultComboBoxModel<ApiEbdDocument> leftCmbModel = ebdVersionChooser.getLeftCmbModel();
					final DefaultComboBoxModel<ApiEbdDocument> rightCmbModel = ebdVersionChooser.getRightCmbModel();
					final Object leftItem = leftCmbModel.getSelectedItem();
					final Object rightItem = rightCmbModel.getSelectedItem();
					if (null == leftItem || null == rightItem) {
						return;
					}
					final ApiEbdDocument left = (ApiEbdDocument) leftItem;
					final ApiEbdDocument right = (ApiEbdDocument) rightItem;
					if (left.compareTo(right) > 0) {
						leftCmbModel.setSelectedItem(right);
						rightCmbModel.setSelectedItem(left);
					}
					update();
				}
		);
	}

	/**
	 * Returns a diff index whose keys equal the chooser's current left and right keys, or null
	 * when no precomputed diff exists for that pair. Null leads to disabled inputs, an empty list
	 * and blank version labels.
	 */
	private EbdDiffIndex getCurrentEbdDiffIndex() {
		return apiEbdDiffIndexes
			.stream()
			.filter(u -> u.getLeftKey().equals(ebdVersionChooser.getLeftKey()) && u.getRightKey().equals(ebdVersionChooser.getRightKey()))
			.map(ApiEbdDiffIndex::getEbdDiffIndex)
			.findAny()
			.orElse(null);
	}

	/**
	 * Builds a new list and detail pair on every call; internalUpdate's removeAll drops the
	 * previous ones.
	 */
	private Component createComponent() {
		final EbdDiffIndex ebdDiffIndex = getCurrentEbdDiffIndex();

		final JPanel main = new JPanel(new BorderLayout(5, 5));
		splitPane.setDividerLocation(130);
		// Computed once per rebuild and captured by the selection callback, so every detail view
		// made in this rebuild uses the same flag.
		final boolean hasModifications = EbdTools.checkModification(ebdDiffIndex);
		// The callback runs later on the event thread. It replaces the detail view with one for
		// the selected table and carries over the only-changes flag from the previous detail view,
		// or false if there was none. It saves and reapplies the divider location, because
		// swapping the bottom component can move the divider.
		ebdListDiffComponent = new ApiEbdListDiffComponent(ebdDiffIndex, ebdFilter, selectedObject ->
			SwingUtilities.invokeLater(() -> {
				final Boolean onlyChanges = ebdTableEntryDiffComponent != null ? ebdTableEntryDiffComponent.getComponentSettings().getOnlyChanges() : false;
				ebdTableEntryDiffComponent = new EbdTableEntryDiffComponent(selectedObject, hasModifications);
				ebdTableEntryDiffComponent.setOnlyChangesCheckboxSelected(onlyChanges);
				final int dividerLocation = splitPane.getDividerLocation();
				splitPane.setBottomComponent(ebdTableEntryDiffComponent);
				splitPane.setDividerLocation(dividerLocation);
			}));
		splitPane.setTopComponent(ebdListDiffComponent);
		// This placeholder shows the first merged table of the unfiltered index, which may differ
		// from the list's filtered, name-sorted first row. The deferred callback queued by the
		// list's initial selection replaces it once this method has returned.
		ebdTableEntryDiffComponent = new EbdTableEntryDiffComponent(ebdDiffIndex != null ? ebdDiffIndex.getMergedEbdTables(true).stream().findFirst().orElse(null) : null, hasModifications);
		splitPane.setBottomComponent(ebdTableEntryDiffComponent);

		// Empty labels act as fixed spacing between the toolbar items.
		JEdiToolBar tb = new JEdiToolBar();
		tb.add(new JLabel("  "));
		tb.addSeparator();
		tb.add(new JLabel("   "));
		tb.add(newNodes);
		tb.add(new JLabel("   "));
		tb.add(removedNodes);
		tb.add(new JLabel("   "));
		tb.add(changedNodes);
		tb.add(new JLabel("   "));
		tb.add(unChangedNodes);
		tb.add(new JLabel("   "));
		tb.add(roleSelectorLabel);
		tb.add(roleSelector);
		tb.add(new JLabel(" "));
		tb.add(businessCaseSelectorLabel);
		tb.add(businessCaseSelector);

		JPanel northPanel = new JPanel(new BorderLayout(5, 5));
		northPanel.add(ebdVersionChooser, BorderLayout.WEST);
		northPanel.add(tb);
		main.add(northPanel, BorderLayout.NORTH);
		main.add(splitPane, BorderLayout.CENTER);
		return main;
	}

	/**
	 * Captures the role and layout settings before the combos are refilled and the view is
	 * rebuilt, then reapplies them. A saved role of null selects the all-entries text instead.
	 */
	public void update() {
		final ComponentSettings componentSettings = getComponentSettings();

		final EbdDiffIndex ebdDiffIndex = getCurrentEbdDiffIndex();
		EbdTools.setSelector(roleSelector, ebdDiffIndex, EbdTools.ComboBoxType.ROLE, true, allText);
		EbdTools.setSelector(businessCaseSelector, ebdDiffIndex, EbdTools.ComboBoxType.BUSINESSCASE, true, allText);
		// Without a diff index for the chosen pair, all filter inputs are disabled, because there
		// is nothing to filter.
		setInputComponentsEnabled(ebdDiffIndex != null);
		internalUpdate();

		setComponentSettings(componentSettings);
	}

	private void setInputComponentsEnabled(boolean enabled) {
		roleSelector.setEnabled(enabled);
		businessCaseSelector.setEnabled(enabled);
		newNodes.setEnabled(enabled);
		removedNodes.setEnabled(enabled);
		changedNodes.setEnabled(enabled);
		unChangedNodes.setEnabled(enabled);
	}

	/**
	 * Saves the divider and detail settings. It then replaces all children with a newly built
	 * component while WaitWindow shows a progress message, and restores the settings onto the new
	 * children. Any checked exception from the wait window is rethrown unchecked.
	 */
	private void internalUpdate() {
		final InnerComponentSettings innerComponentSettings = getInnerComponentSettings();

		try {
			WaitWindow.show(SwingUtilities.getWindowAncestor(this), getString("jedilib.diffcomponent.pleasewait"),
				getString("jedilib.diffcomponent.diff-calculated"), () -> {
					removeAll();
					add(createComponent());
				});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Hiding and showing again makes Swing lay out and repaint the replaced children.
		setVisible(false);
		setVisible(true);

		setInnerComponentSettings(innerComponentSettings);
	}

	protected ComponentSettings getComponentSettings() {
		return new ComponentSettings(
			(String) roleSelector.getSelectedItem(),
			getInnerComponentSettings()
		);
	}

	private InnerComponentSettings getInnerComponentSettings() {
		// The detail settings are null while no detail view exists yet.
		return new InnerComponentSettings(splitPane.getDividerLocation(), ebdTableEntryDiffComponent != null ? ebdTableEntryDiffComponent.getComponentSettings() : null);
	}

	protected void setComponentSettings(ComponentSettings componentSettings) {
		roleSelector.setSelectedItem(componentSettings.role != null ? componentSettings.role : allText);
		setInnerComponentSettings(componentSettings.innerComponentSettings);
	}

	/**
	 * The settings go to whichever detail view is current now, which after a rebuild is the new
	 * one rather than the one they were read from.
	 */
	private void setInnerComponentSettings(InnerComponentSettings componentSettings) {
		splitPane.setDividerLocation(componentSettings.dividerLocation);
		if (ebdTableEntryDiffComponent != null) {
			ebdTableEntryDiffComponent.setComponentSettings(componentSettings.detailsDiffComponentSettings);
		}
	}

	public ApiEbdListDiffComponent getEbdListDiffComponent() {
		return ebdListDiffComponent;
	}

	/**
	 * Layout state kept across a rebuild: the divider position and the detail view's own settings.
	 */
	private static class InnerComponentSettings {

		private final int dividerLocation;
		private final EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings;

		public InnerComponentSettings(int dividerLocation, EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings) {
			this.dividerLocation = dividerLocation;
			this.detailsDiffComponentSettings = detailsDiffComponentSettings;
		}
	}

	/**
	 * Adds the selected role to the inner settings; update uses it around the combo refills.
	 */
	public static class ComponentSettings {

		private final String role;
		private final InnerComponentSettings innerComponentSettings;

		public ComponentSettings(String role, InnerComponentSettings innerComponentSettings) {
			this.role = role;
			this.innerComponentSettings = innerComponentSettings;
		}
	}
}
