package com.pritario.bpo.jedilib.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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

/**
 * Allows to choose something from a collection.
 */
@SuppressWarnings("UtilityClass")
public abstract class JChooser {

    private JChooser() {
    }

    /**
     * Selects some something from a list.
     *
     * @param owner     the owner.
     * @param configs   all available configs.
     * @param formatter the formatter.
     * @return selected configs.
     */
    public static <T> SortedSet<T> choose(final Window owner, final SortedSet<T> configs, final JCheckBoxList.Formatter<T> formatter) {
        // Preselects every config and returns only the set, without the state. After Cancel or
        // closing the window the set is empty.
        final Result<T> result = choose(owner, configs, configs, formatter);
        return result.getState() == Result.State.OK ? result.getResult() : new TreeSet<>(configs.comparator());
    }

    /**
     * @param owner     the dialog owner.
     * @param configs   the items to select.
     * @param selected  the selected items
     * @param formatter the formatter.
     * @param <T>       the type of items to select.
     * @return the result.
     */
    public static <T> Result<T> choose(final Window owner, final SortedSet<T> configs, final Collection<T> selected, final JCheckBoxList.Formatter<T> formatter) {
        // Uses a default dialog size of 400 by 400.
        return choose(owner, configs, selected, formatter, new Dimension(400, 400));
    }

    /**
     * @param owner     the dialog owner.
     * @param configs   the items to select.
     * @param selected  the selected items
     * @param formatter the formatter.
     * @param size      the dialog size.
     * @param <T>       the type of items to select.
     * @return the result.
     */
    public static <T> Result<T> choose(final Window owner, final SortedSet<T> configs, final Collection<T> selected, final JCheckBoxList.Formatter<T> formatter, final Dimension size) {
        // The dialog is application modal, so setVisible(true) blocks until OK or Cancel hides it.
        // State and selection are read only after that.
        final SelectSomethingDialog<T> wnd = new SelectSomethingDialog<>(owner, configs, selected, formatter);
        ViewUtil.center(owner, wnd, size.width, size.height);
        wnd.setVisible(true);
        final Result<T> result = new Result<>(wnd.getState(), wnd.getSelected());
        wnd.dispose();
        return result;
    }

    /**
     * Represents the result.
     *
     * @param <T> the type of items that is selected.
     */
    @SuppressWarnings({"MissortedModifiers", "ValueOfIncrementOrDecrementUsed"})
    public static class Result<T> {

        private final State state;
        private final SortedSet<T> result;

        @SuppressWarnings("RedundantScalaDoc")
        /**
         * @return the result state.
         */
        public State getState() {
            return state;
        }

        /**
         * @return the selected elements.
         */
        public SortedSet<T> getResult() {
            return result;
        }

        /**
         * Creates a new result
         *
         * @param state  the result state.
         * @param result the selected elements.
         */
        public Result(final State state, final SortedSet<T> result) {
            this.state = state;
            this.result = result;
        }

        /**
         * Represents the possible states of the chooser window.
         */
        public enum State {

            /** The user pressed okay. */
            OK,
            /** The user pressed cancel. */
            CANCEL;
        }

    }

    /**
     * Modal check box list of the given values, with a select-all box and OK and Cancel buttons.
     */
    private static class SelectSomethingDialog<T> extends JDialog implements Resource {

        private final JCheckBoxList<T> list;
        private final Comparator<? super T> comparator;

        @SuppressWarnings("FieldHasSetterButNoGetter")
        private Result.State state = Result.State.CANCEL;

        @SuppressWarnings({"ConstantConditions", "Convert2Diamond"})
        private SelectSomethingDialog(final Window owner,
                                      final SortedSet<T> values,
                                      final Collection<T> selected,
                                      final JCheckBoxList.Formatter<T> formatter) throws HeadlessException {
            // An empty anonymous Resource supplies getString for the title, because this dialog's
            // own methods cannot be called before super returns.
            super(owner, new Resource() {
            }.getString("jedilib.chooser.select-entries"), Dialog.ModalityType.APPLICATION_MODAL);
            final JPanel main = new JPanel(new GridLayout(1, 1));
            // Copied into a list so the list model has index access. The order follows the sorted
            // input set.
            final List<T> elements = new ArrayList<T>(values);

            list = new JCheckBoxList<>(new AbstractListModel<T>() {
                @Override
                public int getSize() {
                    return elements.size();
                }

                @Override
                public T getElementAt(int index) {
                    return elements.get(index);
                }
            }, formatter);

            // The input comparator is kept so the returned set orders items like the input. A null
            // comparator means natural ordering.
            comparator = values.comparator();
            list.setSelected(selected, true);

            main.add(new JScrollPane(list));

            final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

            @SuppressWarnings("SerializableClassInSecureContext")
            final JButton ok = new JButton(new AbstractAction(getString("jedilib.chooser.ok")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    state = Result.State.OK;
                    setVisible(false);
                }
            });

            @SuppressWarnings("SerializableClassInSecureContext")
            final JButton cancel = new JButton(new AbstractAction(getString("jedilib.chooser.cancel")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    state = Result.State.CANCEL;
                    // Unchecks everything, so a cancelled choice yields an empty selection.
                    list.setSelected(list.getSelected(), false);
                    setVisible(false);
                }
            });

            buttons.add(ok);
            buttons.add(cancel);

            // The box starts checked only when every value is already selected. Toggling it checks
            // or unchecks all values at once.
            final JCheckBox box = new JCheckBox(getString("jedilib.chooser.select-all-entries"), selected.containsAll(elements));
            box.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    list.setSelected(elements, box.isSelected());
                    list.repaint();
                }
            });
            box.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 3));

            final JPanel south = new JPanel(new BorderLayout(5, 5));
            south.add(box, BorderLayout.WEST);
            south.add(buttons, BorderLayout.CENTER);

            getContentPane().setLayout(new BorderLayout(5, 5));
            getContentPane().add(main, BorderLayout.CENTER);
            getContentPane().add(south, BorderLayout.SOUTH);
        }

        private SortedSet<T> getSelected() {
            // Items that the comparator rates as equal collapse into one entry.
            final TreeSet<T> set = new TreeSet<>(comparator);
            set.addAll(list.getSelected());
            return set;
        }

        public Result.State getState() {
            return state;
        }

    }

}
