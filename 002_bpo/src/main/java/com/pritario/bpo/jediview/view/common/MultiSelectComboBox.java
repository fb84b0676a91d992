package com.pritario.bpo.jediview.view.common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

/**
 * a multi-select filter box for business processes
 */
public class MultiSelectComboBox extends AbstractMultiSelectFilterBox<JCheckBox> {

    /**
     * constructor with parameters to customize the object
     * @param items  initial list of business process names to be shown in list
     */
    public MultiSelectComboBox(Collection<String> items) {
        // The checkboxes start checked, but the list selection stays empty until the interval
        // below is set. 15 rows are visible.
        super("Geschäftsprozesse", "Alle Geschäftsprozesse ausgewählt", "Filter aktiv: nicht alle Geschäftsprozesse sind ausgewählt", "multiSelectChanged", 15, items.stream()
                .map(name -> new JCheckBox(name, true))
                .collect(Collectors.toList()));

        JPanel northPanel = new JPanel(new GridLayout(1, 2));

        JPanel shortPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // A short button adds every entry whose text contains its label, ignoring case.
        shortPanel.add(new JShortButton("GPKE", selectionList));
        shortPanel.add(new JShortButton("MaBiS", selectionList));
        shortPanel.add(new JShortButton("WiM", selectionList));

        JPanel clearPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton clearButton = new JButton("\u2205");
        clearButton.addActionListener((ActionEvent e) -> {
            // The button sits in the open pop up, so the resulting event comes when the pop up
            // closes.
            clearSelection();
        });
        clearPanel.add(clearButton);

        northPanel.add(shortPanel);
        northPanel.add(clearPanel);

        setPopupHeader(northPanel);

        // select all items by default
        if (!listModel.isEmpty()) {
            // With 4 items, this selects indices 0 to 3.
            selectionList.setSelectionInterval(0, listModel.getSize() - 1);
        }

        updateButtonLabel();
    }

    /**
     * Adds business processes to current list of processes
     *
     * @param items business processes to add to the available selection
     */
    public void addItems(Collection<String> items) {
        // New process names start checked and are selected by addItemsInternal.
        addItemsInternal(items.stream()
                .map(item -> new JCheckBox(item, true))
                .collect(Collectors.toList()));
    }

    /**
     * get selected business processes
     *
     * @return list of the names of the selected business processes
     */
    public List<String> getSelectedItems() {
        // The checkbox texts are returned in list order. A name added twice appears twice.
        return getSelectedEntries().stream()
                .map(AbstractButton::getText)
                .collect(Collectors.toList());
    }

    @Override
    protected void setItemSelected(JCheckBox item, boolean selected) {
        item.setSelected(selected);
    }

    @Override
    protected boolean isItemSelected(JCheckBox item) {
        return item.isSelected();
    }

    /**
     * Sets a list of topics by short selection
     * Example: Sets all available items which contain GPKE
     */
    private static class JShortButton extends JButton {

        /**
         * constructor
         *
         * @param topicShortName the short name and string in upper and lower case which should be marked
         * @param selectionList    a pointer to the topic list to be used
         */
        public JShortButton(String topicShortName, JList<JCheckBox> selectionList) {
            super(topicShortName);
            addActionListener(e -> {

                ListModel<JCheckBox> model = selectionList.getModel();

                List<Integer> newSelectionIndices = new ArrayList<>();

                // The result is the old selection plus every unchecked entry that matches.
                for (int i = 0; i < model.getSize(); i++) {
                    // keep the previous selection
                    if (selectionList.isSelectedIndex(i)) {
                        newSelectionIndices.add(i);

                    }

                    JCheckBox item = model.getElementAt(i);

                    // For example, "GPKE" matches any text containing "gpke" in any case.
                    if (item.getText().toLowerCase().contains(topicShortName.toLowerCase()) && !item.isSelected()) {
                        newSelectionIndices.add(i);
                    }
                }

                // One call replaces the whole selection. The pop up is open, so the event waits
                // for it to close.
                selectionList.setSelectedIndices(newSelectionIndices.stream().mapToInt(i -> i).toArray());
            });
        }
    }
}
