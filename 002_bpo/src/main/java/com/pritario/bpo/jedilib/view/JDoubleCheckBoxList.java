/*
 * Shows a list in which each row carries its own check box, with the check state kept in a map
 * from element to Boolean that is separate from the list's selection model. The constructor seeds
 * that map from the model, installs a renderer that reads the same map, and flips entries on mouse
 * clicks. setSelected writes to the map and getSelected reads from it. Equal elements share one
 * map entry, so checking one of them checks all of them.
 */
package com.pritario.bpo.jedilib.view;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class JDoubleCheckBoxList<T> extends JCheckBoxList<T>
{
  public interface Formatter<T>
  {
    String format(T value);
  }

  /**
   * Insertion-ordered map shared with the renderer; only elements present in the model at
   * construction get keys here.
   */
  private Map<T, Boolean> selected = new LinkedHashMap<>();

  public JDoubleCheckBoxList(ListModel<T> dataModel)
  {
    this(dataModel, JDoubleCheckBoxList::whole);
  }

  private static <T> String whole(T value)
  {
    return String.valueOf(value);
  }

  public JDoubleCheckBoxList(ListModel<T> dataModel, Formatter<T> formatter)
  {
    super(dataModel);

    // Every element starts unchecked; callers check items afterwards with setSelected.
    for (int i = 0; i < dataModel.getSize(); i++)
      selected.put(dataModel.getElementAt(i), Boolean.FALSE);

    setCellRenderer(new JDoubleCheckBoxRenderer<T>(selected, formatter));
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e)
      {
        int index = locationToIndex(e.getPoint());
        // A click below the last row maps to that row, so clicks outside its bounds are ignored.
        if (index < 0 || !getCellBounds(index, index).contains(e.getPoint()))
          return;
        T o = getModel().getElementAt(index);
        // A missing entry counts as unchecked, so the toggle sets it to TRUE and adds a key.
        selected.put(o, !Boolean.TRUE.equals(selected.get(o)));
        repaint(getCellBounds(index, index));
      }
    });
  }

  /**
   * Only keys already in the map change, and unknown elements are skipped. Nothing is repainted
   * here, so callers repaint after bulk changes.
   */
  public void setSelected(Collection<T> sel, boolean state)
  {
    for (T e : sel)
      if (selected.containsKey(e))
        selected.put(e, state);
  }

  /**
   * Walks the model rather than the map so the result follows list order.
   */
  public List<T> getSelected()
  {
    List<T> result = new ArrayList<>();
    for (int i = 0; i < getModel().getSize(); i++)
    {
      T o = getModel().getElementAt(i);
      if (Boolean.TRUE.equals(selected.get(o)))
        result.add(o);
    }
    return result;
  }

  private static class JDoubleCheckBoxRenderer<E> extends JCheckBox implements ListCellRenderer<E>
  {
    private final Formatter<E> formatter;

    private final Map<E, Boolean> selected;

    private JDoubleCheckBoxRenderer(Map<E, Boolean> selected, Formatter<E> formatter)
    {
      this.selected = selected;
      this.formatter = formatter;
      setBackground(UIManager.getColor("List.textBackground"));
      setForeground(UIManager.getColor("List.textForeground"));
    }

    /**
     * One check box is reused for every row. The list's selection and focus flags are ignored, so
     * rows show only their check state in fixed colors.
     */
    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
      setEnabled(list.isEnabled());
      setSelected(Boolean.TRUE.equals(selected.get(value)));
      setFont(list.getFont());
      setText(formatter.format(value));

      return this;
    }
  }
}
