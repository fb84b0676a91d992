package com.pritario.bpo.jediview.view;

import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.ahb.AhbComponent;
import com.pritario.bpo.jediview.view.ebd.ApiEbdComponent;
import com.pritario.bpo.jediview.view.ebd.EbdComponent;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * The AHB, EBD and API EBD tabs joined as ContentPane joins them and loaded with the fixture pair as
 * JEdiView.setModel loads them, shown in a frame; plus look-ups for the tab tests.
 */
public final class AhbEbdTestApp {

    public static final Model MODEL = new Model();
    public static final SimpleTabbedPane PANE = new SimpleTabbedPane();
    public static MigVersionChooser chooser;
    public static AhbComponent ahb;
    public static EbdComponent ebd;
    public static ApiEbdComponent api;
    private static final JFrame FRAME = new JFrame();

    public interface Step {
        void run() throws Exception;
    }

    public static synchronized void start() throws Exception {
        if (ahb == null) {
            try (var lic = mockConstruction(LicenseInfo.class, (m, c) -> when(m.getDecryptionKey()).thenReturn(JvwFixture.KEY))) {
                chooser = new MigVersionChooser(JvwFixture.writeAll(), () -> {});
                ebd = new EbdComponent(MODEL, chooser, PANE);
                ahb = new AhbComponent(MODEL, chooser, PANE);
                new MouseListener(ebd, ahb, PANE);
                api = new ApiEbdComponent();
                PANE.add(ahb);
                PANE.add(ebd);
                PANE.add(api);
                PANE.beginUpdate();
                MODEL.setMessages(chooser.getLeft(), chooser.getRight());
                PANE.loadData();
                PANE.endUpdate();
            }
            FRAME.add(PANE);
            FRAME.setSize(1500, 900);
        }
        // shown again after other tests dispose all frames
        FRAME.setVisible(true);
    }

    /**
     * Runs the step on the event thread after everything queued before it.
     */
    public static void edt(Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    public static <T> List<T> all(Component c, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
        return found;
    }

    /**
     * Double-clicks the component and returns the popup menu it shows.
     */
    public static JPopupMenu popup(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /**
     * The diff mark of a rendered cell: "+" green (new), "-" red (removed), "~" yellow (changed).
     */
    public static String mark(Component c) {
        final Color b = c.getBackground();
        return b.equals(MigDiffTreeRenderer.COLOR_GREEN) ? "+" : b.equals(MigDiffTreeRenderer.COLOR_RED) ? "-" : b.equals(MigDiffTreeRenderer.COLOR_YELLOW) ? "~" : "";
    }

    public static AbstractButton button(Component c, String textOrTooltip) {
        return all(c, AbstractButton.class).stream().filter(b -> textOrTooltip.equals(b.getText()) || textOrTooltip.equals(b.getToolTipText())).findFirst().get();
    }

    /**
     * The combo box whose second item is the given one.
     */
    @SuppressWarnings("unchecked")
    public static JComboBox<String> combo(Component c, String item) {
        return all(c, JComboBox.class).stream().filter(b -> b.getItemCount() > 1 && item.equals(b.getItemAt(1))).findFirst().get();
    }
}
