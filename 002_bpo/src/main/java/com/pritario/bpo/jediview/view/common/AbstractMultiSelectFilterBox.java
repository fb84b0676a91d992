package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * a panel containing a drop-down button whose pop up provides a list of multiple selectable checkbox entries
 */
public abstract class AbstractMultiSelectFilterBox<T extends JCheckBox> extends JPanel implements JEdiViewResource {

    /**
     * if true, no selection changed event is fired
     */
    private boolean suppressSelectionChangedEvent = false;

    /**
     * flag if pop up is open or not
     */
    private boolean popupOpen = false;

    /**
     * String text for pop up button
     */
    private final String defaultButtonText;

    /**
     * Tooltip for pop up button when all is selected
     */
    private final String allSelectedTooltip;

    /**
     * Tooltip for pop up button when selection is filtered
     */
    private final String filteredTooltip;

    /**
     * action command of the fired selection changed events
     */
    private final String actionCommand;

    /**
     * "multi-select box" in the pop up
     */
    protected final JList<T> selectionList;

    /**
     * model for the list
     */
    protected final DefaultListModel<T> listModel = new DefaultListModel<>();

    /**
     * drop-down pop up
     */
    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Main UI Component, the button opening the pop up
     */
    private final JButton dropDownButton;

    /**
     * list of {@link ActionListener} objects
     */
    private final List<ActionListener> actionListeners = new ArrayList<>();

