/*
 * Shows at most one always-on-top window listing the check identifiers that a provider returns for
 * a selected node and, for a compound node, its node children as well. The static current window
 * and the static callers map are shared by all methods. putCaller registers selection sources and,
 * while a window is open, moves its listener to the new source. toggle either opens a window,
 * subscribes it to every registered source and loads the first node, or closes the open one. Each
 * selection event then runs setNode, which rebuilds the two-column table behind a wait window.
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
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.ExitAction;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckIdentifierView extends BaseFrame implements ElementSelectionListener<Node>
{
	private static final Logger log = LoggerFactory.getLogger(CheckIdentifierView.class);
	/**
	 * The one open window, or null while none is shown; toggle and close are the only places that
	 * switch it.
	 */
	private static CheckIdentifierView current = null;
	/**
	 * Selection sources keyed by name. They are kept even while no window is open, so toggle can
	 * subscribe the next window to all of them.
	 */
	private static final Map<String, ElementSelectionListenerCaller<Node>> callers = new HashMap<>();
	private CheckIdentifierProvider provider;

	private CheckIdentifierView(String title) throws HeadlessException
	{
		super(title);
		ExitAction.getCurrent().addFrame(this);
		setAlwaysOnTop(true);
		setLocationByPlatform(true);
		setResizable(false);
		getContentPane().setLayout(new GridLayout(1, 1));
		addWindowListener(new WindowAdapter()
        {
			@Override
			public void windowClosing(WindowEvent e){toggle(null, null, "");}
		});
	}

	public static void putCaller(String key, ElementSelectionListenerCaller<Node> caller)
	{
		if(null != current)
		{
			// Detaches the open window from the source previously stored under this key, so
			// replacing a source does not leave the window listening to both.
			ElementSelectionListenerCaller<Node> oldCaller = callers.get(key);
			if(null != oldCaller) oldCaller.removeElementSelectionListener(current);
			if(null != caller)
			{
				// Removing before adding keeps the window from being registered twice when the
				// same source is put again.
				caller.removeElementSelectionListener(current);
				caller.addElementSelectionListener(current);
			}
		}

		// A null caller removes the key rather than storing a null entry.
		if(null != caller) callers.put(key, caller);
		else callers.remove(key);
	}

	public static void toggle(CheckIdentifierProvider provider, Node selected, String title)
	{
		if(null == current)
		{
			current = new CheckIdentifierView(title);
			// Subscribes the new window to every registered source, so a later selection in any of
			// them refreshes it.
			for(ElementSelectionListenerCaller<Node> caller : callers.values())
			{
				if(null != caller)
				{
					caller.removeElementSelectionListener(current);
					caller.addElementSelectionListener(current);
				}
			}
			if(null != provider) current.setProvider(provider);
			current.setNode(selected);
			current.setVisible(true);
		}
		else close();
	}

	public static void close()
	{
		// current is cleared before the window is hidden and disposed, so a toggle made afterwards
		// opens a new window instead of trying to close this one.
		CheckIdentifierView c = current;
		current = null;
		if(null != c)
		{
			for(ElementSelectionListenerCaller<Node> caller : callers.values())
			{
				if(null != caller) caller.removeElementSelectionListener(c);
			}
			c.setVisible(false);
			c.dispose();
		}
	}

	protected final void setNode(Node node)
	{
		// The linked set keeps the selected node first, then the Node-typed children in the order
		// getAllChildren returns them, and collapses duplicates.
		final Set<Node> nodes = new LinkedHashSet<>();
		nodes.add(node);
		if(node instanceof Compound) nodes.addAll(Objects.grep(((Compound)node).getAllChildren(), Node.class));
		// The old table is removed before the wait task adds the new one; pack then sizes the
		// frame to the new content, or to an empty pane if loading failed.
		getContentPane().removeAll();

		ResourceBundle jediview = ResourceBundle.getBundle("jediview");
		try
		{
			WaitWindow.show(null, jediview.getString("application.started"), jediview.getString("checkidentifierview.wait.message"),
					() -> getContentPane().add(createComponent(getProvider().getCheckIdentifiers(nodes))));
		}
		catch(Exception e){log.error("Fehler beim laden der abhängigen Prüfidentifikatoren!", e);}
		pack();
	}

	/**
	 * Wraps the default Integer and String renderers so that every cell also shows its value as a
	 * tooltip, which lets a long description be read in full.
	 */
	private Component createComponent(SortedSet<CheckIdentifier> checkIdentifiers)
	{
		JPanel main = new JPanel(new GridLayout(1, 1));
		CheckIdentifierModel model = new CheckIdentifierModel(new ArrayList<>(checkIdentifiers));
		JTable table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		TableCellRenderer intRenderer = table.getDefaultRenderer(Integer.class);
		table.setDefaultRenderer(Integer.class, (tab, value, isSelected, hasFocus, row, column) ->
		{
			Component c = intRenderer.getTableCellRendererComponent(tab, value, isSelected, hasFocus, row, column);
			Methods.executeIfPresent("setToolTipText", c, value);
			return c;
		});
		TableCellRenderer stringRenderer = table.getDefaultRenderer(String.class);
		table.setDefaultRenderer(String.class, (tab, value, isSelected, hasFocus, row, column) ->
		{
			Component c = stringRenderer.getTableCellRendererComponent(tab, value, isSelected, hasFocus, row, column);
			Methods.executeIfPresent("setToolTipText", c, value);
			return c;
		});

		model.updateColumnSizes();
		main.add(new JScrollPane(table));
		return main;
	}

	@Override
	public void itemSelected(Node current, Node previous){setNode(current);}

	public CheckIdentifierProvider getProvider()
	{
		return provider;
	}

	public void setProvider(CheckIdentifierProvider provider)
	{
		this.provider = provider;
	}

	public interface CheckIdentifierProvider
	{
		SortedSet<CheckIdentifier> getCheckIdentifiers(Set<Node> nodes);
	}

	@SuppressWarnings("unchecked")
	private static final class CheckIdentifierModel extends SimpleTableModel<CheckIdentifier>
	{
		private enum CIColumn implements SimpleTableModel.SimpleColumn, JEdiViewResource
		{
			/**
			 * Each column gives its preferred width, the value class that picks one of the tooltip
			 * renderers above, the getter read from each CheckIdentifier row, and the resource key
			 * for its header.
			 */
			Identifier(100, Integer.class, "getIdentifier", "checkidentifierview.table.header.column.identifier"),
			Description(400, String.class, "getDescription", "checkidentifierview.table.header.column.description");

			private final int size;
			private final Class clazz;
			private final String method;
			private final String resource;

			@Override
			public String getLabel(){return getString(getResource());}

			@Override
			public int getSize(){return size;}

			@Override
			public Class getClazz(){return clazz;}

			@Override
			public String getMethod(){return method;}

			public String getResource(){return resource;}

			CIColumn(int size, Class clazz, String method, String resource)
			{
				this.size = size;
				this.clazz = clazz;
				this.method = method;
				this.resource = resource;
			}
		}

		private CheckIdentifierModel(List<CheckIdentifier> data)
		{super(Objects.asList(new SimpleTableModel.SimpleColumn[]{CIColumn.Identifier, CIColumn.Description}), data);}
	}
}
