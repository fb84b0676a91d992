/*
 * Forms the base of a tab inside a JTabbedPane: it holds the title, the tooltip and a content
 * component that is created on first request. Registered as a ChangeListener, it calls tabShown
 * when the pane's selected component is its own content and tabHidden otherwise. It keeps item
 * selection listeners and lets subclasses notify them with fireItemSelected. loadData, storeData
 * and isChanged do nothing by default, and subclasses override them as needed.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.view.ElementSelectionListener;
import com.pritario.bpo.jedilib.view.ElementSelectionListenerCaller;

import de.miroria.tools.Objects;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import lombok.Setter;

/**
 * Base tab component.
 */
public abstract class AbstractTabComponent
        implements TabComponent, ElementSelectionListenerCaller<Item> {
    
    /**
     * The private constructor means instances come only from createLocalCompoundBorder, so borders
     * built here have their own type.
     */
    protected static final class LocalCompoundBorder
            extends CompoundBorder {
        private LocalCompoundBorder(final Border outsideBorder, final Border insideBorder) {
            super(outsideBorder, insideBorder);
        }
    }
    
    private final EventListenerList listeners = new EventListenerList();
    
    private final String title;
    
    @Setter
    private String tooltiptext;
    /**
     * Stays null until the first getComponent call creates it.
     */
    private Component component = null;
    
    /**
     * Constructor.
     *
     * @param title tab title.
     */
    protected AbstractTabComponent(final String title) {
        this(title, null);
    }
    
    /**
     * Constructor.
     *
     * @param title       tab title.
     * @param tooltiptext tab tooltip text.
     */
    protected AbstractTabComponent(final String title, final String tooltiptext) {
        this.title = title;
        this.tooltiptext = tooltiptext;
    }
    
    /**
     * Loads the tab data. Does nothing by default.
     */
    @Override
    public void loadData() {
    
    }
    
    /**
     * Stores the tab data. Does nothing by default.
     */
    @Override
    public void storeData() {
    
    }
    
    /**
     * Returns <code>true</code> if the content of the tab is changed, else <code>false</code>.
     *
     * @return <code>true</code> if the content of the tab is changed.
     */
    @Override
    public boolean isChanged() {
        return false;
    }
    
    @Override
    public final void stateChanged(final ChangeEvent e) {
        Object src = e.getSource();
        // Reading getComponent here creates the content if it does not exist yet. A source that is
        // not a JTabbedPane also leads to tabHidden.
        if (src instanceof JTabbedPane &&
                Objects.equal(getComponent(), ((JTabbedPane) src).getSelectedComponent())) {
            tabShown();
        } else {
            tabHidden();
        }
    }
    
    @Override
    public void addElementSelectionListener(final ElementSelectionListener<Item> listener) {
        listeners.add(ElementSelectionListener.class, listener);
    }
    
    @Override
    public void removeElementSelectionListener(final ElementSelectionListener<Item> listener) {
        listeners.remove(ElementSelectionListener.class, listener);
    }
    
    protected final void fireItemSelected(final Item current, final Item previous) {
        // The listeners are read as an array at call time, so a listener added or removed during
        // this loop only affects later calls.
        for (final ElementSelectionListener<Item> listener : listeners.getListeners(ElementSelectionListener.class)) {
            listener.itemSelected(current, previous);
        }
    }
    
    @Override
    public String getTitle() {
        return this.title;
    }
    
    @Override
    public String getToolTipText() {
        return this.tooltiptext;
    }
    
    @Override
    public final Component getComponent() {
        // Created once and then cached, so createComponent runs at most once per tab, and
        // stateChanged compares against the same instance every time.
        if (this.component == null) {
            this.component = createComponent();
        }
        return this.component;
    }
    
    /**
     * Create the tab component.
     *
     * @return tab component.
     */
    protected abstract Component createComponent();
    
    /**
     * Lets subclasses build the local border type without reaching its private constructor.
     */
    protected static final CompoundBorder createLocalCompoundBorder(final Border outsideBorder,
                                                                    final Border insideBorder) {
        return new LocalCompoundBorder(outsideBorder, insideBorder);
    }
    
}
