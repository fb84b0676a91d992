/*
 * Builds the program's main window with the test's own wiring: a MigVersionChooser over the given
 * summaries, a ContentPane on a fresh Model and a visible MainFrame. It loads the chosen pair
 * once, and again whenever the chooser calls back. While the app is open, every LicenseInfo
 * constructed returns the fixture key. Static helpers walk component trees depth first and find
 * frames. close resets static program state, disposes all frames and ends the licence mock.
 */
package com.pritario.bpo.jediview.view;

import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.jediview.view.ahb.AhbDiffComponent;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.mockito.MockedConstruction;
import org.slf4j.LoggerFactory;

/**
 * The main window as JEdiView.main joins it after the licence check; LicenseInfo answers the test
 * key while it is open.
 */
public class StartTestApp implements AutoCloseable {

    /**
     * Declared first so the mock is active before the fields and constructor below build anything;
     * field initialisers run in order before the constructor body.
     */
    public final MockedConstruction<LicenseInfo> licence = mockConstruction(LicenseInfo.class,
            (m, c) -> when(m.getDecryptionKey()).thenReturn(JvwFixture.KEY));
    public final Model model = new Model();
    public final MigVersionChooser chooser;
    public final ContentPane contentPane;
    public final MainFrame frame;

    public StartTestApp(Collection<SummaryConfiguration> summary) {
        chooser = new MigVersionChooser(summary, this::setModel);
        contentPane = new ContentPane(model, chooser);
        frame = new MainFrame(contentPane, "JEdiView");
        // Loads the initial pair once the chooser, pane and frame exist.
        setModel();
        ExitAction.getCurrent().addFrame(frame);
        frame.setSize(1565, 900);
        frame.setVisible(true);
    }

    /** As JEdiView.setModel. */
    private void setModel() {
        // While a filter leaves either side without a version, nothing is loaded.
        if (chooser.getLeft() != null && chooser.getRight() != null) {
            // endUpdate sits in finally so the pane always leaves update mode; a failed load is
            // only logged and does not fail the constructor.
            contentPane.beginUpdate();
            try {
                model.setMessages(chooser.getLeft(), chooser.getRight());
                contentPane.loadData();
            } catch (Exception e) {
                LoggerFactory.getLogger(StartTestApp.class).error("load failed", e);
            } finally {
                contentPane.endUpdate();
            }
        }
    }

    /** The frame of the given class made last. */
    public static <T> T last(Class<T> type) {
        // reduce keeps the last match in Frame.getFrames order; orElseThrow throws
        // NoSuchElementException when no frame of the type exists.
        return Arrays.stream(Frame.getFrames()).filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** First component of the type that matches, depth first. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // Throws NoSuchElementException when no component matches.
        return all(root).filter(type::isInstance).map(type::cast).filter(test).findFirst().orElseThrow();
    }

    /**
     * Pre-order stream of the component and every descendant; a non-container yields only itself.
     */
    public static Stream<Component> all(Component c) {
        return Stream.concat(Stream.of(c), c instanceof Container
                ? Arrays.stream(((Container) c).getComponents()).flatMap(StartTestApp::all) : Stream.empty());
    }

    @Override
    public void close() {
        try {
            // the program keeps these in statics
            final Runnable reset = () -> {
                CheckIdentifierView.close();
                AhbDiffComponent.setNewIdentifierDetailsRowIndex(0);
                Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
            };
            // invokeAndWait throws when called on the event dispatch thread, so inside
            // ModulesTestApp.run the reset runs directly.
            if (SwingUtilities.isEventDispatchThread()) {
                reset.run();
            } else {
                SwingUtilities.invokeAndWait(reset);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed even when the reset fails, so LicenseInfo objects built after this test are
            // no longer mocked.
            licence.close();
        }
    }
}
