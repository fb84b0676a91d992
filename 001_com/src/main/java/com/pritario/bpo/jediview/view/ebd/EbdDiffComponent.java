/*
 * Builds a Swing panel that compares two versions of a set of tables: a filtered list of merged
 * tables on top and a detail diff of the selected entry below, in a vertical split. Four state
 * checkboxes plus a role and a check-identifier combo box feed one filter, and any change to them
 * calls internalUpdate, which rebuilds the whole content under a wait window. update() refills
 * both combo boxes from the index provider's merged tables, rebuilds, and then reapplies the role
 * selection, divider position and detail settings captured beforehand.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndexProvider;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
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

	/**
	 * Maps a role code to its full name; only the role combo renderer reads it, and codes missing
	 * here are shown bare.
	 */
	private static final Map<String, String> roleToNames = new HashMap<>();

	private final DiffConfigInput<ViewConfiguration> diffConfigInput;
	private final EbdDiffIndexProvider ebdDiffIndexProvider;
	/**
	 * Created once and reused across rebuilds, so the divider location can be read before a
	 * rebuild and restored after it.
	 */
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	/**
	 * The ebdFilter reads these checkboxes live; new, removed and changed start checked, and
	 * unchanged starts unchecked.
	 */
	private final JCheckBox newNodes;
	private final JCheckBox removedNodes;
	private final JCheckBox changedNodes;
	private final JCheckBox unChangedNodes;

	private final JLabel piSelectorLabel;
	private final JComboBox<String> piSelector;
	private final JLabel roleSelectorLabel;
	private final JComboBox<String> roleSelector;
	private final DiffedFilter<MergedEbdTable> ebdFilter;
	/**
	 * Null until the first list selection; each selection replaces it with a new instance.
	 */
	private EbdTableEntryDiffComponent ebdTableEntryDiffComponent;

	/**
	 * Localized "all" entries placed first in each combo box; the filter treats them, like null or
	 * empty, as no restriction.
	 */
	private final String allRolesText = getString("ebdcomponent.navigate.allroles");
	private final String allPisText = getString("ebdcomponent.navigate.allcheckidentificators");

	static {
		roleToNames.put("BIKO", "Bilanzkreiskoordinator");
		roleToNames.put("BKV", "Bilanzkreisverantwortlicher");
		roleToNames.put("BTR", "Betreiber einer technischen Ressource");
		roleToNames.put("LF", "Lieferant");
		roleToNames.put("MSB", "Messstellenbetreiber");
		roleToNames.put("NB", "Netzbetreiber");
		roleToNames.put("\u00dcNB", "\u00dcbertragungsnetzbetreiber");
	}

	/**
	 * Only builds the controls; no content is shown until update() or a control change runs
	 * internalUpdate.
	 */
	public EbdDiffComponent(DiffConfigInput<ViewConfiguration> diffConfigInput, EbdDiffIndexProvider ebdDiffIndexProvider) {
		super(new GridLayout(1, 1));
		this.diffConfigInput = diffConfigInput;
		this.ebdDiffIndexProvider = ebdDiffIndexProvider;

		this.newNodes = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
		this.removedNodes = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
		this.changedNodes = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
		this.unChangedNodes = new JCheckBox(getString("ebdcomponent.unchanged"), false);

		splitPane.setDividerLocation(130);

		// One listener shared by all six controls, so every toggle or selection rebuilds the
		// entire view.
		ItemListener repainter = e -> internalUpdate();

		piSelectorLabel = new JLabel(getString("ebdcomponent.navigate.checkidentifiersearch"));
		piSelector = new JComboBox<>();
		piSelector.setLightWeightPopupEnabled(false);
		piSelector.addItemListener(repainter);
		// Appends a description found in the left or right message; if both are null or empty the
		// bare identifier is shown, if the right one is non-null and differs it wins, otherwise
		// the left one is used. New extractors are built on each render call.
		piSelector.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				String showValue;
				if (value != null) {
					String leftDescription = new CheckIdentifierDescriptionExtractor(diffConfigInput.getLeftMessage()).getDescription((String) value);
					String rightDescription = new CheckIdentifierDescriptionExtractor(diffConfigInput.getRightMessage()).getDescription((String) value);
					if ((leftDescription == null || leftDescription.isEmpty()) && (rightDescription == null || rightDescription.isEmpty())) {
						showValue = (String) value;
					} else {
						if (!Objects.equals(leftDescription, rightDescription) && rightDescription != null) {
							if (leftDescription == null) {
								showValue = value + " - " + rightDescription;
							} else {
								showValue = value + " - " + rightDescription;
							}
						} else {
							showValue = value + " - " + leftDescription;
						}
					}
				} else {
					showValue = null;
				}
				return super.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
			}
		});

		roleSelectorLabel = new JLabel(getString("ebdcomponent.navigate.roleselection"));
		roleSelector = new JComboBox<>();
		roleSelector.setLightWeightPopupEnabled(false);
		roleSelector.addItemListener(repainter);
		// Renders a role as "code - full name" when the code is in roleToNames, otherwise as the
		// code alone.
		roleSelector.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				String showValue;
				if (value != null) {
					String name = roleToNames.get((String) value);
					if (name != null) {
						showValue = value + " - " + name;
					} else {
						showValue = (String) value;
					}
				} else {
					showValue = null;
				}
				return super.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
			}
		});

		// The four is...Enabled methods report the checkbox states to DiffedFilter, whose default
		// test is applied first in test below.
		this.ebdFilter = new DiffedFilter<MergedEbdTable>() {
			@Override
			public boolean isNewEnabled() {
				return EbdDiffComponent.this.newNodes.isSelected();
			}

			@Override
			public boolean isDeletedEnabled() {
				return EbdDiffComponent.this.removedNodes.isSelected();
			}

			@Override
			public boolean isChangedEnabled() {
				return EbdDiffComponent.this.changedNodes.isSelected();
			}

			@Override
			public boolean isSameEnabled() {
				return EbdDiffComponent.this.unChangedNodes.isSelected();
			}

			// A table passes only if the state test passes, then the check-identifier test and
			// then the role test; each test looks at both the old and the new version, so a match
			// on either side is enough.
			@Override
			public boolean test(MergedEbdTable mergedEbdTable) {
				if (!DiffedFilter.super.test(mergedEbdTable)) {
					return false;
				}
				String pi = (String) piSelector.getSelectedItem();
				// The identifier test is a prefix match: selecting "110" keeps a table whose
				// identifiers include "11001".
				if (pi != null && !pi.isEmpty() && !allPisText.equals(pi)
						&& (!isPiEnabled(mergedEbdTable.getOldTable(), pi) && !isPiEnabled(mergedEbdTable.getNewTable(), pi))) {
					return false;
				}
				String role = (String) roleSelector.getSelectedItem();
				if (role != null && !role.isEmpty() && !allRolesText.equals(role)) {
					return isRoleEnabled(mergedEbdTable.getOldTable(), role) || isRoleEnabled(mergedEbdTable.getNewTable(), role);
				} else {
					return true;
				}
			}

			// A side that is null, because the table exists only in the other version, never
			// matches.
			private boolean isPiEnabled(ViewEbdTable viewEbdTable, String pi) {
				return viewEbdTable != null && viewEbdTable.getCheckIdentifiers().stream().anyMatch(s -> s.startsWith(pi));
			}

			private boolean isRoleEnabled(ViewEbdTable viewEbdTable, String role) {
				return viewEbdTable != null && role.equals(viewEbdTable.getRole());
			}
		};

		newNodes.addItemListener(repainter);
		removedNodes.addItemListener(repainter);
		changedNodes.addItemListener(repainter);
		unChangedNodes.addItemListener(repainter);
	}

	/**
	 * Fetches the index again on every rebuild and wires the list to the shared filter. The
	 * selection callback is deferred with invokeLater, and it saves the divider location around
	 * setBottomComponent, so replacing the detail view does not move the divider.
	 */
	private Component createComponent() {
		EbdDiffIndex ebdDiffIndex = ebdDiffIndexProvider.getEbdDiffIndex();
		JPanel main = new JPanel(new BorderLayout(5, 5));
		// Reset on every rebuild; internalUpdate then restores the location it saved before the
		// rebuild.
		splitPane.setDividerLocation(130);
		EbdListDiffComponent ebdListDiffComponent = new EbdListDiffComponent(ebdDiffIndex, ebdFilter, selectedObject -> {
			SwingUtilities.invokeLater(() -> {
				ebdTableEntryDiffComponent = new EbdTableEntryDiffComponent(diffConfigInput.getLeftMessage().getLabel(), diffConfigInput.getRightMessage().getLabel(), selectedObject);
				int dividerLocation = splitPane.getDividerLocation();
				splitPane.setBottomComponent(ebdTableEntryDiffComponent);
				splitPane.setDividerLocation(dividerLocation);
			});
		}, diffConfigInput);
		splitPane.setTopComponent(ebdListDiffComponent);
		JEdiToolBar tb = new JEdiToolBar();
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
		main.add(splitPane, BorderLayout.CENTER);
		main.add(tb, BorderLayout.NORTH);
		return main;
	}

	/**
	 * Yields the roles of both versions, skipping absent tables and null or empty roles;
	 * duplicates are left for the caller's distinct().
	 */
	private Stream<String> getRolesStream(MergedEbdTable mergedEbdTable) {
		return Stream.concat(getRoleStream(mergedEbdTable.getOldTable()), getRoleStream(mergedEbdTable.getNewTable()));
	}

	private Stream<String> getRoleStream(ViewEbdTable viewEbdTable) {
		if (viewEbdTable == null) {
			return Stream.empty();
		}
		String role = viewEbdTable.getRole();
		return role != null && !role.isEmpty() ? Stream.of(role) : Stream.empty();
	}

	/**
	 * Captures the settings before the combo models are replaced. Each model is the "all" entry
	 * followed by the distinct, sorted union of values from both versions, e.g. identifiers
	 * {"B","A"} on the old side and {"A"} on the new side give [all, A, B]. Without an index, only
	 * the "all" entries remain and the inputs are disabled. The identifier choice is always reset
	 * to "all", while the role is restored afterwards.
	 */
	public void update() {
		ComponentSettings componentSettings = getComponentSettings();
		EbdDiffIndex ebdDiffIndex = ebdDiffIndexProvider.getEbdDiffIndex();
		if (ebdDiffIndex != null) {
			Collection<MergedEbdTable> mergedEbdTables = ebdDiffIndex.getMergedEbdTables();
			Vector<String> pis = Stream.concat(Stream.of(allPisText),
							mergedEbdTables.stream()
									.flatMap(mergedEbdTable -> Stream.concat(Utils
													.nullSafe(mergedEbdTable.getOldTable(), table -> table.getCheckIdentifiers().stream(), Stream.empty()),
											Utils.nullSafe(mergedEbdTable.getNewTable(), table -> table.getCheckIdentifiers().stream(), Stream.empty())
									))
									.distinct()
									.sorted())
					.collect(Collectors.toCollection(Vector::new));
			piSelector.setModel(new DefaultComboBoxModel<>(pis));
			piSelector.setSelectedItem(allPisText);
			Vector<String> roles = Stream.concat(Stream.of(allRolesText), mergedEbdTables.stream()
							.flatMap(this::getRolesStream)
							.distinct()
							.sorted())
					.collect(Collectors.toCollection(Vector::new));
			roleSelector.setModel(new DefaultComboBoxModel<>(roles));
			roleSelector.setSelectedItem(allRolesText);
			setInputComponentsEnabled(true);
		} else {
			piSelector.setModel(new DefaultComboBoxModel<>(new String[]{allPisText}));
			roleSelector.setModel(new DefaultComboBoxModel<>(new String[]{allRolesText}));
			setInputComponentsEnabled(false);
		}

		internalUpdate();
		setComponentSettings(componentSettings);
	}

	private void setInputComponentsEnabled(boolean enabled) {
		piSelector.setEnabled(enabled);
		roleSelector.setEnabled(enabled);
		newNodes.setEnabled(enabled);
		removedNodes.setEnabled(enabled);
		changedNodes.setEnabled(enabled);
		unChangedNodes.setEnabled(enabled);
	}

	/**
	 * Saves the divider and detail settings, then refreshes diffConfigInput and replaces all
	 * children inside WaitWindow.show; checked failures are rethrown unchecked. The visibility
	 * toggle forces the replaced content to be laid out and shown again before the saved settings
	 * are reapplied.
	 */
	private void internalUpdate() {
		InnerComponentSettings componentSettings = getInnerComponentSettings();
		try {
			WaitWindow.show(SwingUtilities.getWindowAncestor(this),
					getString("jedilib.diffcomponent.pleasewait"),
					getString("jedilib.diffcomponent.diff-calculated"),
					() -> {
						diffConfigInput.update();
						removeAll();
						add(createComponent());
					}
			);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setVisible(false);
		setVisible(true);
		setInnerComponentSettings(componentSettings);
	}

	protected EbdDiffComponent.ComponentSettings getComponentSettings() {
		// Snapshot of the selected role plus the inner settings, used by update() to survive model
		// replacement.
		return new ComponentSettings((String)this.roleSelector.getSelectedItem(), this.getInnerComponentSettings());
	}

	private InnerComponentSettings getInnerComponentSettings() {
		return new InnerComponentSettings(this.splitPane.getDividerLocation(),
				this.ebdTableEntryDiffComponent != null ? this.ebdTableEntryDiffComponent.getComponentSettings() : null);
	}

	protected void setComponentSettings(EbdDiffComponent.ComponentSettings componentSettings) {
		// A null role falls back to the "all roles" entry.
		this.roleSelector.setSelectedItem(componentSettings.role != null ? componentSettings.role : allRolesText);
		setInnerComponentSettings(componentSettings.innerComponentSettings);
	}

	/**
	 * The detail settings are applied only when a detail component exists, and they may themselves
	 * be null if none existed when they were captured.
	 */
	private void setInnerComponentSettings(InnerComponentSettings componentSettings) {
		this.splitPane.setDividerLocation(componentSettings.dividerLocation);
		if (this.ebdTableEntryDiffComponent != null) {
			this.ebdTableEntryDiffComponent.setComponentSettings(componentSettings.detailsDiffComponentSettings);
		}

	}

	/**
	 * Immutable snapshot; a null role means no role restriction.
	 */
	public static class ComponentSettings {
		private final String role;
		private final InnerComponentSettings innerComponentSettings;
		public ComponentSettings(String role, InnerComponentSettings innerComponentSettings) {
			this.role = role;
			this.innerComponentSettings = innerComponentSettings;
		}
	}

	/**
	 * Divider location plus the detail component's own settings, carried across one rebuild.
	 */
	private static class InnerComponentSettings {
		private final int dividerLocation;
		private final EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings;
		public InnerComponentSettings(int dividerLocation, EbdTableEntryDiffComponent.ComponentSettings detailsDiffComponentSettings) {
			this.dividerLocation = dividerLocation;
			this.detailsDiffComponentSettings = detailsDiffComponentSettings;
		}
	}

}
