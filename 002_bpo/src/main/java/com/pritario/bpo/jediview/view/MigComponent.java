/*
 * Shows a merged MIG diff tree as a tab and links it to a check identifier view. The constructor
 * builds the diff component with a toolbar action that toggles `CheckIdentifierView` for the
 * selected node. It also hands that view a caller object whose listeners receive every tree
 * selection change. `getCheckIdentifiers` reports which filtered check identifiers touch a set of
 * nodes and how each one differs between the two sides. `createComponent` places the diff
 * component in the buffered main panel, and the update methods pass through to that panel.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.ElementSelectionListener;
import com.pritario.bpo.jedilib.view.ElementSelectionListenerCaller;
import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.diff.MigDiffComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JRootPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigComponent extends AbstractTabComponent implements JEdiViewResource,
    CheckIdentifierView.CheckIdentifierProvider
{
    private static final Logger log = LoggerFactory.getLogger( MigComponent.class );

    private final Model model;
    private final JBufferedPanel mainPanel;
    /**
     * Assigned in the constructor only after the toolbar action exists; the action reads this
     * field when clicked, not when it is created.
     */
    private final MigDiffComponent<ViewConfiguration> migDiffComponent;
    private final MigVersionChooser migVersionChooser;

    public MigComponent( Model model, MouseListener mouseListener,
                         MigVersionChooser migVersionChooser )
    {
        // Java forbids using `this` before the superclass constructor runs, so a separate resource
        // object supplies the title and tooltip strings that `super` needs.
        this( model, mouseListener, migVersionChooser, new JEdiViewResource()
        {
        } );
    }

    private MigComponent( Model model, MouseListener mouseListener,
                          MigVersionChooser migVersionChooser, Resource resource )
    {
        super( resource.getString( "migcomponent.title" ),
               resource.getString( "migcomponent.tooltip" ) );

        this.model = model;
        this.mainPanel = new JBufferedPanel();
        this.migVersionChooser = migVersionChooser;

        AbstractAction action = new AbstractAction(
                "", resource.getIcon( "checkidentifierview.button.img" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Checked at click time, so the button does nothing while no node is selected.
                if ( migDiffComponent.getSelectedNode() != null )
                {
                    CheckIdentifierView.toggle( MigComponent.this, mouseListener,
                                                migDiffComponent.getSelectedNode(),
                                                resource.getString( "checkidentifierview.title" ) );
                }
            }
        };
        action.putValue( AbstractAction.SHORT_DESCRIPTION,
                         resource.getString( "checkidentifierview.button.tooltip" ) );
        migDiffComponent = new MigDiffComponent<>(
                this, model, model, mouseListener, false, action );

        // Local list captured by both the caller and the tree selection listener; it is reachable
        // from outside only through the caller registered below.
        final EventListenerList listeners = new EventListenerList();

        ElementSelectionListenerCaller<Node> caller =
                new ElementSelectionListenerCaller<Node>()
                {
                    @Override
                    public void addElementSelectionListener( ElementSelectionListener<Node> listener )
                    {
                        listeners.add( ElementSelectionListener.class, listener );
                    }

                    @Override
                    public void removeElementSelectionListener( ElementSelectionListener<Node> listener )
                    {
                        listeners.remove( ElementSelectionListener.class, listener );
                    }
                };
        // forward tree selection changes to the registered element selection listeners
        migDiffComponent.addTreeSelectionListener( e ->
        {
            for ( ElementSelectionListener<Node> listener : listeners.getListeners( ElementSelectionListener.class ) )
            {
                // A missing path or a last component that is not a `Node` is passed on as null, so
                // listeners must accept null for either argument.
                TreePath newPath = e.getNewLeadSelectionPath();
                Object newLPC = newPath == null ? null : newPath.getLastPathComponent();
                TreePath oldPath = e.getOldLeadSelectionPath();
                Object oldLPC = oldPath == null ? null : oldPath.getLastPathComponent();
                listener.itemSelected(
                        newLPC instanceof Node ? (Node) newLPC : null,
                        oldLPC instanceof Node ? (Node) oldLPC : null );
            }
        } );

        // Listeners that `CheckIdentifierView` adds through this caller get the selections
        // forwarded above.
        CheckIdentifierView.putCaller( "MigComponent", caller );
    }

    /**
     * Each filtered identifier is resolved from the first of its merged entries whose MIG item
     * exists in the merged message and has the same MIG path as any given node. An entry present
     * on both sides maps to SAME and one with only a right side maps to NEW. Any other entry maps
     * to DELETED, including one with neither side. For example, an entry with a null left side and
     * a non-null right side gives NEW. Identifiers with no matching entry are left out, and the
     * `TreeMap` keeps the keys sorted.
     */
    @Override
    public Map<CheckIdentifier, ViewDiffStatus> getCheckIdentifiers( Set<Node> nodes )
    {
        TreeMap<CheckIdentifier, ViewDiffStatus> mapping = new TreeMap<>();
        AhbDiffIndex ahbDiffIndex = getModel().getAhbDiffIndex();
        SortedSet<CheckIdentifier> allIdentifiers = filterCheckIdentifiers();

        Message migMerged = ahbDiffIndex.getDiffTreeIndex().getMerged();

        // the first entry matching one of the nodes determines the status of a check identifier
        nextCid:
        for ( CheckIdentifier cid : allIdentifiers )
        {
            for (AhbDiffIndex.AhbEntry e : ahbDiffIndex.getMergedEntries( cid ))
            {
                // Entries whose MIG item is not in the merged tree cannot match any node and are
                // skipped.
                Node<?> migNode = migMerged.find( e.getMigItem() );
                if ( migNode != null )
                {
                    for ( Node<?> node : nodes )
                    {
                        if ( migNode.getMigPath().equals( node.getMigPath() ) )
                        {
                            if ( e.getRight() != null && e.getLeft() != null )
                            {
                                mapping.put( cid, ViewDiffStatus.SAME );
                                continue nextCid;
                            }
                            else if ( e.getRight() != null )
                            {
                                mapping.put( cid, ViewDiffStatus.NEW );
                                continue nextCid;
                            }
                            else
                            {
                                mapping.put( cid, ViewDiffStatus.DELETED );
                                continue nextCid;
                            }
                        }
                    }
                }
            }
        }
        return mapping;
    }


    /**
     * If any of the three chooser lists is empty, the result is empty, so `getCheckIdentifiers`
     * returns an empty map.
     */
    private SortedSet<CheckIdentifier> filterCheckIdentifiers()
    {
        List<String> allowedRoles = migVersionChooser.getAllowedRoles();
        List<Medium> allowedMediums = migVersionChooser.getAllowedMediums();
        List<String> allowedProcesses = migVersionChooser.getAllowedProcesses();

        if ( allowedRoles.isEmpty() || allowedMediums.isEmpty() || allowedProcesses.isEmpty() )
        {
            return Collections.emptySortedSet();
        }
        // The `TreeSet` copy gives a sorted order. `FilterTools` takes mediums before roles, which
        // differs from the order of the local variables.
        return new TreeSet<>( FilterTools.getAllFilteredCheckIdentifiers(
                getModel(), allowedMediums, allowedRoles,
                allowedProcesses ) );
    }

    @Override
    protected Component createComponent()
    {
        JRootPane gPanel = new JRootPane();
        // A one-row `GridLayout` lets the diff component fill the whole content pane.
        gPanel.getContentPane().setLayout( new GridLayout( 1, 0 ) );
        gPanel.getContentPane().add( migDiffComponent );
        mainPanel.add( gPanel );
        return mainPanel;
    }

    @Override
    public void loadData()
    {
        migDiffComponent.update( true );
    }

    public void selectNode( Node<?> node )
    {
        // The given node may come from another tree, so its counterpart in the merged tree is
        // preferred. The node itself is used only when no counterpart is found.
        Node<?> mergedNode = migDiffComponent.getDiffTreeIndex().getMerged().find( node );
        if (mergedNode != null)
        {
            migDiffComponent.selectNode( mergedNode );
        }
        else
        {
            migDiffComponent.selectNode( node );
        }
    }

    @Override
    public void beginUpdate()
    {
        // Each call should be paired with `endUpdate`, since both delegate to the same buffered
        // panel.
        mainPanel.beginUpdate();
    }

    @Override
    public void endUpdate()
    {
        mainPanel.endUpdate();
    }

    public Model getModel()
    {
        return model;
    }

}
