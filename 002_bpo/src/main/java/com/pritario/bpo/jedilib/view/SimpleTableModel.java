/*
 * Table model whose columns are SimpleColumn descriptions and whose rows are a list supplied by
 * the caller. A cell value comes either from a getter that the column names and that is called
 * reflectively, or from a function in a SupplierColumn, or it is the row number counted from 1.
 * Values are cached by row and column, and the cache is emptied on every fireTableChanged, so
 * changes to the data must be announced through an event. updateColumnSizes applies the column
 * widths and a tooltip header renderer to each JTable registered as a listener.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import lombok.RequiredArgsConstructor;

/**
 * Ein TableModel für ein Mechanismus zur einfacheren Verwendung von JTables.
 */
public class SimpleTableModel<T> extends AbstractTableModel {
	private final List<SimpleColumn> columns;
	/**
	 * Held as given, not copied; getData returns this same list.
	 */
	private final List<T> data;
	private final Tools.Cache<Object, Object> cache = Utils.createCache();

	public SimpleTableModel(final List<SimpleColumn> columns, final List<T> data) {
		this.columns = columns;
		this.data = data;
	}

	public final List<T> getData() {
		return data;
	}

	public final SimpleColumn getColumn(final int column) {
		return columns.get(column);
	}

	@Override
	public final int getRowCount() {
		return getData().size();
	}

	@Override
	public final int getColumnCount() {
		return columns.size();
	}

	@Override
	public final String getColumnName(final int column) {
		return getColumn(column).getLabel();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public final Class<?> getColumnClass(final int column) {
		final Class<?> clazz = getColumn(column).getClazz();
		// The RowNumber marker is reported as Integer, so the JTable uses its number renderer for
		// that column.
		return clazz.equals(SupplierColumn.RowNumber.class) ? Integer.class : clazz;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public final Object getValueAt(final int row, final int column) {
		final Object key = Objects.createKey(row, column);
		Object v = cache.get(key);
		// contains is checked rather than null, so a cached null value is not computed again.
		if (!cache.contains(key)) {
			final List<T> lst = getData();
			// Rows outside the list return null, and nothing is cached for them.
			if(row > -1 && row < lst.size()) {
				final T object = lst.get(row);
				final SimpleColumn col = getColumn(column);
				if (isRowNumber(col, object)) {
					// Row 0 shows 1.
					v = row + 1;
				} else {
					v = col.getValue(object);
				}
				cache.put(key, v);
			}
		}
		return v;
	}

	/**
	 * For a SupplierColumn the RowNumber marker class decides. For other columns, it is a row
	 * number only when the method name is ROW_NUMBER and the row object has no method of that
	 * name, so a real getter of that name wins.
	 */
	private boolean isRowNumber(final SimpleColumn col, final Object object) {
		if (col instanceof SupplierColumn) {
			return col.getClazz().equals(SupplierColumn.RowNumber.class);
		}
		final String methodName = col.getMethod();
		final Method m = Methods.find(methodName, object);
		return m == null && SimpleColumn.ROW_NUMBER.equals(methodName);
	}

	@Override
	public void fireTableChanged(final TableModelEvent e) {
		// The cache is cleared before listeners are notified, so they read fresh values.
		cache.clear();
		super.fireTableChanged(e);
	}

	/** Anwenden der Spaltenbreiten auf die angemeldeten JTables */
	public final void updateColumnSizes() {
		for (final TableModelListener listener : getTableModelListeners()) {
			// JTable registers itself as a listener of its model, which is how the tables are
			// found; column i of the table's column model is matched to column i of this model.
			if (listener instanceof JTable) {
				final JTable table = (JTable) listener;
				for (int i = 0; i < columns.size(); i++) {
					final SimpleColumn column = columns.get(i);
					final TableColumn tabCol = table.getColumnModel().getColumn(i);
					tabCol.setPreferredWidth(column.getSize());
					tabCol.setWidth(column.getSize());
				}
				final TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
				// The instanceof check keeps repeated calls from wrapping the header renderer more
				// than once.
				if (!(renderer instanceof ToolTipHeaderRenderer)) {
					table.getTableHeader().setDefaultRenderer(new ToolTipHeaderRenderer(renderer));
				}
			}
		}
	}

	@RequiredArgsConstructor
	public static class ToolTipHeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer renderer;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (comp instanceof JComponent) {
				JComponent jcomp = (JComponent) comp;
				jcomp.setToolTipText(String.valueOf(value));
			}
			return comp;
		}
	}

	/**
	 * Basisspaltendeklaration mit Größe und Spaltenüberschrift.
	 */
	public interface SimpleColumn {
		String ROW_NUMBER = "ROW_NUMBER";

		default String name() {
			return "";
		}

		default String getLabel() {
			final String nme = Utils.nvl(name(), "");
			// A name already in upper case stays as it is, while any other has its underscores
			// replaced by spaces: "ROW_NUMBER" stays, "Start_date" becomes "Start date".
			return nme.equals(nme.toUpperCase()) ? nme : nme.replace("_", " ");
		}

		int getSize();

		Class<?> getClazz();

		/** Die Methode, die auf das Objekt angewandt wird */
		String getMethod();

		/**
		 * With the default of -1, same never matches a valid column index.
		 */
		default int ordinal() {
			return -1;
		}

		/**
		 * Converts the view index to a model index, so the match still holds after the user
		 * reorders columns.
		 */
		default boolean same(final JTable table, final int viewColumn) {
			return same(table.convertColumnIndexToModel(viewColumn));
		}

		default boolean same(final int modelColumn) {
			return modelColumn == ordinal();
		}

		default Object getValue(final Object object) {
			return Methods.executeIfPresent(getMethod(), object);
		}
	}

	/**
	 * Optionale Spaltendeklaration. Hier wird kein Zugriffsname angegeben,
	 * sondern eine Funktion.
	 *
	 * @param <R> Das Objekt der Tabellenreihe
	 */
	public static interface SupplierColumn<R> extends SimpleColumn {
		Function<R, ?> getSupplier();

		@Override
		default Object getValue(final Object object) {
			// A null supplier yields a null cell; the cast to R is unchecked.
			return getSupplier() != null ? getSupplier().apply((R) object) : null;
		}

		@Override
		default String getMethod() {
			return "";
		}

		/**
		 * Marker class returned by getClazz to mark a row-number column.
		 */
		static final class RowNumber {}
	}
}
