/*
 * Tab that hosts an AhbDiffComponent for the model and the version chooser. The diff component is
 * created eagerly; when the tab body is requested, it is wrapped in a root pane inside a buffered
 * panel. loadData and the begin/end update calls are forwarded to these. selectEntry lets other
 * views jump here: it selects the tab, resets the diff filter, and finds the identifier among
 * those the chooser allows. It then highlights that identifier and, optionally, a matching entry.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRootPane;

public class AhbComponent extends AbstractTabComponent implements JEdiViewResource {

	/* components */
	private final Model model;
	private final JBufferedPanel mainPanel;
	private final AhbDiffComponent ahbDiffComponent;
	private final SimpleTabbedPane pane;
	private final MigVersionChooser migVersionChooser;

	public AhbComponent(final Model model, final MigVersionChooser migVersionChooser,
			final SimpleTabbedPane pane) {
		// The title and tooltip must be read before super() completes, when instance methods are
		// unavailable, so an empty anonymous JEdiViewResource resolves them.
		this(model, migVersionChooser, pane, new JEdiViewResource() {
		});
	}

	private AhbComponent(final Model model, final MigVersionChooser migVersionChooser,
			final SimpleTabbedPane pane, final Resource res) {
		super(res.getString("ahbcomponent.title"), res.getString("ahbcomponent.tooltip"));
		this.model = model;
		this.pane = pane;
		this.mainPanel = new JBufferedPanel();
		this.migVersionChooser = migVersionChooser;
		ahbDiffComponent = new AhbDiffComponent(model, model, model, migVersionChooser);
	}

	@Override
	public void loadData() {
		ahbDiffComponent.update();
	}

	@Override
	protected Component createComponent() {
		final JRootPane gPanel = new JRootPane();
		gPanel.getContentPane().setLayout(new GridLayout(1, 0));
		gPanel.getContentPane().add(ahbDiffComponent);
		mainPanel.add(gPanel);
		return mainPanel;
	}

	@Override
	public void beginUpdate() {
		mainPanel.beginUpdate();
	}

	@Override
	public void endUpdate() {
		mainPanel.endUpdate();
	}

	/**
	 * Switches to this tab and selects the given check identifier and, if given, the matching entry.
	 * 
	 * @param checkIdentifierString identifier to select
	 * @param selectedNode node whose entry is selected, may be null
	 */
	public void selectEntry(final String checkIdentifierString, final Node<?> selectedNode) {
		// The tab is located by its title; if no tab has that title, nothing happens.
		final int tabIndex = pane.indexOfTab(getTitle());
		if (tabIndex > -1) {
			if (pane.getSelectedIndex() != tabIndex) {
				pane.setSelectedIndex(tabIndex);
			}
			ahbDiffComponent.rollbackFilter();
			final AhbDiffIndex ahbDiffIndex = ahbDiffComponent.getAhbDiffIndex();
			// The identifiers are filtered by the chooser's allowed mediums, roles and processes,
			// giving the order in which the right-hand list is expected to show them.
			final List<CheckIdentifier> identifierList = FilterTools.getAllFilteredCheckIdentifiers(getModel(),
					migVersionChooser.getAllowedMediums(), migVersionChooser.getAllowedRoles(),
					migVersionChooser.getAllowedProcesses());
			final CheckIdentifier checkIdentifier =
					identifierList.stream()
							.filter(identifier -> identifier.getIdentifier().equals(checkIdentifierString))
							.findFirst().orElse(null);
			if (checkIdentifier != null) {
				final int indexIdentifierList = new ArrayList<>(identifierList).indexOf(checkIdentifier);
				if (indexIdentifierList > -1) {
					final IdentifierList rightIdentifierList =
							ahbDiffComponent.getIdentifierList().getRight();
					// The position in the filtered list is used directly as the row of the
					// right-hand list, so both must hold the same identifiers in the same order.
					rightIdentifierList.setSelectedIndex(indexIdentifierList);
					rightIdentifierList.ensureIndexIsVisible(indexIdentifierList);
				}
				if (selectedNode != null) {
					// The identifier's merged entries are searched for the one whose getMigItem
					// equals the selected node; if the list or entry is missing, the details
					// selection stays unchanged.
					final List<AhbDiffIndex.AhbEntry> ahbEntries = ahbDiffIndex.getMergedEntries(checkIdentifier);
					if (ahbEntries != null) {
						final AhbDiffIndex.AhbEntry ahbEntry = ahbEntries.stream().filter(
								entry -> entry.getMigItem().equals(selectedNode)).findFirst().orElse(null);
						if (ahbEntry != null) {
							final int index = ahbEntries.indexOf(ahbEntry);
							if (index > 0) {
								// The row index goes through a static setter on AhbDiffComponent,
								// and the component's own settings are then passed back to it; a
								// match at index 0 is not applied.
								AhbDiffComponent.setNewIdentifierDetailsRowIndex(index);
								ahbDiffComponent
										.setComponentSettings(ahbDiffComponent.getComponentSettings());
							}
						}
					}
				}

			}
		}
	}

	public Model getModel() {
		return model;
	}

}
