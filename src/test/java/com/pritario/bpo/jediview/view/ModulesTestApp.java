package com.pritario.bpo.jediview.view;

import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.ahb.AhbDiffComponent;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.mockito.MockedConstruction;

/**
 * The program as JEdiView.main joins it after the licence check, on the fixture data, with
 * LicenseInfo answering the test key; each test body runs on the event dispatch thread.
 */
public class ModulesTestApp {

    public final Model model = new Model();
    public final MigVersionChooser chooser;
    public final ContentPane contentPane;

    private ModulesTestApp() throws Exception {
        chooser = new MigVersionChooser(JvwFixture.writeAll(), this::setModel);
        contentPane = new ContentPane(model, chooser);
        setModel();
    }

    /** Same calls as JEdiView.setModel. */
    private void setModel() {
        contentPane.beginUpdate();
        try {
            model.setMessages(chooser.getLeft(), chooser.getRight());
            contentPane.loadData();
        } finally {
            contentPane.endUpdate();
        }
    }

    public interface Body {
        void run(ModulesTestApp app) throws Exception;
    }

    public static void run(Body body) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try (MockedConstruction<LicenseInfo> licence = mockConstruction(LicenseInfo.class,
                        (m, c) -> when(m.getDecryptionKey()).thenReturn(JvwFixture.KEY))) {
                    body.run(new ModulesTestApp());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    // the program keeps these in statics
                    CheckIdentifierView.close();
                    AhbDiffComponent.setNewIdentifierDetailsRowIndex(0);
                    Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
                }
            });
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Clicks the module button under the titled panel of the resource key. */
    public void clickModule(String key) {
        find(contentPane, AbstractButton.class, b -> b.getParent() instanceof ShowPanel
                && ((TitledBorder) ((ShowPanel) b.getParent()).getBorder()).getTitle().equals(contentPane.getString(key))).doClick();
    }

    /** Title of the selected tab and the AHB identifier, EBD table or MIG node selected in it. */
    public String selection() {
        final JTabbedPane tabs = find(contentPane, JTabbedPane.class, t -> true);
        final Object v = all(tabs.getSelectedComponent()).map(c -> c instanceof JList ? ((JList<?>) c).getSelectedValue()
                : c instanceof JTree ? ((JTree) c).getLastSelectedPathComponent() : null).filter(Objects::nonNull).findFirst().orElse(null);
        return tabs.getTitleAt(tabs.getSelectedIndex()) + " " + (v instanceof CheckIdentifier ? ((CheckIdentifier) v).getIdentifier()
                : v instanceof MergedEbdTable ? ((MergedEbdTable) v).getTableName() : ((Node<?>) v).getId());
    }

    /** Clicks the button showing the text or tooltip. */
    public static void click(Component root, String text) {
        find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText())).doClick();
    }

    /** The last opened frame of the class. */
    public static <T> T frame(Class<T> type) {
        return Arrays.stream(Frame.getFrames()).filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
    }

    /** First component of the type that passes the test, depth first. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        return all(root).filter(type::isInstance).map(type::cast).filter(test).findFirst().orElseThrow();
    }

    public static Stream<Component> all(Component c) {
        return Stream.concat(Stream.of(c), c instanceof Container
                ? Arrays.stream(((Container) c).getComponents()).flatMap(ModulesTestApp::all) : Stream.empty());
    }

    /**
     * The popup a double click on the component builds, as item text to action (null for a plain
     * text item); the menu itself is never shown.
     */
    public static Map<String, Action> popup(Component source) {
        final Map<String, Action> items = new LinkedHashMap<>();
        try (MockedConstruction<JPopupMenu> pop = mockConstruction(JPopupMenu.class)) {
            source.dispatchEvent(new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
            pop.constructed().forEach(m -> mockingDetails(m).getInvocations().stream()
                    .filter(i -> i.getMethod().getName().equals("add")).map(i -> i.getArgument(0))
                    .forEach(i -> items.put(i instanceof Action ? (String) ((Action) i).getValue(Action.NAME) : (String) i,
                            i instanceof Action ? (Action) i : null)));
        }
        return items;
    }
}
