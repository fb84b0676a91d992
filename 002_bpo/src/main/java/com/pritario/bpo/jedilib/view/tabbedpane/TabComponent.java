/*
 * Contract for a tab shown by SimpleTabbedPane, which also registers it as a listener of the pane;
 * the update, show and hide hooks do nothing by default.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface TabComponent extends ChangeListener {
    
    String getTitle();
    
    String getToolTipText();
    
    Component getComponent();
    
    void loadData();
    
    void storeData();
    
    boolean isChanged();
    
    default void beginUpdate() {
    }

    default void endUpdate() {
    }
    
    default void tabShown() {
    }
    
    default void tabHidden() {
    }
    
}
