/*
 * Keeps at most one window listing the check identifiers that depend on a selected node, opened
 * and closed through the static toggle. The registered callers notify the open window of selection
 * changes through itemSelected. Each notification rebuilds the table through setNode and
 * createComponent, with the provider supplying each identifier's diff status. The open window, the
 * selected node and the mouse listener live in static fields shared by all calls. Callers may be
 * registered before or after the window exists: putCaller and toggle both attach the current
 * window to them.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Compound;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.ElementSelectionListener;
import com.pritario.bpo.jedilib.view.ElementSelectionListenerCaller;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckIdentifierView extends BaseFrame implements ElementSelectionListener<Node> {



    private static final Logger log = LoggerFactory.getLogger(CheckIdentifierView.class);

    /**
     * The single open window, or null while it is closed; toggle and close use it to decide
     * whether to open or close.
     */
    private static CheckIdentifierView current = null;

    /**
     * Callers by key; they outlive any window and are reattached to each new one.
     */
    private static final Map<String, ElementSelectionListenerCaller<Node>> callers = new HashMap<>();

    private CheckIdentifierProvider provider;

    /**
     * Static so that createComponent can bind the mouse adapter to the node last shown, even when
     * the node arrives through itemSelected.
     */
    private static Node<?> selectedNode = null;

    /**
     * Set by each toggle; createComponent uses it to build the table's mouse adapter.
     */
    private static MouseListener mouseListener;

    /**
     * Konstruktor
     *
     * @param title Titel des Frames
     * @throws HeadlessException im Headless-Mode
     */
    private CheckIdentifierView(String title) throws HeadlessException {
        super(title);

        // Registers the frame with the shared ExitAction when it is built.
        ExitAction.getCurrent().addFrame(this);

        setAlwaysOnTop(true);
        setLocationByPlatform(true);

        setResizable(false);

        getContentPane().setLayout(new GridLayout(1, 1));

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Because current is still set here, toggle takes its close branch; it also resets
                // the static node and mouse listener to null.
                toggle(null, null, null, "");
            }

        });
    }

    /**
     * Beobachter-Registrierung über dessen {@link ElementSelectionListenerCaller}. Der übergebene {@link CheckIdentifierView.CheckIdentifierProvider} wird über den entsprechenden
     * {@link ElementSelectionListenerCaller} gewählt
     *
     * @param key    Schlüssel des {@link ElementSelectionListenerCaller} im Hintergrund
     * @param caller {@link ElementSelectionListenerCaller}
     */
    public static void putCaller(String key, ElementSelectionListenerCaller<Node> caller) {
        // Without an open window only the map changes; toggle attaches the stored callers once a
        // window is built.
        if (current != null) {
            ElementSelectionListenerCaller<Node> oldCaller = callers.get(key);
            if (oldCaller != null) {
                // Detaches the window from the caller being replaced under the same key, so it
                // stops receiving that caller's events.
                oldCaller.removeElementSelectionListener(current);
            }
            if (caller != null) {
                // Removing before adding keeps the window from being registered twice with the
                // same caller.
                caller.removeElementSelectionListener(current);
                caller.addElementSelectionListener(current);
            }
        }
        // A null caller deletes the key instead of storing null.
        if (caller != null) {
            callers.put(key, caller);
        } else {
            callers.remove(key);
        }
    }

    /**
     * Anzeige/Schließen des Frames
     *
     * @param provider      {@link CheckIdentifierView.CheckIdentifierProvider}
     * @param mouselistener {@link MouseListener}
     * @param selected      ausgewähltes Element
     * @param title         Titel des Fensters
     */
    public static void toggle(CheckIdentifierProvider provider, MouseListener mouselistener,
                              Node<?> selected, String title) {

        // The node and listener are stored even when this call closes the window.
        selectedNode = selected;
        mouseListener = mouselistener;

        if (current == null) {
            current = new CheckIdentifierView(title);
            for (ElementSelectionListenerCaller<Node> caller : callers.values()) {
                if (caller != null) {
                    caller.removeElementSelectionListener(current);
                    caller.addElementSelectionListener(current);
                }
            }

            // A null provider leaves the new window without one, and setNode will then fail to
            // load identifiers; that failure is logged.
            if (provider != null) {
                current.setProvider(provider);
            }
            current.setNode(selected);
            current.setVisible(true);
        } else {
            // A second toggle while open closes the window, whatever arguments it gets.
            close();
        }
    }

    /**
     * <p>beenden des frames</p>
     */
    public static void close() {
        CheckIdentifierView c = current;
        // current is cleared before the callers are detached, so a later toggle opens a fresh
        // window.
        current = null;
        if (c != null) {
            for (ElementSelectionListenerCaller<Node> caller : callers.values()) {
                if (caller != null) {
                    caller.removeElementSelectionListener(c);
                }
            }
            c.setVisible(false);
            c.dispose();

        }
    }

    protected final void setNode(final Node<?> node) {
        selectedNode = node;
        // LinkedHashSet keeps the node first and drops duplicates among its children.
        Set<Node> nodes = new LinkedHashSet<>();
        nodes.add(node);
        // For a compound, every descendant returned by getAllChildren is included, so the provider
        // sees the whole subtree.
        if (node instanceof Compound) {
            nodes.addAll(((Compound) node).getAllChildren());
        }


        // Clears the old table before the new one is added inside the wait task.
        getContentPane().removeAll();
        ResourceBundle jediview = ResourceBundle.getBundle("jediview");
        try {
            // Runs the provider lookup and table build as the task of a wait window, with texts
            // read from the jediview bundle.
            WaitWindow.show(null, jediview.getString("application.started"),
                    jediview.getString("checkidentifierview.wait.message"),
                    () -> getContentPane().add(
                            createComponent(getProvider().getCheckIdentifiers(nodes))));
        } catch (Exception e) {
            // Any failure in loading is logged and leaves the content pane empty; pack still runs.
            CheckIdentifierView.log.error("Fehler beim laden der abhängigen Prüfidentifikatoren!", e);
        }
        // Resizes the frame to the new table, because it is not resizable by the user.
        pack();
    }

    private Component createComponent(Map<CheckIdentifier, ViewDiffStatus> mapping) {
        JPanel main = new JPanel(new GridLayout(1, 1));

        Set<CheckIdentifier> piSet = mapping.keySet();

        CheckIdentifierModel model;

        // If any identifier starts with A or C, the model shows only the Description column. For
        // example, the set {A123, 11001} gives one column, while {11001, 11002} gives Identifier
        // and Description.
        if (piSet.stream().anyMatch(u -> u.getIdentifier().matches("[AC].*"))) {
            model = new CheckIdentifierModel(new ArrayList<>(piSet), true);
        } else {
            model = new CheckIdentifierModel(new ArrayList<>(piSet), false);
        }
        JTable table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Wraps the stock renderer so its look is kept and only the colours and tooltip are
        // changed.
        TableCellRenderer intRenderer = table.getDefaultRenderer(Integer.class);
        table.setDefaultRenderer(Integer.class, (tab, value, isSelected, hasFocus, row, column) -> {
            Component c = intRenderer.getTableCellRendererComponent(tab, value, isSelected,
                    hasFocus, row, column);

            if (c instanceof JComponent) {
                // Finds the status by matching the cell text against each identifier's string
                // form. For example, a cell showing 11001 picks the CheckIdentifier whose
                // getIdentifier() equals "11001".
                ViewDiffStatus status = mapping.get(
                        piSet.stream().filter(u -> u.getIdentifier().equals(value.toString()))
                                .findAny()
                                .orElse(null));

                // DELETED gives red and NEW gives green; any other status resets to white, because
                // renderer components are reused across cells.
                if (status.equals(ViewDiffStatus.DELETED)) {
                    c.setBackground(MigDiffTreeRenderer.COLOR_RED);
                } else if (status.equals(ViewDiffStatus.NEW)) {
                    c.setBackground(MigDiffTreeRenderer.COLOR_GREEN);
                } else {
                    c.setBackground(Color.WHITE);
                }

                // Selected rows keep a black foreground so the text stays readable on the coloured
                // background.
                if (isSelected) {
                    c.setForeground(Color.BLACK);
                }
                ((JComponent) c).setToolTipText(value.toString());
            }

            return c;
        });

        TableCellRenderer stringRenderer = table.getDefaultRenderer(String.class);
        // String cells, such as the description, get the full text as tooltip, so truncated
        // entries can still be read.
        table.setDefaultRenderer(String.class, (tab, value, isSelected, hasFocus, row, column) -> {
            Component c = stringRenderer.getTableCellRendererComponent(tab, value, isSelected,
                    hasFocus, row, column);
            ((JComponent) c).setToolTipText(value.toString());
            return c;
        });

        // Bound to the node shown, so the jump to the AHB selects that node's entry.
        table.addMouseListener(mouseListener.getCheckIdentifierViewAdapter(selectedNode));

        // Runs after the renderers are set and before the table is placed into its scroll pane.
        model.updateColumnSizes();

        main.add(new JScrollPane(table));

        return main;
    }

    /**
     * <p> ElementSelectionListener</p>
     *
     * @param current  the new selected node
     * @param previous the previous selected node
     */
    @Override
    public void itemSelected(Node current, Node previous) {
        // Each selection from a registered caller rebuilds the table for the newly selected node.
        setNode(current);
    }

    /**
     * @param provider {@link CheckIdentifierView.CheckIdentifierProvider}
     */
    public void setProvider(CheckIdentifierProvider provider) {
        this.provider = provider;
    }

    /**
     * @return {@link CheckIdentifierView.CheckIdentifierProvider}
     */
    public CheckIdentifierProvider getProvider() {
        return provider;
    }

    /**
     * Provider zur Bereitstellung der von einem Node abhängigen Prüfidentifikatoren
     */
    public interface CheckIdentifierProvider {
        /**
         * Receives the node together with its descendants and returns each dependent identifier
         * mapped to its diff status; the map's key set becomes the table rows.
         */
        Map<CheckIdentifier, ViewDiffStatus> getCheckIdentifiers(Set<Node> nodes);
    }

    /**
     * TableModel für Prüfidentifikatoren
     */
    private static final class CheckIdentifierModel extends SimpleTableModel<CheckIdentifier> {



        /**
         * Konstruktor
         *
         * @param data            Liste der Prüfidentifikatoren
         * @param onlyDescription ob nur Prüfidentifikatorbeschreibungen gewünscht werden
         */
        private CheckIdentifierModel(List<CheckIdentifier> data, boolean onlyDescription) {
            // Picks the column list from the flag; either way the rows are the given identifiers
            // in list order.
            super(onlyDescription
                            ? Arrays.asList(CIColumn.Description)
                            : Arrays.asList(CIColumn.Identifier, CIColumn.Description),
                    data);
        }

        /**
         * Spalten des Pruefidentifikator-Models
         */
        private enum CIColumn implements SimpleColumn, JEdiViewResource {
            /**
             * Each constant holds a column width, a cell class, the name of the CheckIdentifier
             * getter read by reflection, and a resource key for the header.
             */
            IdentifierAperak(0, Integer.class, "getIdentifier",
                    "checkidentifierview.table.header.column.identifier"),
            Identifier(100, Integer.class, "getIdentifier",
                    "checkidentifierview.table.header.column.identifier"),
            Description(400, String.class, "getDescription",
                    "checkidentifierview.table.header.column.description");

            private final int size;
            private final Class<?> clazz;
            private final String method;
            private final String resource;

            /**
             * <p>Liefert das lokalisierte Label des Bezeichners</p>
             *
             * @return {@code String}
             */
            @Override
            public String getLabel() {
                // Resolves the header text through the jediview and jedilib bundles supplied by
                // JEdiViewResource.
                return getString(getResource());
            }

            /**
             *
             * @return der Resource-Schlüssel des Labels
             */
            public String getResource() {
                return resource;
            }

            /**
             * liefert die Spaltenbreite
             * <p/>
             *
             * @return {@code int}
             */
            @Override
            public int getSize() {
                return size;
            }

            /**
             * <p>liefert die Klasse</p>
             *
             * @return {@code Class}
             */
            @Override
            public Class<?> getClazz() {
                return clazz;
            }

            /**
             * <p>methode für reflection</p>
             *
             * @return {@code String}
             */
            @Override
            public String getMethod() {
                return method;
            }

            CIColumn(int size, Class<?> clazz, String method, String resource) {
                this.size = size;
                this.clazz = clazz;
                this.method = method;
                this.resource = resource;
            }
        }
    }
}
