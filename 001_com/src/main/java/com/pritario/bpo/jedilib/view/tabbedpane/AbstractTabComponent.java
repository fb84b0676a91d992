/*
 * Base class for a tab. It holds the title and tooltip, builds the tab's Swing component once
 * through createComponent, and relays Item selections to registered listeners. As a ChangeListener
 * on a JTabbedPane, it calls tabShown whenever its own component is the selected one and tabHidden
 * otherwise. loadData, storeData and isChanged do nothing by default, for subclasses to override.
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

public abstract class AbstractTabComponent implements TabComponent, ElementSelectionListenerCaller<Item> {

	/**
	 * Marker subclass. SimpleTabComponent's renderer checks for it so it never wraps a border it
	 * has already wrapped.
	 */
	protected static final class LocalCompoundBorder extends CompoundBorder {

		private LocalCompoundBorder(Border outsideBorder, Border insideBorder) {
			super(outsideBorder, insideBorder);
		}

	}

	private final EventListenerList listeners = new EventListenerList();

	private final String title;

	private String tooltiptext;

	private Component component = null;

	protected AbstractTabComponent(String title) {
		this(title, null);
	}

	protected AbstractTabComponent(String title, String tooltiptext) {
		super();
		this.title = title;
		this.tooltiptext = tooltiptext;
	}

	protected abstract Component createComponent();

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getToolTipText() {
		return tooltiptext;
	}

	@Override
	public final Component getComponent() {
		// The component is created lazily on first access and then reused. If createComponent
		// returns null, it is retried on the next call.
		if (component == null)
			component = createComponent();
		return component;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void storeData() {
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		Object src = e.getSource();
		// This runs for every change event, not only on transitions. An unselected tab therefore
		// gets tabHidden repeatedly, and an event from any source other than a JTabbedPane also
		// counts as hidden.
		if (src instanceof JTabbedPane && Objects.equal(getComponent(), ((JTabbedPane) src).getSelectedComponent()))
			tabShown();
		else
			tabHidden();
	}

	@Override
	public void addElementSelectionListener(ElementSelectionListener<Item> listener) {
		listeners.add(ElementSelectionListener.class, listener);
	}

	@Override
	public void removeElementSelectionListener(ElementSelectionListener<Item> listener) {
		listeners.remove(ElementSelectionListener.class, listener);
	}

	protected final void fireItemSelected(Item current, Item previous) {
		for (ElementSelectionListener<Item> listener : listeners.getListeners(ElementSelectionListener.class))
			listener.itemSelected(current, previous);
	}
	
	/**
	 * The nested class's constructor is private, so this factory is how subclasses elsewhere
	 * obtain a LocalCompoundBorder.
	 */
	protected final static CompoundBorder createLocalCompoundBorder(Border outsideBorder, Border insideBorder) {
		return new LocalCompoundBorder(outsideBorder, insideBorder);
	}

	public void setTooltiptext(String tooltiptext) {
		this.tooltiptext = tooltiptext;
	}

}
