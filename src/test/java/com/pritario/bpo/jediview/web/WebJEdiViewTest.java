/*
 * Starts the web entry point against the written fixture data and checks the frame it shows:
 * undecorated, without a menu bar, on fixture version S1.2, with four tabs and one segment diff
 * marked new. LicenseInfo is construction-mocked on the event thread, so main receives the fixture
 * key, and the test verifies the credentials that main passes to it. Cleanup disposes the frame,
 * resets the look and feel and closes the mock, each on the event thread.
 */
package com.pritario.bpo.jediview.web;

import static com.pritario.bpo.jediview.view.StartTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.MigDiffComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.StartTestApp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

class WebJEdiViewTest {

    @Test
    void webStartShowsFrameWithTabsOfFixturePair() throws Exception {
        // Writes the fixture configurations that main then loads.
        JvwFixture.writeAll();
        // main builds on the event thread, so the licence mock is opened (and closed) there
        final List<MockedConstruction<LicenseInfo>> licence = new ArrayList<>();
        // The mocked construction is registered on the event thread, and the list carries it out
        // of the lambda so it can be verified and closed later.
        SwingUtilities.invokeAndWait(() -> licence.add(mockConstruction(LicenseInfo.class,
                (m, c) -> when(m.getDecryptionKey()).thenReturn(JvwFixture.KEY))));
        try {
            // main returns once the frame is built, so the checks below run against a finished
            // frame.
            WebJEdiView.main(new String[0]);
            // the built-in credentials go to the (mocked) LicenseInfo, not into the Preferences
            verify(licence.get(0).constructed().get(0)).setCredentials(eq("WEBSWING"), anyString());
            final WebFrame frame = StartTestApp.last(WebFrame.class);
            try {
                assertTrue(frame.isShowing() && frame.isUndecorated());
                assertNull(frame.getJMenuBar());
                assertEquals("S1.2", find(frame, MigVersionChooser.class, c -> true).getRight().getBdewVersion());
                // The frame's tabbed pane holds four tabs for the fixture pair.
                assertEquals(4, find(frame, SimpleTabbedPane.class, p -> true).getTabCount());
                final DiffTreeIndex index = find(frame, MigDiffComponent.class, c -> true).getDiffTreeIndex();
                // The node is addressed by its path; the state is NEW because the segment exists
                // only in the newer version.
                assertEquals(DiffState.State.NEW, index.get(index.getMerged().getNodeByPath("[SG0__0][FTX__0]")).getState());
            } finally {
                // main set Nimbus; later tests build components off the event thread, which Nimbus's lazy defaults do not bear
                SwingUtilities.invokeAndWait(() -> {
                    frame.dispose();
                    try {
                        // The cross-platform look and feel is restored; any failure is rethrown
                        // unchecked to fail the test.
                        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        } finally {
            // The construction mock was opened on the event thread and is closed there too, even
            // if main or a check fails.
            SwingUtilities.invokeAndWait(licence.get(0)::close);
        }
    }
}
