/*
 * JTabbedPane that keeps its TabComponents in a list and registers each one as a ChangeListener.
 * It passes loadData, storeData, isChanged and the update bracketing on to all of them in list
 * order. With a comparator set, every add rebuilds all tabs in sorted order; without one, tabs are
 * appended in insertion order. getSelectedTabComponent relies on the tab indices matching the list
 * order.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTabbedPane extends JTabbedPane {

	private static final Logger log = LoggerFactory.getLogger(SimpleTabbedPane.class);

	private final List<TabComponent> tabComponents = new ArrayList<>();

	private Comparator<TabComponent> tabComponentComparator = null;

	public SimpleTabbedPane() {
		this(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	public SimpleTabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}

	public void setTabComponentComparator(Comparator<TabComponent> tabComponentComparator) {
		this.tabComponentComparator = tabComponentComparator;
		// Setting the comparator to null leaves the current order in place.
		sortTabs();
	}

	public void add(TabComponent component) {
		tabComponents.add(component);
		if (tabComponentComparator != null) {
			sortTabs();
		}
		else {
			add(component.getTitle(), component.getComponent());
			// The tooltip is found by title, so with duplicate titles it lands on the first tab
			// that has that title.
			setToolTipTextAt(component.getTitle(), component.getToolTipText());
			addChangeListener(component);
		}
	}

	private void sortTabs() {
		if (tabComponentComparator != null) {
			// Calls super.removeAll rather than this class's removeAll, which would also clear
			// tabComponents.
			super.removeAll();
			Collections.sort(tabComponents, tabComponentComparator);
			for (TabComponent tabComponent : tabComponents) {
				add(tabComponent.getTitle(), tabComponent.getComponent());
				setToolTipTextAt(tabComponent.getTitle(), tabComponent.getToolTipText());
				// Removing before adding keeps a component from being registered twice across
				// repeated rebuilds.
				removeChangeListener(tabComponent);
				addChangeListener(tabComponent);
			}
		}
	}

	public void removeAll() {
		super.removeAll();
		for (TabComponent tabComponent : tabComponents) {
			removeChangeListener(tabComponent);
		}
		tabComponents.clear();
	}

	public void loadData() {
		// The finally block ensures endUpdate reaches every tab even if one loadData throws.
		beginUpdate();
		try {
			for (TabComponent tabComponent : tabComponents) {
				tabComponent.loadData();
			}
		}
		finally {
			endUpdate();
		}
	}

	public void storeData() {
		for (TabComponent tabComponent : tabComponents) {
			tabComponent.storeData();
		}
	}

	public boolean isChanged() {
		for (TabComponent tabComponent : tabComponents) {
			// Stops at the first changed tab.
			if (tabComponent.isChanged())
				return true;
		}
		return false;
	}

	public String getSelectedTitle() {
		int idx = getSelectedIndex();
		return idx > -1 && idx < getTabCount() ? getTitleAt(idx) : null;
	}

	public TabComponent getSelectedTabComponent() {
		int idx = getSelectedIndex();
		List<TabComponent> tcs = getTabComponents();
		return idx > -1 && idx < tcs.size() ? tcs.get(idx) : null;
	}

	public boolean selectByTitle(String title) {
		int i = indexOfTab(title);
		if (i > -1) {
			setSelectedIndex(i);
			return true;
		}
		return false;
	}

	public void setForegroundAt(String title, Color foreground) {
		int i = indexOfTab(title);
		if (i > -1) {
			setForegroundAt(i, foreground);
		}
	}

	public void setBackgroundAt(String title, Color background) {
		int i = indexOfTab(title);
		if (i > -1) {
			setBackgroundAt(i, background);
		}
	}

	public void setToolTipTextAt(String title, String ttText) {
		int i = indexOfTab(title);
		if (i > -1) {
			setToolTipTextAt(i, ttText);
		}
	}

	public void beginUpdate() {
		for (TabComponent tabComponent : tabComponents) {
			tabComponent.beginUpdate();
		}
	}

	public void endUpdate() {
		for (TabComponent tabComponent : tabComponents) {
			tabComponent.endUpdate();
		}
	}

	public List<TabComponent> getTabComponents() {
		// Returns the live list, so changes to it bypass tab and listener bookkeeping.
		return tabComponents;
	}

	public Comparator<TabComponent> getTabComponentComparator() {
		return tabComponentComparator;
	}

}
