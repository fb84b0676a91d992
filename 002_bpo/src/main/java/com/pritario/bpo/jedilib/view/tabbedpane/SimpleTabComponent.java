/*
 * Builds a tab whose content is a JTable over row objects supplied by subclasses through
 * getColumns and getData, placed in a scroll pane with a search header above it. createComponent
 * builds the table, wraps its default renderers, and adds popup and keyboard handling; loadData
 * later swaps in a fresh model while keeping the row sorter and column state. SimpleRenderer reads
 * each row object back through getData by model index, compares the cell with the object from
 * getDBObject, and asks getColors and getToolTipText for styling. beginUpdate and endUpdate
 * bracket model changes so the search header can back up and restore its state.
 */
package com.pritario.bpo.jedilib.view.tabbedpane;

import static de.miroria.tools.Classes.compatibleByClass;
import static de.miroria.tools.Classes.startsWith;
import static de.miroria.tools.Methods.executeIfPresent;
import static de.miroria.tools.Methods.find;
import static de.miroria.tools.Objects.asList;
import static de.miroria.tools.Objects.equal;

import com.pritario.bpo.jedilib.model.PathAware;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.tools.Utils.Product;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.ClipboardAdapter.ClipboardTableAccess;
import com.pritario.bpo.jedilib.view.ColumnStateKeeper;
import com.pritario.bpo.jedilib.view.JTableSearchHeader;
import com.pritario.bpo.jedilib.view.PopupMouseAdapter;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.SimpleTableModel.SimpleColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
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

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

public abstract class SimpleTabComponent<T> extends AbstractTabComponent {
    
    /**
     * Tabs reloaded by afterConfigurationChanged, filled from the constructor's varargs.
     */
    protected final List<TabComponent> dependendTabComponents;
    
    /**
     * The table.
     *
     */
    @Getter(AccessLevel.PROTECTED)
    private JTable table;
    /**
     * The tableSearchHeader.
     *
     */
    @Getter(AccessLevel.PROTECTED)
    private JTableSearchHeader tableSearchHeader;
    
    
    protected SimpleTabComponent(String title, TabComponent... dependendTabComponents) {
        super(title);
        this.dependendTabComponents = asList(dependendTabComponents);
    }
    
    /**
     * Returns a renderer unchanged when it is already a SimpleRenderer, so it is never wrapped
     * twice; any other renderer goes to the overridable createSimpleRenderer.
     */
    protected final SimpleRenderer<T> getOrCreateSimpleRenderer(TableCellRenderer renderer) {
        if (renderer instanceof SimpleRenderer) {
            return (SimpleRenderer<T>) renderer;
        }
        return createSimpleRenderer(renderer);
    }
    
    protected SimpleRenderer<T> createSimpleRenderer(TableCellRenderer renderer) {
        return new SimpleRenderer<T>(this, renderer);
    }
    
    /**
     * Converts each selected view row with convertRowIndexToModel before indexing getData, so the
     * result follows sorting and filtering. The list is in ascending view order and is empty when
     * nothing is selected. Requires createComponent to have run, because the table field is null
     * until then.
     */
    protected List<T> getSelected() {
        List<T> result = new ArrayList<>();
        JTable t = getTable();
        if (t.getSelectedRowCount() > 0) {
            for (int row : t.getSelectedRows()) {
                row = t.convertRowIndexToModel(row);
                result.add(getData().get(row));
            }
        }
        return result;
    }
    
    /**
     * Adds to the current selection rather than replacing it. Each object is located with indexOf,
     * so the first equal element wins, and objects not in getData are skipped.
     */
    protected void setSelected(List<T> selected) {
        for (T o : selected) {
            int i = getData().indexOf(o);
            if (i > -1) {
                int row = getTable().convertRowIndexToView(i);
                getTable().addRowSelectionInterval(row, row);
            }
        }
    }
    
