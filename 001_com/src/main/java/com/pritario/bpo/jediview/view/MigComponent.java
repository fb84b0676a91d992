/*
 * Shows the MIG comparison of the two configurations held in the Model inside a tab, using a
 * MigDiffComponent, with a semi-transparent banner over it whenever no differences are found. Tree
 * selection changes are passed on as Node selections to listeners registered through a caller
 * object, which is given to CheckIdentifierView under the key "MigComponent". A toolbar action
 * toggles CheckIdentifierView for the selected node, and this class, as its
 * CheckIdentifierProvider, maps nodes to check identifiers through the AhbDiffIndex.
 * createComponent builds the visible tree, loadData refreshes the diff and the banner, and
 * beginUpdate and endUpdate wrap a refresh on the buffered panel.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.ElementSelectionListener;
import com.pritario.bpo.jedilib.view.ElementSelectionListenerCaller;
import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.MigDiffComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse zur Anzeige der CUTS Gegenueberstellung.
 */
public class MigComponent extends AbstractTabComponent implements JEdiViewResource, CheckIdentifierView.CheckIdentifierProvider {
    private static final Logger log = LoggerFactory.getLogger(MigComponent.class);

    /*----------------------------------------+
     | Attribute                               |
     +----------------------------------------*/

    private final Model model;

    /**
     * Wraps everything built in createComponent; beginUpdate and endUpdate are passed to it.
     */
    private final JBufferedPanel mainPanel;

    private final MigDiffComponent<ViewConfiguration> migDiffComponent;

    /**
     * Used as the glass pane over the diff tree; loadData switches its visibility.
     */
    private final JLabel banner;

    /*----------------------------------------+
     | Konstruktoren                           |
     +----------------------------------------*/

    /**
     * Konstruktor.
     *
     * @param model   Model
     */
    public MigComponent(final Model model) {
        // The empty anonymous class supplies JEdiViewResource's own methods, so strings can be
        // read for the super call, before any instance methods may be used.
        this(model, new JEdiViewResource() {
        });
    }

    /**
     * Konstruktor.
     *
     * @param model     Model
     * @param resource  Resource
     */
    private MigComponent(final Model model, final Resource resource) {
        super(resource.getString("migcomponent.title"), resource.getString("migcomponent.tooltip"));
        this.model = model;

        mainPanel = new JBufferedPanel();

        // migDiffComponent is assigned further down, which is fine because it is read only when
        // the action fires; with no node selected the action does nothing.
        AbstractAction action = new AbstractAction("", resource.getIcon("checkidentifierview.button.img")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (migDiffComponent.getSelectedNode() != null) {
                    CheckIdentifierView.toggle(MigComponent.this, migDiffComponent.getSelectedNode(), resource.getString("checkidentifierview.title"));
                }
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, resource.getString("checkidentifierview.button.tooltip"));
        migDiffComponent = new MigDiffComponent<>(this, model, model, false, action);
        banner = new JLabel(resource.getString("migcomponent.banner"));
        // This list is shared by the caller below, which adds and removes listeners, and by the
        // tree listener, which notifies them.
        EventListenerList listeners = new EventListenerList();
        ElementSelectionListenerCaller<Node> caller = new ElementSelectionListenerCaller<Node>() {
            @Override
            public void addElementSelectionListener(ElementSelectionListener<Node> listener) {
                listeners.add(ElementSelectionListener.class, listener);
            }

            @Override
            public void removeElementSelectionListener(ElementSelectionListener<Node> listener) {
                listeners.remove(ElementSelectionListener.class, listener);
            }
        };

        // Each listener receives the last components of the new and old lead paths; a component
        // that is not a Node, or a missing path, is passed as null.
        migDiffComponent.addTreeSelectionListener(e -> {
            for (ElementSelectionListener<Node> listener : listeners.getListeners(ElementSelectionListener.class)) {
                TreePath newPath = e.getNewLeadSelectionPath();
                Object newLPC = newPath == null ? null : newPath.getLastPathComponent();
                TreePath oldPath = e.getOldLeadSelectionPath();
                Object oldLPC = oldPath == null ? null : oldPath.getLastPathComponent();
                listener.itemSelected(newLPC instanceof Node ? (Node) newLPC : null, oldLPC instanceof Node ? (Node) oldLPC : null);
            }
        });
        // Registering the caller lets CheckIdentifierView follow selection changes in this
        // component.
        CheckIdentifierView.putCaller("MigComponent", caller);
    }

