/*
 * Shows a modal dialog that lists the entries of a sorted set as check boxes and returns the
 * entries the user left checked. Each choose overload funnels into the five-argument one. That
 * method builds a SelectSomethingDialog, passes it with the size to ViewUtil.center, and blocks in
 * setVisible until the dialog is hidden. It then copies the dialog's state and checked entries
 * into a Result and disposes the dialog. The returned set is a new TreeSet built with the
 * comparator of the input set, so it sorts the same way as the input.
 */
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

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public abstract class JChooser {

    private JChooser() {

    }

    /**
     * Choose sorted set.
     *
     * @param owner   owner
     * @param configs configs
     * @param <T>     element type
     * @return sorted set
     */
    public static <T> SortedSet<T> choose(
            Window owner,
            SortedSet<T> configs,
            JCheckBoxList.Formatter<T> formatter) {

        // Every entry starts checked. A dialog closed by Cancel or by the window frame returns an
        // empty set.
        Result<T> result = choose(owner, configs, configs, formatter);
        // The empty fallback takes the comparator of configs, so the returned set orders like the
        // input whether or not the user confirmed.
        return result.getState() == Result.State.OK ? result.getResult() : new TreeSet<>(configs.comparator());
    }

    /**
     * Choose result.
     *
     * @param owner    owner
     * @param configs  configs
     * @param selected selected
     * @param <T>      element type
     * @return result
     */
    public static <T> Result<T> choose(
            Window owner,
            SortedSet<T> configs,
            Collection<T> selected,
            JCheckBoxList.Formatter<T> formatter) {

        // The default dialog size is 400 by 400 pixels.
        return choose(owner, configs, selected, formatter, new Dimension(400, 400));
    }

    /**
     * Choose result.
     *
     * @param owner    owner
     * @param configs  configs
     * @param selected selected
     * @param size     size
     * @param <T>      element type
     * @return result
     */
    public static <T> Result<T> choose(
            Window owner,
            SortedSet<T> configs,
            Collection<T> selected,
            JCheckBoxList.Formatter<T> formatter,
            Dimension size) {
        SelectSomethingDialog<T> wnd = new SelectSomethingDialog<>(owner, configs, selected, formatter);
        ViewUtil.center(owner, wnd, size.width, size.height);
        // The dialog is application-modal, so this call returns only after OK, Cancel or the
        // window frame hides it.
        wnd.setVisible(true);

        // State and selection are read before dispose. Closing by the window frame leaves the
        // state at CANCEL but keeps the boxes that were checked, whereas Cancel unchecks them all
        // first.
        Result<T> result = new Result<>(wnd.getState(), wnd.getSelected());
        wnd.dispose();
        return result;
    }

    @Getter
    @RequiredArgsConstructor
    public static class Result<T> {

        private final State state;

        private final SortedSet<T> result;

        public enum State {
            OK,
            CANCEL
        }
    }

    private static class SelectSomethingDialog<T> extends JDialog implements Resource {

        private final JCheckBoxList<T> list;

        /**
         * Comparator of the input set, null for natural ordering; getSelected reuses it so the
         * result sorts like the input.
         */
        private final Comparator<? super T> comparator;

        /**
         * Gets state.
         *
         * @return state
         */
        @Getter
        private Result.State state = Result.State.CANCEL;

        /**
         * Constructs a new {@code SelectSomethingDialog}.
         *
         * @param owner  owner
         * @param values values
         * @throws HeadlessException the headless exception
         */
        private SelectSomethingDialog(
                Window owner,
                SortedSet<T> values,
                Collection<T> selected,
                JCheckBoxList.Formatter<T> formatter)
                throws HeadlessException {
            // The title comes from an anonymous Resource because instance methods cannot be called
            // before super returns.
            super(
                    owner,
                    new Resource() {
                    }.getString("jedilib.chooser.select-entries"),
                    Dialog.ModalityType.APPLICATION_MODAL);

            JPanel main = new JPanel(new GridLayout(1, 1));

            // A snapshot of the values in sorted order backs a fixed list model. JCheckBoxList
            // seeds its check map from this model once, so setSelected ignores entries of selected
            // that are not among the values.
            List<T> elements = new ArrayList<>(values);
            this.list = new JCheckBoxList<>(new AbstractListModel<>() {
                @Override
                public int getSize() {
                    return elements.size();
                }

                @Override
                public T getElementAt(int index) {
                    return elements.get(index);
                }
            }, formatter);

            this.comparator = values.comparator();

            this.list.setSelected(selected, true);
            main.add(new JScrollPane(this.list));

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));

            JButton ok = new JButton(
                    new AbstractAction(this.getString("jedilib.chooser.ok")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The state must be set before hiding, because setVisible(false)
                            // releases the blocked choose call, which then reads it.
                            SelectSomethingDialog.this.state = Result.State.OK;
                            SelectSomethingDialog.this.setVisible(false);
                        }
                    });

            JButton cancel = new JButton(
                    new AbstractAction(this.getString("jedilib.chooser.cancel")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Unchecking every box makes a cancelled dialog report an empty
                            // selection.
                            SelectSomethingDialog.this.state = Result.State.CANCEL;
                            SelectSomethingDialog.this.list
                                    .setSelected(SelectSomethingDialog.this.list.getSelected(), false);
                            SelectSomethingDialog.this.setVisible(false);
                        }
                    });

            buttons.add(ok);
            buttons.add(cancel);

            JCheckBox box = new JCheckBox(
                    this.getString("jedilib.chooser.select-all-entries"), selected.containsAll(elements));
            box.addItemListener(
                    new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            // Toggling the box checks or unchecks every entry; ticking single rows
                            // does not update the box.
                            SelectSomethingDialog.this.list.setSelected(elements, box.isSelected());
                            SelectSomethingDialog.this.list.repaint();
                        }
                    });
            box.setBorder(BorderFactory.createEmptyBorder(3, 7, 3, 3));

            JPanel south = new JPanel(new BorderLayout(5, 5));

            south.add(box, BorderLayout.WEST);
            south.add(buttons, BorderLayout.CENTER);

            this.getContentPane().setLayout(new BorderLayout(5, 5));
            this.getContentPane().add(main, BorderLayout.CENTER);
            this.getContentPane().add(south, BorderLayout.SOUTH);
        }

        private SortedSet<T> getSelected() {
            // Collects the checked entries, in list order, into a set that uses the input
            // comparator.
            TreeSet<T> set = new TreeSet<>(this.comparator);
            set.addAll(this.list.getSelected());

            return set;
        }
    }
}
