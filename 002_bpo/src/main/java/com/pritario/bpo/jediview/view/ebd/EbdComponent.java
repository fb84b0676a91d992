/*
 * Shows the EBD diff view as one tab of a tabbed pane. loadData refreshes the diff component.
 * createComponent places the diff component inside a buffered panel. selectEntry switches to this
 * tab and selects a table by name in the right-hand list of the diff view.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JRootPane;

/**
 * Tab component that hosts the EBD diff component showing the merged EBD tables.
 *
 */
public class EbdComponent extends AbstractTabComponent implements JEdiViewResource {
	/**
	 * Buffered panel returned by createComponent; beginUpdate and endUpdate are forwarded to it.
	 */
	private final JBufferedPanel mainPanel = new JBufferedPanel();
	private final EbdDiffComponent ebdDiffComponent;
	private final SimpleTabbedPane pane;

	/**
	 * Supplies an empty anonymous JEdiViewResource so the private constructor can look up the tab
	 * title and tooltip by key.
	 */
	public EbdComponent(Model model, MigVersionChooser verChooser, SimpleTabbedPane pane) {
		this(model, verChooser, pane, new JEdiViewResource() {
		});
	}

	private EbdComponent(Model model, MigVersionChooser verChooser, SimpleTabbedPane pane, Resource resource) {
		super(resource.getString("ebdcomponent.title"), resource.getString("ebdcomponent.tooltip"));
		this.pane = pane;
		// The model is passed for both of the first two arguments.
		ebdDiffComponent = new EbdDiffComponent(model, model, verChooser);
	}

	@Override
	public void loadData() {
		ebdDiffComponent.update();
	}

	public void selectEntry(String ebdTableName) {
		// The tab is found by its title; indexOfTab gives -1 when no tab has it, and then the
		// method does nothing.
		int tabIndex = pane.indexOfTab(getTitle());
		if (tabIndex > -1) {
			if (pane.getSelectedIndex() != tabIndex) {
				pane.setSelectedIndex(tabIndex);
			}
			// The filter is rolled back before the lookup, so the search and the index below use
			// the list as it stands after that call.
			ebdDiffComponent.rollbackFilter();

			EbdList ebdList = ebdDiffComponent.getEbdListDiffComponent().getRightEbdList();
			Vector<MergedEbdTable> ebdTables = ebdList.getTables();
			// Takes the first table whose name matches exactly; with no match the list selection
			// is left unchanged.
			MergedEbdTable mergedEbdTable = ebdTables.stream().filter(ebdTable -> ebdTable.getTableName().equals(ebdTableName)).findFirst().orElse(null);
			if (mergedEbdTable != null) {
				int index = ebdTables.indexOf(mergedEbdTable);
				ebdList.setSelectedIndex(index);
				ebdList.ensureIndexIsVisible(index);
			}
		}
	}

	@Override
	protected Component createComponent() {
		JRootPane gPanel = new JRootPane();
		// A grid with one row and any number of columns lets the single diff component fill the
		// whole content pane.
		gPanel.getContentPane().setLayout(new GridLayout(1, 0));
		gPanel.getContentPane().add(ebdDiffComponent);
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
}
