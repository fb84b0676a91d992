/*
 * Drives the main window through StartTestApp on fixture configurations, each test in
 * try-with-resources so the app is closed afterwards. It covers the chooser filled from the
 * summary, loading a chosen pair into every tab, the help and file menus, and startup when the
 * summary cannot be read with the given key.
 */
package com.pritario.bpo.jediview.view;

import static com.pritario.bpo.jediview.view.StartTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jedilib.view.tabbedpane.TabComponent;
import com.pritario.bpo.jediview.view.action.AboutAction;
import com.pritario.bpo.jediview.view.action.ChangelogAction;
import com.pritario.bpo.jediview.view.action.ContactAction;
import com.pritario.bpo.jediview.view.action.UpdateLicenseAction;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.filter.JFilterPanel;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.awt.Frame;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class ContentPaneTest {

    @Test
    void mainWindowOpensWithChooserFilledFromSummary() throws Exception {
        try (StartTestApp app = new StartTestApp(JvwFixture.writeAll())) {
            assertTrue(app.frame.isShowing());
            // The type combo is the one whose first item is a Message.Type.
            assertEquals(Message.Type.UTILMD, find(app.chooser, JComboBox.class, c -> c.getItemAt(0) instanceof Message.Type).getSelectedItem());
            // The chooser starts with S1.1 on the left and S1.2 on the right, and the model is
            // already loaded with the left one.
            assertEquals("S1.1", app.chooser.getLeft().getBdewVersion());
            assertEquals("S1.2", app.chooser.getRight().getBdewVersion());
            assertEquals("S1.1", app.model.getLeftMessage().getMessage().getBdewVersion());
        }
    }

    @Test
    void diffButtonLoadsChosenPairIntoEveryTab() throws Exception {
        try (StartTestApp app = new StartTestApp(JvwFixture.writeAll())) {
            final SummaryConfiguration left = app.chooser.getLeft(), right = app.chooser.getRight();
            // Kept to show, after the click, that the model holds a new left message object.
            final ViewConfiguration before = app.model.getLeftMessage();
            final List<TabComponent> tabs = find(app.contentPane, SimpleTabbedPane.class, p -> true).getTabComponents();
            // Each tab in the list is swapped for a spy, so the verify at the end sees the
            // loadData calls made on them.
            tabs.replaceAll(Mockito::spy);
            final JComboBox<?> ids = find(StartTestApp.last(AnalyseComponent.class), JFilterPanel.class, p -> true).getIdentifierCombobox();
            // The analyse window's identifier combo is emptied, so the count of 5 at the end can
            // only come from the reload.
            ids.removeAllItems();
            // the user picks the pair the wrong way round; the chooser turns it back
            final List<JComboBox> boxes = StartTestApp.all(app.chooser).filter(c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt(0) instanceof SummaryConfiguration)
                    .map(JComboBox.class::cast).toList();
            // The first SummaryConfiguration combo gets the right configuration and the second the
            // left one.
            boxes.get(0).setSelectedItem(right);
            boxes.get(1).setSelectedItem(left);
            final RepaintingButton show = find(app.chooser, RepaintingButton.class, b -> true);
            // Waits up to 50 × 100 ms = 5 s for the button to become enabled before clicking.
            for (int i = 0; i < 50 && !show.isEnabled(); i++) Thread.sleep(100);
            show.doClick();
            // After the click, the chooser holds the pair in left/right order again.
            assertEquals(left, app.chooser.getLeft());
            assertEquals(right, app.chooser.getRight());
            assertNotSame(before, app.model.getLeftMessage());
            assertEquals(4, tabs.size());
            // Each of the four tabs must have had loadData called exactly once.
            tabs.forEach(t -> verify(t).loadData());
            assertEquals(5, ids.getItemCount());
        }
    }

    @Test
    void helpMenuOffersLicenceAboutChangelogContactAndExitDisposesFrames() throws Exception {
        try (StartTestApp app = new StartTestApp(JvwFixture.writeAll())) {
            // Menu 0 is File and menu 1 is Help.
            final JMenu file = app.contentPane.getMenuBar().getMenu(0), help = app.contentPane.getMenuBar().getMenu(1);
            // The Help items are compared by their action classes, in this order.
            assertEquals(List.of(UpdateLicenseAction.class, AboutAction.class, ChangelogAction.class, ContactAction.class),
                    IntStream.range(0, help.getItemCount()).mapToObj(i -> help.getItem(i).getAction().getClass()).toList());
            // Item 2 is the changelog entry, which opens a ChangelogFrame with text.
            help.getItem(2).doClick();
            final ChangelogFrame changelog = StartTestApp.last(ChangelogFrame.class);
            assertTrue(changelog.isShowing());
            assertFalse(find(changelog, JEditorPane.class, p -> true).getText().isBlank());

            final Frame analyse = StartTestApp.last(AnalyseComponent.class);
            // The first File item disposes both the main frame and the analyse window.
            file.getItem(0).doClick();
            assertFalse(app.frame.isDisplayable());
            assertFalse(analyse.isDisplayable());
        }
    }

    @Test
    void unreadableSummaryLeavesChooserEmptyAndWindowOpen() throws Exception {
        // The files are written with the fixture key, but the summary is read with a key made from
        // another string.
        JvwFixture.writeAll();
        try (StartTestApp app = new StartTestApp(ConfigurationFiler.readSummaryConfigurations(ConfigurationFiler.createKey("wrong")))) {
            assertTrue(app.frame.isShowing());
            // With no readable summary there is no type combo, no left configuration and no loaded
            // message, yet the frame still shows.
            assertTrue(StartTestApp.all(app.chooser).noneMatch(c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt(0) instanceof Message.Type));
            assertNull(app.chooser.getLeft());
            assertNull(app.model.getLeftMessage());
        }
    }
}