    /**
     * Does nothing until createComponent has created the header; otherwise it saves the header
     * state before the model changes.
     */
    @Override
    public final void beginUpdate() {
        if (tableSearchHeader != null) {
            tableSearchHeader.backup();
            tableSearchHeader.beginUpdate();
        }
    }
    
    /**
     * Counterpart of beginUpdate: restores the header state saved there.
     */
    @Override
    public final void endUpdate() {
        if (tableSearchHeader != null) {
            tableSearchHeader.restore();
            tableSearchHeader.endUpdate();
        }
    }
    
    protected JClipboardTable createTable(TableModel model) {
        return new JClipboardTable(model);
    }
    
    @Override
    protected Component createComponent() {
        final SimpleTableModel<T> model = createSimpleTableModel();
        // When the component is rebuilt, clipboard handling is turned off on the previous table
        // before the field is replaced.
        if (table != null) {
            ClipboardAdapter.disable(table);
        }
        table = createTable(model);
        ClipboardAdapter.enable(table);
        // Wraps only the default Object and Boolean renderers. Column classes that JTable gives
        // their own renderer, such as Number, keep that renderer without the database styling.
        table.setDefaultRenderer(Object.class, getOrCreateSimpleRenderer(table.getDefaultRenderer(Object.class)));
        table.setDefaultRenderer(Boolean.class, getOrCreateSimpleRenderer(table.getDefaultRenderer(Boolean.class)));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        MouseAdapter ma = new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int row = table.rowAtPoint(e.getPoint());
                    int col = table.columnAtPoint(e.getPoint());
                    // A right-click on a cell outside the selection first narrows the selection to
                    // that single cell, so popup actions act on it. A click inside the selection
                    // keeps it as it is, and so does a click outside any cell, where row or col is
                    // -1.
                    if (row > -1 && col > -1 && !table.isCellSelected(row, col)) {
                        table.setColumnSelectionInterval(col, col);
                        table.setRowSelectionInterval(row, row);
                    }
                    
                    popupCalled(e);
                }
            }
        };
        table.addMouseListener(ma);
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Ctrl+Alt+R forces a full refresh of the table model
                if (e.isControlDown() && e.isAltDown() && e.getKeyCode() == KeyEvent.VK_R) {
                    TableModel m = table.getModel();
                    // fireTableChanged is not part of TableModel, so it is called by name through
                    // executeIfPresent with a whole-table change event.
                    executeIfPresent("fireTableChanged", m, new TableModelEvent(m));
                    e.consume();
                }
            }
        });
        model.updateColumnSizes();
        
        JPanel main = new JPanel(new BorderLayout());
        
        JScrollPane scrollPane = new JScrollPane(table);
        
        // When a subclass enables it, the same popup adapter also listens on the scroll pane.
        if (isViewPaneMouseEnabled()) {
            scrollPane.addMouseListener(ma);
        }
        
        // The header gets the horizontal scroll bar's model from the scroll pane that holds the
        // table.
        tableSearchHeader = new JTableSearchHeader(table, scrollPane.getHorizontalScrollBar().getModel());
        
        main.add(scrollPane, BorderLayout.CENTER);
        main.add(tableSearchHeader, BorderLayout.NORTH);
        
        return main;
    }
    
    protected boolean isViewPaneMouseEnabled() {
        return false;
    }
    
    /**
     * Builds a fresh menu on each trigger and shows it only when addPopupActions added at least
     * one item, so a tab without actions shows no empty popup.
     */
    protected void popupCalled(MouseEvent e) {
        JPopupMenu pop = new JPopupMenu();
        addPopupActions(e, pop);
        if (pop.getComponentCount() > 0) {
            pop.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    protected void addPopupActions(MouseEvent e, JPopupMenu pop) {
        // implement here
    }
    
    /**
     * Runs on every createComponent and loadData, so getColumns and getData are read again each
     * time.
     */
    protected SimpleTableModel<T> createSimpleTableModel() {
        return new SimpleTableModel<T>(getColumns(), getData());
    }
    
    /**
     * Reloads each dependent tab in the order passed to the constructor.
     */
    protected void afterConfigurationChanged() {
        for (TabComponent tabComponent : dependendTabComponents) {
            tabComponent.loadData();
        }
    }
    
    /**
     * Builds an HTML table with the shown value, or "-" when Utils.emptyAsNull turns it into null.
     * An "Alter Wert" row is added only when getDBValue gives a non-empty value for that model
     * column.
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
    
    /**
     * Returns the object itself when it implements PathAware. Otherwise it calls a getter whose
     * name starts with get and whose return type is compatible with PathAware, and returns null
     * when that result is not PathAware.
     */
    public final PathAware getPathAware(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof PathAware) {
            return (PathAware) object;
        }
        Object pathAware = executeIfPresent(method -> startsWith(method, "get") && compatibleByClass(PathAware.class
                , method.getReturnType()), object);
        return pathAware instanceof PathAware ? (PathAware) pathAware : null;
    }
    
    /**
     * Foreground is white or black when the row has a database object and yellow or dark orange
     * when not, depending on selection. Unselected rows alternate white and light grey by view row
     * parity. For example, model row 5 shown at view row 2 is white.
     */
    public Colors getColors(T object, int column, int row, boolean isSelected, boolean inDB) {
        Color foreground = isSelected ? (inDB ? Color.WHITE : Color.YELLOW) : (inDB ? Color.BLACK : Color.ORANGE.darker());
        Color background = (isSelected ? getTable().getSelectionBackground() : (getTable().convertRowIndexToView(row) % 2 == 0 ? Color.WHITE : new Color(240, 240, 240)));
        return new Colors(foreground, background);
    }
    
    @Override
    public void loadData() {
        // Captures the current table's column state before the model is replaced and restores it
        // as the last step. This requires createComponent to have run first.
        ColumnStateKeeper colStateKeeper = new ColumnStateKeeper(table);
        beginUpdate();
        final SimpleTableModel<T> model = createSimpleTableModel();
        // Keeps the same RowSorter instance across the model swap by detaching it before setModel
        // and setting it back afterwards.
        final RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
        table.setRowSorter(null);
        table.setModel(model);
        table.setRowSorter(rowSorter);
        model.updateColumnSizes();
        endUpdate();
        colStateKeeper.restore();
    }
    
    protected abstract List<SimpleColumn> getColumns();
    
    protected abstract List<T> getData();
    
    /**
     * Returns null for any index outside the column list, including -1, so callers must handle a
     * missing column.
     */
    protected final SimpleColumn getColumn(int index) {
        List<SimpleColumn> columns = getColumns();
        return index > -1 && index < columns.size() ? columns.get(index) : null;
        
    }
    
    protected final boolean isInDB(T object) {
        return getDBObject(object) != null;
    }
    
    /**
     * True only when the column has a getter name, a database object exists, and find locates that
     * getter on it.
     */
    protected final boolean isDBValue(T object, int col) {
        SimpleColumn column = getColumn(col);
        String getter = column != null ? column.getMethod() : null;
        Object dbObject = getDBObject(object);
        return getter != null && dbObject != null && find(getter, dbObject) != null;
    }
    
    /**
     * Reads the same column getter from the database object instead of the row object, giving the
     * stored value that isValueInDB compares with.
     */
    protected final Object getDBValue(T object, int col) {
        SimpleColumn column = getColumn(col);
        String getter = column != null ? column.getMethod() : null;
        Object dbObject = getDBObject(object);
        return getter != null && dbObject != null ? executeIfPresent(getter, dbObject) :
                null;
    }
    
    /**
     * Treats null and the empty string as equal in either direction: a stored "" matches a shown
     * null, and a stored null matches a shown "". All other pairs go to equal, so "B" shown
     * against "A" stored is false.
     */
    protected final boolean isValueInDB(T object, int col, Object value) {
        Object dbValue = getDBValue(object, col);
        if (dbValue instanceof String && value == null) {
            return "".equals(dbValue);
        } else if (dbValue == null && value instanceof String) {
            return "".equals(value);
        }
        return equal(value, dbValue);
    }
    
    /**
     * The default null makes isInDB false and turns off all per-cell comparison; subclasses
     * override it to supply the stored counterpart of a row object.
     */
    protected Object getDBObject(T obj) {
        return null;
    }
    
    @Getter
    @Setter
    @AllArgsConstructor
    public static class Colors {
        
        private Color foreground;
        private Color background;
        
    }
    
    protected class JClipboardTable extends JTable implements ClipboardTableAccess {
        
        public JClipboardTable(TableModel dm) {
            super(dm);
        }
        
        /**
         * Column recreation is bracketed by beginUpdate and endUpdate so the search header state
         * survives it. While the JTable constructor runs, the header does not exist yet and the
         * bracket does nothing.
         */
        @Override
        public void createDefaultColumnsFromModel() {
            beginUpdate();
            super.createDefaultColumnsFromModel();
            endUpdate();
        }
        
    }
    
    @RequiredArgsConstructor
    protected static class SimpleRenderer<T> implements TableCellRenderer {
        
        @Getter(AccessLevel.PROTECTED)
        private final SimpleTabComponent<T> simpleTabComponent;
        private final TableCellRenderer renderer;
        
        /**
         * Guards against model rows outside the current getData list by returning null.
         */
        protected final T getRowObject(int modelRow) {
            List<T> data = getSimpleTabComponent().getData();
            return modelRow > -1 && modelRow < data.size() ? data.get(modelRow) : null;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Both indices are converted to model space because getData and the column list are in
            // model order.
            int modelColumn = table.convertColumnIndexToModel(column);
            int modelRow = table.convertRowIndexToModel(row);
            Product product = Utils.getProduct();
            T object = getRowObject(modelRow);
            boolean inDB = object != null && getSimpleTabComponent().isInDB(object);
            boolean valueInDB = object != null && getSimpleTabComponent().isValueInDB(object, modelColumn, value);
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Strikethrough and underline are removed from the delegate's font in both branches
            // below.
            Map<TextAttribute, Object> attributes = new LinkedHashMap<>(c.getFont().getAttributes());
            attributes.remove(TextAttribute.STRIKETHROUGH);
            attributes.remove(TextAttribute.UNDERLINE);
            // A cell counts as changed when the column is readable from the stored object, the row
            // has one, and the shown value differs from it. Only for Product.Mapper is an orange
            // one-pixel bottom line added, and a component whose border is already a
            // LocalCompoundBorder is left as it is.
            if (getSimpleTabComponent().isDBValue(object, modelColumn) && !valueInDB && inDB) {
                c.setFont(c.getFont().deriveFont(attributes));
                if (Product.Mapper.equals(product)) {
                    Object origBorder = executeIfPresent("getBorder", c);
                    if (origBorder instanceof Border && !(origBorder instanceof LocalCompoundBorder)) {
                        Border oBo = (Border) origBorder;
                        Border iBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.ORANGE);
                        executeIfPresent("setBorder", c, createLocalCompoundBorder(oBo, iBorder));
                    }
                }
            } else {
                c.setFont(c.getFont().deriveFont(attributes));
            }
            // Colors are applied after the delegate has rendered, so they override whatever the
            // delegate set.
            Colors colors = getSimpleTabComponent().getColors(object, modelColumn, modelRow, isSelected, inDB);
            c.setForeground(colors.getForeground());
            c.setBackground(colors.getBackground());
            // Only for Product.Mapper is the component made opaque and given the value tooltip;
            // both calls go through executeIfPresent by method name.
            if (Product.Mapper.equals(product)) {
                executeIfPresent("setOpaque", c, true);
                executeIfPresent("setToolTipText", c, getSimpleTabComponent().getToolTipText(object, value, modelColumn));
            }
            return c;
        }
        
    }
    
}
