/*
 * Offers static methods that show a modal dialog with two check box lists side by side and return
 * which elements of each sorted set the user left checked. chooseFirst builds a
 * SelectSomethingDialog, sizes and shows it. Because the dialog is application modal, setVisible
 * blocks until the dialog is hidden. Only then are both selections read into new TreeSets and the
 * dialog disposed. The dialog records OK or CANCEL in its state, which the caller receives in a
 * Result together with the two sets.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.view.JDoubleCheckBoxList.Formatter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public abstract class JDoubleChooser
{
  /**
   * No instances; all entry points are static.
   */
  private JDoubleChooser()
  {
  }

  /**
   * Starts with every element checked. The returned list holds the first set at index 0 and the
   * second set at index 1. The OK or Cancel state is not returned; closing the window returns
   * empty sets, as Cancel does.
   */
  public static <T> ArrayList chooseFirst(Window owner, SortedSet<T> firstConfigs,
                                          SortedSet<T> secondConfigs,
                                          Formatter<T> formatter)
  {
    // Passing each set as its own preselection is what checks every element at the start.
    Result result = chooseFirst(owner, firstConfigs, secondConfigs, firstConfigs, secondConfigs, formatter);
    // The cleared sets are the new TreeSets built from the dialog, not the caller's inputs.
    // Closing the window leaves the state at CANCEL but keeps the checks, so this clearing is what
    // makes closing equal to Cancel.
    if (result.getState() != Result.State.OK)
      for (Object set : result.getResult())
        ((SortedSet) set).clear();
    return result.getResult();
  }

  public static <T> Result chooseFirst(Window owner, SortedSet<T> firstConfigs,
                                       SortedSet<T> secondConfigs,
                                       Collection<T> firstSelected,
                                       Collection<T> secondSelected,
                                       Formatter<T> formatter)
  {
    // Uses a 400 by 400 dialog.
    return chooseFirst(owner, firstConfigs, secondConfigs, firstSelected, secondSelected, formatter,
        new Dimension(400, 400));
  }

  public static <T> Result<ArrayList<SortedSet<T>>> chooseFirst(Window owner, SortedSet<T> firstConfigs,
                                                                SortedSet<T> secondConfigs,
                                                                Collection<T> firstSelected,
                                                                Collection<T> secondSelected,
                                                                Formatter<T> formatter, Dimension size)
  {
    SelectSomethingDialog<T> wnd = new SelectSomethingDialog<>(owner, firstConfigs, secondConfigs, firstSelected,
        secondSelected, formatter);
    ViewUtil.center(owner, wnd, size.width, size.height);
    // Blocks here until the modal dialog is hidden by a button or closed.
    wnd.setVisible(true);

    // Index 0 holds the first list's checks and index 1 the second's, each ordered by the
    // comparator of the matching input set.
    ArrayList l = new ArrayList<>();
    l.add(wnd.getFirstSelected());
    l.add(wnd.getSecondSelected());
    wnd.dispose();

    // On this path a closed window returns CANCEL together with whatever was still checked.
    return new Result<>(wnd.getState(), l);
  }

  private static class SelectSomethingDialog<T> extends JDialog implements Resource
  {
    private final JDoubleCheckBoxList<T> firstList;

    private final JDoubleCheckBoxList<T> secondList;

    private final Comparator<? super T> comparator;

    private final Comparator<? super T> secondComparator;

    /**
     * Stays CANCEL unless OK is pressed, so closing the window also reports CANCEL.
     */
    @Getter
    private Result.State state = Result.State.CANCEL;

    private SelectSomethingDialog(final Window owner, final SortedSet<T> values, final SortedSet<T> secondValues,
                                  final Collection<T> selected, final Collection<T> secondSelected,
                                  Formatter<T> formatter)
        throws HeadlessException
    {
      // An anonymous Resource supplies the title because the dialog's own getString cannot be
      // called before super returns.
      super(owner, new Resource() {
      }.getString("jedilib.chooser.select-entries"), ModalityType.APPLICATION_MODAL);

      // A one-row grid lays the two scroll panes out side by side in equal columns.
      JPanel main = new JPanel(new GridLayout(1, 1));
      // Copied into lists for indexed access, in the sorted order of each set. Each model reads
      // its own list.
      List<T> elements = new ArrayList<>(values);
      List<T> secondElements = new ArrayList<>(secondValues);

      firstList = new JDoubleCheckBoxList<>(new AbstractListModel<T>() {
        @Override
        public int getSize()
        {
          return elements.size();
        }

        @Override
        public T getElementAt(int index)
        {
          return elements.get(index);
        }
      }, formatter);

      secondList = new JDoubleCheckBoxList<>(new AbstractListModel<T>() {
        @Override
        public int getSize()
        {
          return secondElements.size();
        }

        @Override
        public T getElementAt(int index)
        {
          return secondElements.get(index);
        }
      }, formatter);

      // A null comparator means natural ordering. The TreeSets built later take the same value, so
      // results sort like the inputs.
      comparator = values.comparator();
      secondComparator = secondValues.comparator();

      // setSelected ignores elements in the preselection that are not in values.
      firstList.setSelected(selected, true);
      main.add(new JScrollPane(firstList));
      secondList.setSelected(secondSelected, true);
      main.add(new JScrollPane(secondList));

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      JButton ok = new JButton(new AbstractAction(getString("jedilib.chooser.ok"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          state = Result.State.OK;
          setVisible(false);
        }
      });
      JButton cancel = new JButton(new AbstractAction(getString("jedilib.chooser.cancel"))
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          state = Result.State.CANCEL;
          // Unchecking everything makes the getters return empty sets after Cancel.
          firstList.setSelected(firstList.getSelected(), false);
          secondList.setSelected(secondList.getSelected(), false);
          setVisible(false);
        }
      });
      buttons.add(ok);
      buttons.add(cancel);

      // Starts checked only when every element is preselected. It is not updated when single rows
      // are clicked, and toggling it sets all rows to its new state.
      JCheckBox boxPi = new JCheckBox(getString("jedilib.chooser.select-all-pis"), selected.containsAll(elements));
      boxPi.addItemListener(e -> {
        firstList.setSelected(elements, boxPi.isSelected());
        // setSelected does not repaint, so the list is repainted here.
        firstList.repaint();
      });
      boxPi.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 3));

      JCheckBox boxRule = new JCheckBox(getString("jedilib.chooser.select-all-rules"),
          secondSelected.containsAll(secondElements));
      boxRule.addItemListener(e -> {
        secondList.setSelected(secondElements, boxRule.isSelected());
        secondList.repaint();
      });
      boxRule.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 3));

      JPanel south = new JPanel(new BorderLayout(5, 5));
      JPanel checkBoxes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
      checkBoxes.add(boxPi);
      checkBoxes.add(boxRule);
      south.add(checkBoxes, BorderLayout.WEST);
      south.add(buttons, BorderLayout.CENTER);

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(main, BorderLayout.CENTER);
      getContentPane().add(south, BorderLayout.SOUTH);
    }

    /**
     * Builds a fresh set on each call from the list's checked rows.
     */
    private SortedSet<T> getFirstSelected()
    {
      TreeSet<T> set = new TreeSet<>(comparator);
      set.addAll(firstList.getSelected());
      return set;
    }

    private SortedSet<T> getSecondSelected()
    {
      TreeSet<T> set = new TreeSet<>(secondComparator);
      set.addAll(secondList.getSelected());
      return set;
    }
  }

  /**
   * Lombok generates getState, getResult and a constructor taking both final fields; result holds
   * the two sets in dialog order.
   */
  @Getter
  @RequiredArgsConstructor
  public static class Result<T>
  {
    private final State state;

    private final ArrayList<SortedSet<T>> result;

    public enum State
    {
      OK, CANCEL
    }
  }
}
