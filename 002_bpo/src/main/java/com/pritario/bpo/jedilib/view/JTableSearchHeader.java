/*
 * Adds a row of text fields, one per table column and laid out with the same widths, that filter
 * the table's rows by text. The row filter matches each field's lower-cased text against the cell
 * string the custom sorter builds from the rendered cell, and any document edit makes the sorter
 * run again. rebuild() keeps the fields in line with the column model when the table is resized, a
 * column event fires or the model is replaced. Field texts survive a rebuild through the data map.
 * beginUpdate/endUpdate share a counter with the sorter to hold off rebuilds and structure resets.
 * backup/restore save and reload the texts as JSON.
 */
package com.pritario.bpo.jedilib.view;

import com.google.gson.GsonBuilder;
import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Classes;
import de.miroria.tools.Objects;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JTableSearchHeader extends JPanel {
  @Getter
  private final JTable table;
  private final JPanel fieldsPanel;
  private final SimpleTableRowSorter<TableModel> sorter;
  /**
   * Insertion order follows column-model order, so rebuild can compare the key list with the
   * current columns to spot any change.
   */
  private final Map<TableColumn,SearchTextField> fields = new LinkedHashMap<>();
  /**
   * Last known text per column identifier string, refreshed on every filter call, so a rebuild can
   * put the texts back into recycled fields.
   */
  private final Map<String,String> data = new HashMap<>();
  private String configBackup = "";
  private final DocumentListener documentListener;
  private final TableColumnModelListener tableColumnModelListener;
  /**
   * Nesting depth of beginUpdate calls; the sorter holds the same instance, and both rebuild and
   * modelStructureChanged return early while it is above zero.
   */
  private final AtomicInteger updating = new AtomicInteger(0);
  /**
   * Every field ever created; entries are only added, and a freed field is handed out again by
   * getField.
   */
  private final List<SearchTextField> pool = Collections.synchronizedList(new ArrayList<>());

  public JTableSearchHeader(final JTable table, final BoundedRangeModel horizontalScrollBarModel) {
    super(new GridLayout(1, 1));
    this.table = table;
    fieldsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    var scrPane = new JScrollPane(fieldsPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Wrapped so the inner scroll pane scrolls along with the caller's scroll bar but cannot move
    // it.
    scrPane.getHorizontalScrollBar().setModel(new UnmodifiableBoundedRangeModel(horizontalScrollBarModel));
    add(scrPane);
    this.table.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(final ComponentEvent e) {
        rebuild();
      }
    });
    sorter = new SimpleTableRowSorter<>(updating, table, table.getModel());
    sorter.setRowFilter(new RowFilter<>() {
      @Override
      public boolean include(final Entry<? extends TableModel,? extends Integer> entry) {
        // The table got a new model that the sorter has not picked up yet: fields and saved texts
        // are reset, the sorter switches models, and the row is let through unfiltered.
        if (sorter.getModel() != JTableSearchHeader.this.table.getModel()) {
          for (var field : fields.values()) {
            field.setText("");
          }
          sorter.setModel(JTableSearchHeader.this.table.getModel());
          data.clear();
          return true;
        }
        for (var e : fields.entrySet()) {
          data.put(String.valueOf(e.getKey().getIdentifier()), e.getValue().getText());
        }
        // A row is rejected as soon as one column fails Utils.contains; a pattern that is empty
        // once every '!' is removed, such as "!!", leaves its column unchecked.
        for (var field : fields.entrySet()) {
          final String pattern = Utils.nvl(field.getValue().getText(), "").toLowerCase();
          if (!pattern.replace("!", "").isEmpty()) {
            // getStringValue goes through the sorter's string converter, so the match uses the
            // rendered text; the lookup uses the model index because the entry is indexed by model
            // column.
            String text = Utils.nvl(entry.getStringValue(field.getKey().getModelIndex()), "").toLowerCase();
            if (!Utils.contains(text, pattern)) {
              return false;
            }
          }
        }
        return true;
      }
    });
    // The handler ignores which document method fired, so every insert, remove or change triggers
    // a sort, but only while this sorter is still the table's row sorter.
    documentListener = Classes.createProxy((proxy, method, args) -> {
      if (getTable().getRowSorter() == sorter) {
        try {
          sorter.sort();
        } catch (IllegalArgumentException e) {
          log.warn("Error while sorting.", e);
        }
      }
      return null;
    }, DocumentListener.class);
    tableColumnModelListener = Classes.createProxy((proxy, method, args) -> {
      rebuild();
      return null;
    }, TableColumnModelListener.class);
    // The rebuild runs first and still restores the old texts from data; after that the fields and
    // data are emptied for the new model.
    table.addPropertyChangeListener("model", new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        rebuild();
        for (var field : fields.values()) {
          field.setText("");
        }
        sorter.setModel(JTableSearchHeader.this.table.getModel());
        data.clear();
      }
    });
    // Stops the table from replacing this sorter with a default one when its model changes.
    table.setAutoCreateRowSorter(false);
    table.setRowSorter(sorter);
    rebuild();
  }

  public void beginUpdate() {
    updating.incrementAndGet();
  }

  /**
   * Rebuild and structure reset take effect only at the outermost call: after two beginUpdate
   * calls, the first endUpdate leaves the counter at 1 and both steps return early; the second
   * reaches 0 and runs them.
   */
  public void endUpdate() {
    updating.decrementAndGet();
    rebuild();
    sorter.modelStructureChanged();
  }

  /**
   * Keys are column identifiers as strings; the result is also kept in configBackup for restore().
   */
  public String backup() {
    final var gson = new GsonBuilder().create();
    final var config = new Properties();
    for (var e : fields.entrySet()) {
      config.setProperty(String.valueOf(e.getKey().getIdentifier()), e.getValue().getText());
    }
    configBackup = gson.toJson(config);
    return configBackup;
  }

  public boolean restore() {
    return restore(configBackup);
  }

  /**
   * Sets each field from the JSON and returns false on any exception, for example unparsable
   * input. A column without an entry gets getProperty's null. endUpdate runs once after all texts
   * are set.
   */
  public boolean restore(final String json) {
    beginUpdate();
    try {
      final var gson = new GsonBuilder().create();
      final var properties = gson.fromJson(json, Properties.class);
      for (var e : fields.entrySet()) {
        e.getValue().setText(properties.getProperty(String.valueOf(e.getKey().getIdentifier())));
      }
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      endUpdate();
    }
  }

  private void rebuild() {
    if (updating.get() > 0) {
      return;
    }
    // Removing before adding keeps exactly one registration on the current column model.
    table.getColumnModel().removeColumnModelListener(tableColumnModelListener);
    table.getColumnModel().addColumnModelListener(tableColumnModelListener);
    var cols = Objects.asList(table.getTableHeader().getColumnModel().getColumns());
    // Fields are rebuilt only when the columns or their order differ; otherwise only the layout is
    // refreshed.
    if (!new ArrayList<>(fields.keySet()).equals(cols)) {
      fields.values().forEach(field -> field.free());
      fields.clear();
      fieldsPanel.removeAll();
      Enumeration<TableColumn> columns = table.getTableHeader().getColumnModel().getColumns();
      while (columns.hasMoreElements()) {
        var tableColumn = columns.nextElement();
        // Columns whose model class is exactly Object get a disabled, unpainted field that still
        // takes up the column's width.
        final boolean visible = !Object.class.equals(table.getModel().getColumnClass(tableColumn.getModelIndex()));
        final SearchTextField field = getField(tableColumn, visible);
        fields.put(tableColumn, field);
        fieldsPanel.add(field);
        field.setText(Utils.nvl(data.get(String.valueOf(tableColumn.getIdentifier())), ""));
        // Remove first, because a recycled field may still carry this listener.
        field.getDocument().removeDocumentListener(documentListener);
        field.getDocument().addDocumentListener(documentListener);
      }
      fieldsPanel.add(new JLabel(" ") {
        @Override
        public Dimension getPreferredSize() {
          Dimension size = super.getPreferredSize();
          size.width = Math.max(size.width, 20);
          return size;
        }
      });
    }
    fieldsPanel.doLayout();
  }

  /**
   * Takes the first pool field not bound to a column. Because rebuild frees all fields first, the
   * pool grows only when there are more columns than before.
   */
  private SearchTextField getField(final TableColumn tableColumn, final boolean visible) {
    final SearchTextField field = pool.stream().filter(f -> !f.isUsed()).findFirst().orElse(null);
    if (field != null) {
      field.setConfig(tableColumn, visible);
      return field;
    }
    final SearchTextField f = new SearchTextField(tableColumn, visible);
    pool.add(f);
    return f;
  }

  private static final class SimpleTableRowSorter<M extends TableModel> extends TableRowSorter<M> {
    private final AtomicInteger updating;

    private SimpleTableRowSorter(final AtomicInteger updating, final JTable table, final M model) {
      super(model);
      this.updating = updating;
      setStringConverter(new TableStringConverter() {
        @Override
        public String toString(final TableModel model, final int row, final int column) {
          Object valueAt = model.getValueAt(row, column);
          if (row > -1 && column > -1) {
            final int r = table.convertRowIndexToView(row);
            final int c = table.convertColumnIndexToView(column);
            if (r > -1 && c > -1) {
              String text = ViewUtil.getText(table.getCellRenderer(r, c).getTableCellRendererComponent(table, valueAt, false, false, r, c));
              String txt = Utils.nvl(text, "");
              if (!txt.isEmpty()) {
                return txt;
              }
            }
          }
          return Utils.nvl(Utils.nvl(valueAt, "").toString(), "");
        }
      });
    }

    @Override
    public void modelStructureChanged() {
      if (updating.get() > 0) {
        return;
      }
      // keep the comparators set so far, the base implementation resets them
      final var comparators = Classes.getFieldValue(this, "comparators");
      // The array is copied before super resets it; anything other than a Comparator array means
      // nothing gets restored.
      final Comparator<?>[] comps = comparators instanceof Comparator[] ? (Comparator<?>[])Objects.copy(comparators, Comparator.class) : null;
      super.modelStructureChanged();
      if (comps != null) {
        // Only indices that still exist are restored: with 5 saved comparators and a model that
        // now has 3 columns, i runs from 0 to 2.
        for (int i = 0; i < Math.min(comps.length, getModel().getColumnCount()); i++) {
          Comparator<?> comp = comps[i];
          if (comp != null) {
            setComparator(i, comp);
          }
        }
      }
    }
  }

  /**
   * Read-only view of another range model: getters delegate, setters do nothing, and the wrapped
   * model's change events are passed on.
   */
  private static final class UnmodifiableBoundedRangeModel implements BoundedRangeModel, ChangeListener {
    private final BoundedRangeModel model;
    private final EventListenerList listenerList = new EventListenerList();

    private UnmodifiableBoundedRangeModel(final BoundedRangeModel model) {
      this.model = model;
      this.model.addChangeListener(this);
    }

    @Override
    public int getMinimum() {
      return model.getMinimum();
    }

    @Override
    public void setMinimum(final int newMinimum) {
    }

    @Override
    public int getMaximum() {
      return model.getMaximum();
    }

    @Override
    public void setMaximum(final int newMaximum) {
    }

    @Override
    public int getValue() {
      return model.getValue();
    }

    @Override
    public void setValue(final int newValue) {
    }

    @Override
    public void setValueIsAdjusting(final boolean b) {
    }

    @Override
    public boolean getValueIsAdjusting() {
      return model.getValueIsAdjusting();
    }

    @Override
    public int getExtent() {
      return model.getExtent();
    }

    @Override
    public void setExtent(final int newExtent) {
    }

    @Override
    public void setRangeProperties(final int value, final int extent, final int min, final int max, final boolean adjusting) {
    }

    @Override
    public void addChangeListener(final ChangeListener x) {
      listenerList.add(ChangeListener.class, x);
    }

    @Override
    public void removeChangeListener(final ChangeListener x) {
      listenerList.remove(ChangeListener.class, x);
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
      // Each listener is called twice, first with the wrapped model's event and then with an event
      // whose source is this wrapper.
      for (var l : listenerList.getListeners(ChangeListener.class)) {
        l.stateChanged(e);
        l.stateChanged(new ChangeEvent(this));
      }
    }
  }

  /**
   * Bound to a column while in use; its width follows that column, and with visible false it
   * reports disabled and skips painting.
   */
  public static final class SearchTextField extends JTextField {
    private TableColumn tableColumn = null;
    private boolean visible = false;

    private SearchTextField(final TableColumn tableColumn, boolean visible) {
      setConfig(tableColumn, visible);
    }

    private void setConfig(final TableColumn tableColumn, boolean visible) {
      this.tableColumn = tableColumn;
      this.visible = visible;
    }

    private void free() {
      tableColumn = null;
      visible = false;
    }

    public boolean isUsed() {
      return tableColumn != null;
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension preferredSize = super.getPreferredSize();
      // Requires a bound column; free() clears it, and freed fields are removed from the panel by
      // rebuild.
      preferredSize.width = tableColumn.getWidth();
      return preferredSize;
    }

    @Override
    public boolean isEnabled() {
      return visible;
    }

    @Override
    protected void paintComponent(final Graphics g) {
      if (visible) {
        super.paintComponent(g);
      }
    }
  }

}
