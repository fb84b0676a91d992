package com.pritario.bpo.jediview.view;

import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockingDetails;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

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
public class ModulesTestApp extends StartTestApp {

    private ModulesTestApp() throws Exception {
        super(JvwFixture.writeAll());
    }

    public interface Body {
        void run(ModulesTestApp app) throws Exception;
    }

    public static void run(Body body) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try (ModulesTestApp app = new ModulesTestApp()) {
                    body.run(app);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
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
