/*
 * Checks the order in which SimpleTabbedPane calls its tabs' update, load and shown hooks.
 * Anonymous tabs write each call into a shared log, and the log is cleared right before the step
 * being checked, so calls made while adding tabs do not count.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class SimpleTabbedPaneTest {

    /**
     * Shared by every tab of a test. Each entry is "<title> <call>," in call order.
     */
    private final StringBuilder log = new StringBuilder();

    /**
     * Each tab shows a JLabel with its title and logs its four hooks.
     */
    private AbstractTabComponent tab(String title) {
        return new AbstractTabComponent(title) {
            protected Component createComponent() {
                return new JLabel(title);
            }

            public void loadData() {
                log.append(title).append(" load,");
            }

            public void beginUpdate() {
                log.append(title).append(" begin,");
            }

            public void endUpdate() {
                log.append(title).append(" end,");
            }

            public void tabShown() {
                log.append(title).append(" shown,");
            }
        };
    }

    @Test
    void loadDataReloadsEveryTabInOneUpdateAndSelectingShowsTheTab() {
        SimpleTabbedPane pane = new SimpleTabbedPane();
        pane.add(tab("MIG"));
        pane.add(tab("AHB"));
        log.setLength(0);
        pane.loadData();
        // Every tab gets beginUpdate before any tab loads, and endUpdate only after all have
        // loaded, each round in adding order.
        assertEquals("MIG begin,AHB begin,MIG load,AHB load,MIG end,AHB end,", log.toString());
        log.setLength(0);
        pane.selectByTitle("AHB");
        // Selecting by title calls tabShown on the chosen tab only.
        assertEquals("AHB shown,", log.toString());
        assertEquals("AHB", pane.getSelectedTabComponent().getTitle());
    }

    @Test
    void removeAllUnregistersTheTabsSoReaddedTabsAreShownOnce() {
        SimpleTabbedPane pane = new SimpleTabbedPane();
        AbstractTabComponent mig = tab("MIG");
        AbstractTabComponent ahb = tab("AHB");
        pane.add(mig);
        pane.add(ahb);
        // The tabs are added, removed and added again. The single "AHB shown," entry below shows
        // that selecting calls the tab's hook just once after this.
        pane.removeAll();
        pane.add(mig);
        pane.add(ahb);
        log.setLength(0);
        pane.selectByTitle("AHB");
        assertEquals("AHB shown,", log.toString());
    }
}