    /**
     * constructor with parameters to customize the object
     * @param defaultButtonText the text shown on the button
     * @param allSelectedTooltip the tooltip shown on the button when all is selected
     * @param filteredTooltip the tooltip shown on the button when all is not selected
     * @param actionCommand the action command of the fired selection changed events
     * @param visibleRowCount , the count of rows visible in {@link JList}
     * @param items  initial list of checkboxes to be shown in list
     */
    protected AbstractMultiSelectFilterBox(String defaultButtonText, String allSelectedTooltip, String filteredTooltip, String actionCommand, int visibleRowCount, Collection<T> items) {
        // BorderLayout with the button placed WEST keeps the button at its preferred width.
        super(new BorderLayout());

        this.defaultButtonText = defaultButtonText;
        this.allSelectedTooltip = allSelectedTooltip;
        this.filteredTooltip = filteredTooltip;
        this.actionCommand = actionCommand;

        // The items go into the model before the list exists, so they start unselected in the
        // list. Subclasses select them afterwards.
        items.forEach(listModel::addElement);

        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupOpen = true;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Selection changes made while the pop up is open fire nothing. Closing it syncs
                // the checkboxes and sends one event for all the toggles.
                popupOpen = false;
                syncSelectionState();
                updateButtonLabel();
                fireSelectionChanged();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                // A cancel keeps whatever was toggled and syncs the checkboxes, but this callback
                // fires no event.
                popupOpen = false;
                syncSelectionState();
                updateButtonLabel();
            }
        });

        // Same text form that updateButtonLabel uses when all entries are selected.
        dropDownButton = new JButton(defaultButtonText + " " + '\u25BC');
        dropDownButton.setMargin(new Insets(0, 5, 0, 5));
        dropDownButton.setFocusPainted(false);
        // The pop up opens directly below this panel: x is 0 and y is the panel height.
        dropDownButton.addActionListener(e -> popupMenu.show(AbstractMultiSelectFilterBox.this, 0, getHeight()));
        add(dropDownButton, BorderLayout.WEST);

        selectionList = new JList<T>(listModel) {
            @Override
            protected void processMouseEvent(MouseEvent e) {
                // override the regular selection by mouse click handling so we can pass a
                // pressed left or right mouse button click on a list entry to toggle its
                // selection without considering any selection interval
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    // The result is -1 when there is no cell to hit, for example on an empty list.
                    int index = locationToIndex(e.getPoint());

                    // Clicks with Ctrl or Shift held, and middle-button clicks, fall through to
                    // the default JList range selection.
                    if (index != -1 && !e.isControlDown() && !e.isShiftDown() && (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)) {
                        boolean newSelected = !isSelectedIndex(index);

                        setEntrySelected(index, newSelected);

                        // prevent the default selection mechanism from being activated
                        e.consume();
                        return;
                    }
                }

                // Every event not handled above keeps the standard JList behaviour.
                super.processMouseEvent(e);
            }

            @Override
            protected void processMouseMotionEvent(MouseEvent e) {
                // override to prevent selection by mouse click drag
                if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                    e.consume();
                    return;
                }

                super.processMouseMotionEvent(e);
            }
        };
        selectionList.setCellRenderer(new CheckBoxCellRenderer<>());
        // Multiple-interval mode is required so that addSelectionInterval in setEntrySelected
        // keeps entries that are not adjacent.
        selectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectionList.setVisibleRowCount(visibleRowCount);
        // Adjusting events are skipped, so a change is only acted on once it is final.
        selectionList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                syncSelectionState();
                updateButtonLabel();

                // With the pop up closed, every programmatic list change fires straight away.
                if (!popupOpen) {
                    fireSelectionChanged();
                }
            }
        });
        popupMenu.add(new JScrollPane(selectionList));

        // Nothing is selected yet. An empty list still shows the plain text, because 0 == 0 counts
        // as all selected.
        updateButtonLabel();
    }

    protected final void setPopupHeader(Component component) {
        // Index 0 puts the header above the scroll pane. A later call goes above any earlier
        // header.
        popupMenu.insert(component, 0);
    }

    /**
     * Adds items to the current list of items
     * @param items items to add to the available selection
     */
    protected final void addItemsInternal(Collection<T> items) {
        // The new entries are selected by index. With 5 old and 3 new items, indices 5 to 7 are
        // selected. An empty collection changes no selection.
        int oldSize = listModel.getSize();
        items.forEach(listModel::addElement);
        int newSize = listModel.getSize();

        if (newSize > oldSize) {
            // select the new items (eg. select all by default)
            selectionList.addSelectionInterval(oldSize, newSize - 1);
        }

        updateButtonLabel();
    }

    /**
     * get selected entries
     * @return list of selected entries
     */
    protected final List<T> getSelectedEntries() {
        // selected list values which are also marked as selected items
        return selectionList.getSelectedValuesList().stream().filter(AbstractMultiSelectFilterBox.this::isItemSelected).collect(Collectors.toList());
    }

    /**
     * set a certain entry selected/unselected in the {@link JList}
     * @param index index of the entry
     * @param selected new selection state
     */
    protected final void setEntrySelected(int index, boolean selected) {
        // The index must be a valid model index, or getElementAt throws.
        T item = listModel.getElementAt(index);

        // The checkbox is updated first. The list change below then triggers the selection
        // listener, which syncs, relabels and fires if the pop up is closed.
        setItemSelected(item, selected);

        // update the state of the affected list item while the other selected list items
        // remain selected (not depending on the adjusting state) in order to enable the
        // setting of multiple selection states by holding down the left mouse button
        // without the need to hold down one of those keys: Shift, Control or Meta
        // (may not be platform independent)
        ListSelectionModel lsm = selectionList.getSelectionModel();

        // Each call changes only this single index, so the other selected entries stay selected.
        if (selected) {
            lsm.addSelectionInterval(index, index);
        } else {
            lsm.removeSelectionInterval(index, index);
        }
    }

    /**
     * set all entries of the {@link JList} selected or unselected
     * @param selected new selection state
     */
    protected final void setAllEntriesSelected(boolean selected) {
        // With the pop up closed, each changed entry fires its own event. Wrap the call in
        // runWithoutSelectionChangedEvent to avoid that.
        for (int i = 0; i < listModel.getSize(); i++) {
            setEntrySelected(i, selected);
        }
        // A repaint is needed because the renderer paints the checkbox items themselves, and their
        // state has changed.
        selectionList.repaint();
        updateButtonLabel();
    }

    /**
     * select all entries of the {@link JList}
     */
    public void selectAll() {
        // clearSelection has no such guard. On an empty list its loop simply does nothing.
        if (listModel.isEmpty()) {
            // nothing to do, avoid firing selection change
            return;
        }
        setAllEntriesSelected(true);
    }

    /**
     * unselect all entries of the {@link JList}
     */
    public void clearSelection() {
        setAllEntriesSelected(false);
    }

    /**
     * applies the current list selection to the items and notifies the listeners if the pop up is closed
     */
    public final void applySelectionChange() {
        syncSelectionState();
        updateButtonLabel();

        // While the pop up is open, the event is left for the pop up close to send.
        if (!popupOpen) {
            fireSelectionChanged();
        }
    }

    /**
     * Sets the selected state of every item according to the selection in the list
     */
    private void syncSelectionState() {
        ListModel<T> model = selectionList.getModel();

        // This loop makes each item flag equal to the list selection, index by index.
        for (int i = 0; i < model.getSize(); i++) {
            T item = model.getElementAt(i);
            boolean selected = selectionList.isSelectedIndex(i);

            setItemSelected(item, selected);
        }
    }

    /**
     * @return true if the list is not empty and all entries are selected
     */
    public boolean isAllSelected() {
        // An empty list gives false here, although updateButtonLabel treats an empty list as all
        // selected.
        return listModel.getSize() > 0 && selectionList.getSelectedIndices().length == listModel.getSize();
    }

    /**
     * adds a listener to be called
     * if the selection has changed
     * @param listener any {@link ActionListener} to add
     */
    public void addSelectionChangedListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    /**
     * Updates the label of the dropDownButton
     */
    protected final void updateButtonLabel() {
        // For example, 3 of 11 selected shows the text plus " (3/11) " and the filtered tooltip.
        int selectedCount = selectionList.getSelectedIndices().length;
        int totalCount = listModel.getSize();

        // change the button text when items are selected
        if (selectedCount == totalCount) {
            dropDownButton.setText(defaultButtonText + " " + '\u25BC');
            dropDownButton.setToolTipText(allSelectedTooltip);
        } else {
            dropDownButton.setText(defaultButtonText  + " (" + selectedCount + "/" + totalCount + ") " + '\u25BC');
            dropDownButton.setToolTipText(filteredTooltip);
        }
    }

    /**
     * Notifies all listeners about a changed selection
     */
    protected final void fireSelectionChanged() {
        // Suppressed events are dropped, not queued.
        if (suppressSelectionChangedEvent) {
            return;
        }

        // Listeners are called in the order they were registered. A listener added twice is called
        // twice.
        for (ActionListener listener : actionListeners) {
            // Each listener gets a new event whose source is this panel.
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
        }
    }

    /**
     * Subclasses keep the item flag here. getSelectedEntries only returns entries whose flag is
     * set.
     */
    protected abstract void setItemSelected(T item, boolean selected);

    protected abstract boolean isItemSelected(T item);

    /**
     * the "real" renderer for the {@link JList} items inside of the pop up
     * @param <T> any extended checkbox item
     */
    private static class CheckBoxCellRenderer<T extends JCheckBox> implements ListCellRenderer<T> {
        /**
         * renderer/setter for the <b>list and its items</b> like checkboxes
         * @param list the {@link JList}
         * @param value {@link T} object
         * @param index of the item in the list
         * @param isSelected is the item selected
         * @param cellHasFocus does the cell have the focus
         * @return formatted {@link T} object
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
            // The model element itself is returned as the painted component, so these colours are
            // written onto the item.
            if (isSelected) {
                value.setBackground(list.getSelectionBackground());
                value.setForeground(list.getSelectionForeground());
            } else {
                value.setBackground(list.getBackground());
                value.setForeground(list.getForeground());
            }
            value.setFont(list.getFont());
            value.setEnabled(list.isEnabled());

            return value;
        }
    }

    /**
     * runs the given code without firing selection changed events
     * @param runnable code to run
     */
    protected final void runWithoutSelectionChangedEvent(Runnable runnable) {
        // The flag is reset to false after the run, even if the runnable throws.
        suppressSelectionChangedEvent = true;
        try {
            runnable.run();
        } finally {
            suppressSelectionChangedEvent = false;
        }
    }
}
