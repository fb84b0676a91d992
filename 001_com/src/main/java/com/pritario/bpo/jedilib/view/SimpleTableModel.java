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

/**
 * Table model with mapping and cache
 * 
 * to create an AbstractTableModel with objects and reflected column definitions.
 * 
 */
public class SimpleTableModel<T> extends AbstractTableModel
{

    /***
     * Columns
     */
    private final List<SimpleColumn> columns;

    /***
     * Data
     */
    private final List<T> data;

    /***
     * cacheing object
     * 
     * (row, column) -> SimpleColumn get(List<T>.get(row), column)
     * 
     */
    private final Tools.Cache<Object, Object> cache = Utils.createCache();

    /**
     * Simple table model
     * 
     * Create a model that provides the row values in a simple and cached way.
     * 
     * @param columns_ the column definitions
     * @param data_    the list
     */
    public SimpleTableModel(List<SimpleColumn> columns_, List<T> data_)
    {
        super();
        columns = columns_;
        data = data_;
    }

    /***
     * Getter for data
     * 
     * @return the list of data objects
     */
    public final List<T> getData()
    {
        return data;
    }

    /***
     * Getter for column definition
     * 
     * @param column the absolute column number
     * @return SimpleColumn definition
     */
    public final SimpleColumn getColumn(int column)
    {
        return columns.get(column);
    }

    @Override
    public final int getRowCount()
    {
        return getData().size();
    }

    @Override
    public final int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public final String getColumnName(int column)
    {
        return getColumn(column).getLabel();
    }

    @Override
    public final Class<?> getColumnClass(int column)
    {
        Class<?> clazz = getColumn(column).getClazz();
        // The RowNumber marker is reported as Integer because getValueAt fills such columns with
        // row + 1.
        return clazz.equals(SupplierColumn.RowNumber.class) ? Integer.class : clazz;
    }

    @Override
    public final Object getValueAt(int row, int column)
    {
        // The cache is read before contains is checked, so a cached null is returned without
        // asking the column again. Rows outside the data are never cached; for them the result of
        // the lookup is returned unchanged.
        Object key = Objects.createKey(row, column);
        Object v = cache.get(key);
        if (!cache.contains(key))
        {
            List<T> lst = getData();
            if (row > -1 && row < lst.size())
            {
                T object = lst.get(row);
                SimpleColumn col = getColumn(column);
                if (isRowNumber(col, object))
                {
                    // Row numbers are 1-based, so model row 0 shows 1.
                    v = row + 1;
                } else
                {
                    v = col.getValue(object);
                }
                cache.put(key, v);
            }
        }
        return v;
    }

    /**
     * determine if SimpleColumn represents a row number definition
     * 
     * @param col    SimpleColumn
     * @param object object to check
     * @return true if col represents row number definition
     */
    private boolean isRowNumber(SimpleColumn col, Object object)
    {
        // A SupplierColumn counts only by its class. Any other column counts as a row number only
        // when its method name is ROW_NUMBER and Methods.find finds no such method on the row
        // object, so a real method of that name wins.
        if (col instanceof SupplierColumn) return col.getClazz().equals(SupplierColumn.RowNumber.class);
        String methodName = col.getMethod();
        Method m = Methods.find(methodName, object);
        return m == null && SimpleColumn.ROW_NUMBER.equals(methodName);
    }

    @Override
    public void fireTableChanged(TableModelEvent e)
    {
        // The cache is cleared before notifying, so listeners that read values during the event
        // get fresh ones. All fire methods of AbstractTableModel end here, so every data change
        // must be announced through them or the cache stays stale.
        cache.clear();
        super.fireTableChanged(e);
    }

    /**
     * After the columns were modified, update column sizes (aka. column widths)
     */
    public final void updateColumnSizes()
    {
        for (TableModelListener listener : getTableModelListeners())
        {
            if (listener instanceof JTable)
            {
                JTable table = (JTable) listener;
                // The table's column model must hold at least as many columns as this model, in
                // model order, because widths are matched by index i.
                for (int i = 0; i < columns.size(); i++)
                {
                    SimpleColumn column = columns.get(i);
                    TableColumn tabCol = table.getColumnModel().getColumn(i);
                    tabCol.setPreferredWidth(column.getSize());
                    tabCol.setWidth(column.getSize());
                }
                TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
                // The header renderer is wrapped only once, so repeated calls do not nest
                // wrappers.
                if (!(renderer instanceof ToolTipHeaderRenderer))
                {
                    table.getTableHeader().setDefaultRenderer(new ToolTipHeaderRenderer(renderer));
                }
            }
        }
    }

