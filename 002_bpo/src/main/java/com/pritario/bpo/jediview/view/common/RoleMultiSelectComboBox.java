package com.pritario.bpo.jediview.view.common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * a multi-select filter box for Marktrollen
 */
public class RoleMultiSelectComboBox extends AbstractMultiSelectFilterBox<JRoleCheckBox> {

    /**
     * constructor with parameters to customize the object
     *
     * @param role initial list of roles to be shown in list
     */
    public RoleMultiSelectComboBox(Collection<String> role) {
        // Each role shows as "short name - full name". The 11 visible rows match the 11 roles in
        // Role.
        super("Marktrollen", "Alle Marktrollen ausgewählt", "Filter aktiv: nicht alle Marktrollen sind ausgewählt", "roleMultiSelectChanged", 11, role.stream()
                .map(name -> new JRoleCheckBox(name, false, true))
                .collect(Collectors.toList()));

        // The icon is looked up by resource key.
        JButton invertButton = new JButton(getIcon("invert.img"));
        invertButton.setToolTipText("Auswahl invertieren");
        invertButton.addActionListener((ActionEvent e) -> {
            invertSelection();
        });
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        northPanel.add(invertButton);

        setPopupHeader(northPanel);

        // select all items by default
        if (!listModel.isEmpty()) {
            // Checkboxes start checked, so all list entries are selected to match.
            selectionList.setSelectionInterval(0, listModel.getSize() - 1);
        }

        updateButtonLabel();
    }

    /**
     * get selected roles
     *
     * @return list of selected roles of {@link JRoleCheckBox}
     */
    public List<String> getSelectedRoles() {
        return getSelectedEntries().stream()
                .map(JRoleCheckBox::getResourceRoleShortcut)
                .collect(Collectors.toList());
    }

    /**
     * invert current selection of the role {@link javax.swing.JList}
     */
    private void invertSelection() {
        // Per-entry events are suppressed, so the pop up close sends one event for the whole
        // inversion.
        runWithoutSelectionChangedEvent(() -> {
            for (int i = 0; i < listModel.getSize(); i++) {
                // Changing index i does not affect the other indices, so reading the current state
                // inside the loop is enough.
                boolean newSelected = !selectionList.isSelectedIndex(i);
                setEntrySelected(i, newSelected);

            }
        });
        // A repaint is needed because the renderer paints the checkbox items, whose state has just
        // changed.
        selectionList.repaint();
        updateButtonLabel();
    }

    @Override
    protected void setItemSelected(JRoleCheckBox item, boolean selected) {
        item.setSelected(selected);
    }

    @Override
    protected boolean isItemSelected(JRoleCheckBox item) {
        return item.isSelected();
    }
}
