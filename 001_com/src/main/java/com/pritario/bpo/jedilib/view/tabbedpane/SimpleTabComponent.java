/*
 * Table tab that shows a list of T rows through a SimpleTableModel and can compare each row with a
 * database object returned by getDBObject. Subclasses supply the columns and data. createComponent
 * builds a JTable whose default renderers are wrapped in SimpleRenderer, adds a search header and
 * adds popup and keyboard handling. loadData swaps in a fresh model while keeping the sorter and
 * the column state. For each cell, the renderer asks the tab whether the row exists in the DB and
 * whether the value matches the DB column value. It then sets the colors, marks differing values
 * with an orange bottom border and builds an HTML tooltip showing the old value. beginUpdate and
 * endUpdate bracket model changes so the search header can back up and restore its state.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import com.pritario.bpo.jedilib.model.PathAware;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.ColumnStateKeeper;
import com.pritario.bpo.jedilib.view.JTableSearchHeader;
import com.pritario.bpo.jedilib.view.PopupMouseAdapter;
import com.pritario.bpo.jedilib.view.SimpleTableModel;

import de.miroria.tools.Classes;
import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public abstract class SimpleTabComponent<T> extends AbstractTabComponent {

	protected static class SimpleRenderer<T> implements TableCellRenderer {

		private final SimpleTabComponent<T> simpleTabComponent;

		private final TableCellRenderer renderer;

		/**
		 * The bounds check yields null for -1 or for a row beyond the current data, instead of
		 * throwing.
		 */
		protected final T getRowObject(int modelRow) {
			List<T> data = getSimpleTabComponent().getData();
			return modelRow > -1 && modelRow < data.size() ? data.get(modelRow) : null;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Converts view indices to model indices, because sorting and column moves make them
			// differ.
			int modelColumn = table.convertColumnIndexToModel(column);
			int modelRow = table.convertRowIndexToModel(row);
			T object = getRowObject(modelRow);
			// A null row counts as neither in the DB nor matching.
			boolean inDB = object != null ? getSimpleTabComponent().isInDB(object) : false;
			boolean valueInDB = object != null ? getSimpleTabComponent().isValueInDB(object, modelColumn, value) : false;
			Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Map<TextAttribute, Object> attributes = new LinkedHashMap<>(c.getFont().getAttributes());
			attributes.remove(TextAttribute.STRIKETHROUGH);
			attributes.remove(TextAttribute.UNDERLINE);
			// Underline and strikethrough are removed in every branch. Only a DB-backed column
			// whose row is in the DB but whose value differs gets the orange mark.
			if (getSimpleTabComponent().isDBValue(object, modelColumn)) {
				if (valueInDB || !inDB) {
					c.setFont(c.getFont().deriveFont(attributes));
				}
				else {
					c.setFont(c.getFont().deriveFont(attributes));
					// Invoked reflectively because c is a plain Component, which may lack border
					// methods.
					Object origBorder = Methods.executeIfPresent("getBorder", c);
					// Skipping borders that are already LocalCompoundBorder prevents nesting
					// another layer each time the reused component is rendered.
					if ((origBorder instanceof Border) && !(origBorder instanceof LocalCompoundBorder)) {
						Border oBo = (Border) origBorder;
						// A 1-pixel orange line on the bottom edge, placed inside the original
						// border.
						Border iBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.ORANGE);
						Methods.executeIfPresent("setBorder", c, AbstractTabComponent.createLocalCompoundBorder(oBo, iBorder));
					}
				}
			}
			else {
				c.setFont(c.getFont().deriveFont(attributes));
			}
			// Opaque so that the background from getColors is actually painted.
			Methods.executeIfPresent("setOpaque", c, true);
			Colors colors = getSimpleTabComponent().getColors(object, modelColumn, modelRow, isSelected, inDB);
			c.setForeground(colors.getForeground());
			c.setBackground(colors.getBackground());
			Methods.executeIfPresent("setToolTipText", c, getSimpleTabComponent().getToolTipText(object, value, modelColumn));
			return c;
		}

		public SimpleRenderer(SimpleTabComponent<T> simpleTabComponent, TableCellRenderer renderer) {
			super();
			this.simpleTabComponent = simpleTabComponent;
			this.renderer = renderer;
		}

		protected SimpleTabComponent<T> getSimpleTabComponent() {
			return simpleTabComponent;
		}

	}

	protected class JClipboardTable extends JTable implements ClipboardAdapter.ClipboardTableAccess {

		public JClipboardTable(SimpleTabComponent simpleTabComponent, TableModel dm) {
			super(dm);
		}

		@Override
		public void createDefaultColumnsFromModel() {
			// Rebuilding the columns after a model change would reset the search header, so the
			// rebuild is bracketed to back up and restore it.
			beginUpdate();
			super.createDefaultColumnsFromModel();
			endUpdate();
		}

	}

	public static class Colors {

		private Color foreground;

		private Color background;

		public Colors(Color foreground, Color background) {
			super();
			this.foreground = foreground;
			this.background = background;
		}

		public Color getForeground() {
			return foreground;
		}

		public Color getBackground() {
			return background;
		}

		public void setForeground(Color foreground) {
			this.foreground = foreground;
		}

		public void setBackground(Color background) {
			this.background = background;
		}

	}

	protected final List<TabComponent> dependendTabComponents;

	private JTable table;

	private JTableSearchHeader tableSearchHeader;

	protected SimpleTabComponent(String title, TabComponent... dependendTabComponents) {
		super(title);
		this.dependendTabComponents = Objects.asList(dependendTabComponents);
	}

	protected final SimpleRenderer<T> getOrCreateSimpleRenderer(TableCellRenderer renderer) {
		// Avoids wrapping a renderer that is already a SimpleRenderer a second time.
		return (renderer instanceof SimpleRenderer) ? (SimpleRenderer<T>) renderer : createSimpleRenderer(renderer);
	}

	protected SimpleRenderer<T> createSimpleRenderer(TableCellRenderer renderer) {
		return new SimpleRenderer<T>(this, renderer);
	}

	protected List<T> getSelected() {
		List<T> result = new ArrayList<>();
		JTable t = getTable();
		if (t.getSelectedRowCount() > 0) {
			for (int row : t.getSelectedRows()) {
				// Converts each selected view row to its model index, so sorting does not return
				// the wrong objects.
				row = t.convertRowIndexToModel(row);
				result.add(getData().get(row));
			}
		}
		return result;
	}

	protected void setSelected(List<T> selected) {
		// Adds to the existing selection without clearing it. Objects not found by indexOf
		// (equals, first match) are skipped.
		for (T o : selected) {
			int i = getData().indexOf(o);
			if (i > -1) {
				int row = getTable().convertRowIndexToView(i);
				getTable().addRowSelectionInterval(row, row);
			}
		}
	}

	@Override
	public final void beginUpdate() {
		// tableSearchHeader is null until createComponent runs, so before that these calls do
		// nothing.
		if (tableSearchHeader != null) {
			// backup precedes beginUpdate, and restore precedes endUpdate in endUpdate below.
			tableSearchHeader.backup();
			tableSearchHeader.beginUpdate();
		}
	}

	@Override
	public final void endUpdate() {
		if (tableSearchHeader != null) {
			tableSearchHeader.restore();
			tableSearchHeader.endUpdate();
		}
	}

	protected SimpleTabComponent<T>.JClipboardTable createTable(TableModel model) {
		return new JClipboardTable(this, model);
	}

	@Override
	protected Component createComponent() {
		final SimpleTableModel<T> model = createSimpleTableModel();
		if (table != null) {
			// When the component is rebuilt, clipboard handling is detached from the old table
			// before the new one replaces it.
			ClipboardAdapter.disable(table);
		}
		table = createTable(model);
		ClipboardAdapter.enable(table);
		// Only the Object and Boolean default renderers are wrapped. Columns whose classes resolve
		// to other renderers bypass the DB highlighting.
		table.setDefaultRenderer(Object.class, getOrCreateSimpleRenderer(table.getDefaultRenderer(Object.class)));
		table.setDefaultRenderer(Boolean.class, getOrCreateSimpleRenderer(table.getDefaultRenderer(Boolean.class)));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		MouseAdapter ma = new PopupMouseAdapter() {
			@Override
			protected void doPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					// Right-clicking an unselected cell first selects just that cell, so popup
					// actions apply to the clicked row. Clicking inside an existing selection
					// keeps it.
					if (row > -1 && col > -1 && !table.isCellSelected(row, col)) {
						table.setColumnSelectionInterval(col, col);
						table.setRowSelectionInterval(row, row);
					}
					popupCalled(e);
				}
			};
		};

		table.addMouseListener(ma);
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Ctrl+Alt+R fires a full TableModelEvent on the model, forcing the table to
				// refresh everything.
				if (e.isControlDown() && e.isAltDown() && e.getKeyCode() == KeyEvent.VK_R) {
					TableModel m = table.getModel();
					Methods.executeIfPresent("fireTableChanged", m, new TableModelEvent(m));
					e.consume();
				}
			}
		});
		model.updateColumnSizes();
		JPanel main = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(table);
		if (isViewPaneMouseEnabled())
			scrollPane.addMouseListener(ma);
		tableSearchHeader = new JTableSearchHeader(table, scrollPane.getHorizontalScrollBar().getModel());
		main.add(scrollPane, BorderLayout.CENTER);
		main.add(tableSearchHeader, BorderLayout.NORTH);
		return main;
	}

	protected boolean isViewPaneMouseEnabled() {
		return false;
	}

	protected void popupCalled(MouseEvent e) {
		JPopupMenu pop = new JPopupMenu();
		addPopupActions(e, pop);
		// An empty menu is not shown.
		if (pop.getComponentCount() > 0) {
			pop.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	protected void addPopupActions(MouseEvent e, JPopupMenu pop) {
	}

	protected abstract List<SimpleTableModel.SimpleColumn> getColumns();

	protected abstract List<T> getData();

	protected SimpleTableModel<T> createSimpleTableModel() {
		return new SimpleTableModel<T>(getColumns(), getData());
	}

	/**
	 * Reloads every dependent tab so they reflect a configuration change made here.
	 */
	protected void afterConfigurationChanged() {
		for (TabComponent tabComponent : dependendTabComponents) {
			tabComponent.loadData();
		}
	}

	/**
	 * Example: with value "5" and DB value "3", this yields a "Wert" row showing 5 and an "Alter
	 * Wert" row showing 3. A value that Utils.emptyAsNull turns into null shows "-".
	 */
	public String getToolTipText(T object, Object value, int modelColumn) {
		String dbValue = Utils.emptyAsNull(getDBValue(object, modelColumn));
		String ttText = "<html><table><tr><td>Wert: </td><td>" + Utils.nvl(Utils.emptyAsNull(value), "-") + "</td></tr>";
		if (dbValue != null) {
			ttText += "<tr><td>Alter Wert: </td><td>" + dbValue + "</td></tr>";
		}
		ttText += "</table></html>";
		return ttText;
	}

	public final PathAware getPathAware(Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof PathAware) {
			return (PathAware) object;
		}
		// Reflectively looks for a getter whose return type is compatible with PathAware and calls
		// it. The result is used only if it really is a PathAware.
		Object pathAware = Methods.executeIfPresent((Method method) -> Classes.startsWith(method, "get")
				&& Classes.compatibleByClass(PathAware.class, method.getReturnType()), object);
		return (pathAware instanceof PathAware) ? (PathAware) pathAware : null;
	}

	public Colors getColors(T object, int column, int row, boolean isSelected, boolean inDB) {
		// A selected row has white text if it is in the DB and yellow if not. An unselected row
		// has black or darker orange. The background alternates by view row, for example white for
		// view row 0 and light gray 240 for view row 1, whatever the model row is.
		Color foreground = isSelected ? (inDB ? Color.WHITE : Color.YELLOW) : (inDB ? Color.BLACK : Color.ORANGE.darker());
		Color background = isSelected ? getTable().getSelectionBackground() : (getTable().convertRowIndexToView(row) % 2 == 0 ? Color.WHITE : new Color(240, 240, 240));
		return new Colors(foreground, background);
	}

	@Override
	public void loadData() {
		// Column widths and order are captured before the model is replaced and restored last,
		// after the search header state.
		ColumnStateKeeper colStateKeeper = new ColumnStateKeeper(table);
		beginUpdate();
		SimpleTableModel<T> model = createSimpleTableModel();
		RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
		// The sorter is detached while setModel runs and then reattached, so the existing sorter
		// stays on the table across the swap.
		table.setRowSorter(null);
		table.setModel(model);
		table.setRowSorter(rowSorter);
		model.updateColumnSizes();
		endUpdate();
		colStateKeeper.restore();
	}

	protected final SimpleTableModel.SimpleColumn getColumn(int index) {
		List<SimpleTableModel.SimpleColumn> columns = getColumns();
		return index > -1 && index < columns.size() ? columns.get(index) : null;
	}

	protected final boolean isInDB(T object) {
		return getDBObject(object) != null;
	}

	protected final boolean isDBValue(T object, int col) {
		SimpleTableModel.SimpleColumn column = getColumn(col);
		String getter = column != null ? column.getMethod() : null;
		Object dbObject = getDBObject(object);
		return getter != null && dbObject != null ? Methods.find(getter, dbObject) != null : false;
	}

	protected final Object getDBValue(T object, int col) {
		SimpleTableModel.SimpleColumn column = getColumn(col);
		String getter = column != null ? column.getMethod() : null;
		Object dbObject = getDBObject(object);
		return getter != null && dbObject != null ? Methods.executeIfPresent(getter, dbObject) : null;
	}

	/**
	 * Null and the empty string count as equal in both directions. For example, DB "" with value
	 * null is true, and DB null with "" is true, while DB null with "x" is false.
	 */
	protected final boolean isValueInDB(T object, int col, Object value) {
		Object dbValue = getDBValue(object, col);
		if (dbValue instanceof String && value == null) {
			return "".equals(dbValue);
		}
		if (dbValue == null && value instanceof String) {
			return "".equals(value);
		}
		return Objects.equal(value, dbValue);
	}

	/**
	 * Returns null by default, so every row counts as not in the DB and is drawn in the not-in-DB
	 * colors unless this is overridden.
	 */
	protected Object getDBObject(T object) {
		return null;
	}

	protected JTable getTable() {
		return table;
	}

	protected JTableSearchHeader getTableSearchHeader() {
		return tableSearchHeader;
	}

}