    /**
     * render column header with tooltip and default rendering and style
     */
    public static class ToolTipHeaderRenderer implements TableCellRenderer
    {

        /**
         * internal renderer to acquire 'native' style
         */
        private final TableCellRenderer renderer;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            // The wrapped renderer keeps the look-and-feel header style, and the tooltip shows the
            // header value, with a null value shown as "null".
            Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JComponent)
            {
                ((JComponent) comp).setToolTipText(String.valueOf(value));
            }
            return comp;
        }

        /**
         * Constructor to set internal renderer
         * 
         * @param renderer the default renderer to acquire 'native' style
         */
        public ToolTipHeaderRenderer(TableCellRenderer renderer)
        {
            this.renderer = renderer;
        }
    }

    /***
     * Interface to represent a column in the table
     */
    public static interface SimpleColumn
    {

        /***
         * Identifier for a ROW_NUMBER identification in the columns
         * 
         */
        public static final String ROW_NUMBER = "ROW_NUMBER";

        /***
         * Name of the column
         * 
         * @return the name of the column
         */
        default public String name()
        {
            return "";
        }

        /***
         * Labels are generated from the name. Names written completely in upper case are used as they are, other
         * names get their '_' replaced with spaces.
         * 
         * @return the label to display in a table header
         */
        default public String getLabel()
        {
            String nme = Utils.nvl(name(), "");
            // Example: "ORDER_ID" stays as it is, while "Order_id" becomes "Order id". A name
            // without lower-case letters counts as upper case.
            return nme.equals(nme.toUpperCase()) ? nme : nme.replace("_", " ");
        }

        /***
         * Size of the column in user pixels
         * 
         * @return column size in user pixel size
         */
        public int getSize();

        /***
         * Getter for class symbol
         * 
         * @return the class
         */
        public Class<?> getClazz();

        /**
         * getter for method name
         * 
         * @return method name
         */
        public String getMethod();

        /**
         * ordinal of instance in implamented Enum, if available
         * 
         * @return ordinal or order index
         */
        default public int ordinal()
        {
            return -1;
        }

        /**
         * check equality of column and view column
         * 
         * @param table      JTable as view
         * @param viewColumn view column number
         * @return true if it is the same column
         */
        default public boolean same(JTable table, int viewColumn)
        {
            // The view index is converted first, since view and model order differ once columns
            // are moved.
            return same(table.convertColumnIndexToModel(viewColumn));
        }

        /**
         * check equality of column and model column
         * 
         * @param modelColumn model column id
         * @return true if it is the same column
         */
        default public boolean same(int modelColumn)
        {
            // With the default ordinal of -1 this never matches a valid model index.
            return modelColumn == ordinal();
        }

        /***
         * getter a value from the given object for this column
         * 
         * @param object the row object
         * @return the value of this column for the object
         */
        default public Object getValue(Object object)
        {
            return Methods.executeIfPresent(getMethod(), object);
        }
    }

    /***
     * Interface to represent a column in the table
     */
    public static interface SupplierColumn<R> extends SimpleColumn
    {

        /***
         * getter for supplier method
         * 
         * @return a Function to produce the return type of the column
         */
        public Function<R, ?> getSupplier();

        @SuppressWarnings("unchecked")
        default public Object getValue(Object object)
        {
            // The cast is unchecked, so row objects must be of type R or the supplier fails. A
            // null supplier gives a null value.
            return getSupplier() != null ? getSupplier().apply((R) object) : null;
        }

        default public String getMethod()
        {
            // Supplier columns take their values from getSupplier, not by method name.
            return "";
        }

        /***
         * Class representing a method for a row number definition
         */
        final public class RowNumber
        {
        }
    }
}