    @Override
    public SortedSet<CheckIdentifier> getCheckIdentifiers(Set<Node> nodes) {
        TreeSet<CheckIdentifier> cids = new TreeSet<>();
        AhbDiffIndex ahbDiffIndex = getModel().getAhbDiffIndex();
        SortedSet<CheckIdentifier> allIdentifiers = new TreeSet<>();
        allIdentifiers.addAll(ahbDiffIndex.getRightIdentifiers());
        allIdentifiers.addAll(ahbDiffIndex.getLeftIdentifiers());
        final Message migMerged = ahbDiffIndex.getDiffTreeIndex().getMerged();
        identifiers:
        for (CheckIdentifier cid : allIdentifiers) {
            for (AhbDiffIndex.AhbEntry e : ahbDiffIndex.getMergedEntries(cid)) {
                Node migNode = migMerged.find(e.getMigItem());
                if (migNode != null) {
                    for (Node node : nodes) {
                        if (migNode.getMigPath().equals(node.getMigPath())) {
                            cids.add(cid);
                            // Jumps to the next identifier, so the remaining entries of one
                            // already added are not checked.
                            continue identifiers;
                        }
                    }
                }
            }
        }
        return cids;
    }

    /**
     * Liefert die MainComponent der CutsView.
     *
     * @return Component.
     */
    @Override
    protected Component createComponent() {
        // The banner is drawn 60 pt bold italic in gray with alpha 150, so the tree stays readable
        // beneath it.
        banner.setHorizontalAlignment(JLabel.CENTER);
        banner.setVerticalAlignment(JLabel.CENTER);
        banner.setFont(banner.getFont().deriveFont(Font.BOLD | Font.ITALIC, 60f));
        banner.setForeground(new Color(170, 170, 170, 150));
        // The JRootPane gives the diff tree a glass pane, which lets the banner lie over it.
        final JRootPane gPanel = new JRootPane();
        gPanel.getContentPane().setLayout(new GridLayout(1, 0));
        gPanel.getContentPane().add(migDiffComponent);
        gPanel.setGlassPane(banner);
        mainPanel.add(gPanel);
        return mainPanel;
    }

    /**
     * Aktualisiert die Vergleichsansicht und blendet das Banner ein, wenn keine Unterschiede vorhanden sind.
     */
    @Override
    public void loadData() {
        // After the diff is rebuilt, the first node in any differing state decides the banner:
        // none found gives SAME and a visible banner, while a node in CHANGED, for example, hides
        // it.
        migDiffComponent.update(true);
        final DiffTreeIndex diffTreeIndex = migDiffComponent.getDiffTreeIndex();
        Node first = diffTreeIndex.getFirst(DiffState.State.NEW, DiffState.State.CHANGED, DiffState.State.REMOVED, DiffState.State.REALLY_CHANGED);
        // A node without a DiffState is treated as SAME as well.
        final DiffState diffState = first == null ? null : diffTreeIndex.get(first);
        final DiffState.State state = diffState == null ? DiffState.State.SAME : diffState.getState();
        banner.setVisible(!Objects.asSet(DiffState.State.NEW, DiffState.State.CHANGED, DiffState.State.REMOVED, DiffState.State.REALLY_CHANGED).contains(state));
    }

    /**
     * Auswaehlen von Knoten.
     *
     * @param node Knoten
     */
    public void selectNode(Node<?> node) {
        migDiffComponent.selectNode(node);
    }

    @Override
    public void beginUpdate() {
        mainPanel.beginUpdate();
    }

    @Override
    public void endUpdate() {
        mainPanel.endUpdate();
    }

    /**
     * Model auslesen.
     *
     * @return Model
     */
    public Model getModel() {
        return model;
    }

}
