/*
 * Shows TabComponent objects as the tabs of a JTabbedPane, keeping a list of them beside the Swing
 * tabs and registering each one as a change listener of the pane. When a comparator is set, every
 * add removes all tabs and re-adds them in sorted order; otherwise a new tab is appended.
 * loadData, storeData, isChanged, beginUpdate and endUpdate pass through the list in order, and
 * loadData is wrapped in a beginUpdate/endUpdate pair.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTabbedPane;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimpleTabbedPane extends JTabbedPane {
    
    /**
     * Kept in tab index order by add and sortTabs, which getSelectedTabComponent relies on to map
     * a selected index to a TabComponent.
     */
    @Getter
    private final List<TabComponent> tabComponents = new ArrayList<>();
    
    @Getter
    private java.util.Comparator<TabComponent> tabComponentComparator = null;
    
    public SimpleTabbedPane() {
        this(TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    }
    
    public SimpleTabbedPane(int tabPlacement, int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
    }
    
    /**
     * A non-null comparator re-sorts the existing tabs at once; null keeps the current order and
     * makes later tabs be appended.
     */
    public void setTabComponentComparator(java.util.Comparator<TabComponent> tabComponentComparator) {
        this.tabComponentComparator = tabComponentComparator;
        sortTabs();
    }
    
    /**
     * Without a comparator the tab is appended and registered here; with one, sortTabs rebuilds
     * every tab, including the new one.
     */
    public void add(TabComponent component) {
        tabComponents.add(component);
        if (tabComponentComparator != null) {
            sortTabs();
        } else {
            add(component.getTitle(), component.getComponent());
            setToolTipTextAt(component.getTitle(), component.getToolTipText());
            addChangeListener(component);
        }
    }
    
    /**
     * super.removeAll drops only the Swing tabs and leaves the list intact. Each listener is
     * removed before it is added again, so no TabComponent is registered twice.
     */
    private void sortTabs() {
        if (tabComponentComparator != null) {
            super.removeAll();
            Collections.sort(tabComponents, tabComponentComparator);
            for (TabComponent tabComponent : tabComponents) {
                add(tabComponent.getTitle(), tabComponent.getComponent());
                setToolTipTextAt(tabComponent.getTitle(), tabComponent.getToolTipText());
                removeChangeListener(tabComponent);
                addChangeListener(tabComponent);
            }
        }
    }
    
    /**
     * Unlike the super.removeAll that sortTabs uses, this also unregisters every TabComponent and
     * clears the list.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        for (TabComponent tabComponent : tabComponents) {
            removeChangeListener(tabComponent);
        }
        tabComponents.clear();
    }
    
    /**
     * The finally makes endUpdate run even when a tab's loadData throws, pairing it with the
     * earlier beginUpdate.
     */
    public void loadData() {
        beginUpdate();
        try {
            for (TabComponent tabComponent : tabComponents) {
                tabComponent.loadData();
            }
        } finally {
            endUpdate();
        }
    }
    
    public void storeData() {
        for (TabComponent tabComponent : tabComponents) {
            tabComponent.storeData();
        }
    }
    
    /**
     * Stops at the first changed tab.
     */
    public boolean isChanged() {
        for (TabComponent tabComponent : tabComponents) {
            if (tabComponent.isChanged()) {
                return true;
            }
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
    
    /**
     * Tabs are found by title using the first match, so with duplicate titles the later tabs
     * cannot be selected or styled by title.
     */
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
    
}
