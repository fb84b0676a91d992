/*
 * Swing panel of filter inputs whose selections other code reads back as lists of allowed media,
 * delivery directions, change states and roles. The constructor picks the identifier renderer by
 * FilterPanelComponent, sets the initial selections from an optional MigVersionChooser, registers
 * one shared ActionListener on the inputs, and lays out the sections last. PID and ANALYSE panels
 * therefore differ in which sections appear. The selections live only in the checkbox components;
 * the getters build a fresh list on each call, and the combo boxes and text field are exposed so
 * callers can fill and read them.
 */
package com.pritario.bpo.jediview.view.filter;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.common.CheckIdentifierComboBoxRenderer;
import com.pritario.bpo.jediview.view.common.IdentifierComboBox;
import com.pritario.bpo.jediview.view.common.JLabelBig;
import com.pritario.bpo.jediview.view.common.JRoleCheckBox;
import com.pritario.bpo.jediview.view.common.Lieferrichtung;
import com.pritario.bpo.jediview.view.common.Medium;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class JFilterPanel extends JPanel implements JEdiViewResource {

    /**
     * The change-state boxes start selected, and setCheckBoxesStatus never touches them, so they
     * keep their state when the chooser-driven selection is reset.
     */
    private final JCheckBox newCheckbox = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
    private final JCheckBox removedCheckbox = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
    private final JCheckBox changedCheckbox = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
    private final JCheckBox unChangedCheckbox = new JCheckBox(getString("checkbox.unchanged"), true);
    private final JCheckBox stromCheckbox = new JCheckBox(getString("medium.power"), true);
    private final JCheckBox gasCheckbox = new JCheckBox(getString("medium.gas"), true);
    private final JCheckBox verbrauchCheckbox = new JCheckBox(getString("lieferrichtung.verbrauch"), true);
    private final JCheckBox erzeugungCheckbox = new JCheckBox(getString("lieferrichtung.erzeugung"), true);

    /**
     * Each role box's text is the role key that setRoleStatus matches and getAllowedRoles returns,
     * so changing a text changes the filter value.
     */
    private final JRoleCheckBox bikoCheckbox = new JRoleCheckBox("biko", false);
    private final JRoleCheckBox bkvCheckbox = new JRoleCheckBox("bkv", false);
    private final JRoleCheckBox btrCheckbox = new JRoleCheckBox("btr", false);
    private final JRoleCheckBox esaCheckbox = new JRoleCheckBox("esa", false);
    private final JRoleCheckBox lfCheckbox = new JRoleCheckBox("lf", false);
    private final JRoleCheckBox mgvCheckbox = new JRoleCheckBox("mgv", false);
    private final JRoleCheckBox msbCheckbox = new JRoleCheckBox("msb", false);
    private final JRoleCheckBox nbCheckbox = new JRoleCheckBox("nb", false);
    private final JRoleCheckBox knCheckbox = new JRoleCheckBox("kn", false);
    private final JRoleCheckBox uenbCheckbox = new JRoleCheckBox("uenb", false);
    private final JRoleCheckBox rbCheckbox = new JRoleCheckBox("rb", false);

    /**
     * Package-visible and also returned by getters; the panel attaches the listener but leaves
     * filling the items to its callers.
     */
    final JComboBox<CheckIdentifier> identifierCombobox = new IdentifierComboBox<>();
    final JComboBox<Message.Type> messageTypeCombobox = new JComboBox<>();
    final JTextField globalTransactionTextfield = new JTextField("", 15);

    private final JButton globalTransactionButton = new JButton(getString("filter.search"));
    private final JButton clearRoleButton = new JButton("\u2205");

    /**
     * Fixed at construction; it decides the identifier renderer and which sections createComponent
     * adds.
     */
    final FilterPanelComponent filterComponent;

    public JFilterPanel(FilterPanelComponent filterComponent, ActionListener actionsListener) {
        this(filterComponent, actionsListener, null);
    }

    /**
     * The steps run in a set order: selections are set first, the listener is attached next, and
     * layout comes last. A null listener leaves every input without one, and a null chooser
     * selects every medium, direction and role box.
     */
    public JFilterPanel(FilterPanelComponent filterComponent, ActionListener actionsListener,
                        MigVersionChooser versionsChooser) {
        super(new GridBagLayout());
        this.filterComponent = filterComponent;
        // The renderer flag is true only for PID panels.
        if (FilterPanelComponent.PID.equals(filterComponent)) {
            identifierCombobox.setRenderer(new CheckIdentifierComboBoxRenderer(true));
        } else {
            identifierCombobox.setRenderer(new CheckIdentifierComboBoxRenderer(false));
        }
        setCheckBoxesStatus(versionsChooser);
        messageTypeCombobox.setRenderer(new MessageTypeComboBoxRenderer());
        if (actionsListener != null) {
            addActionsListener(actionsListener);
        }
        createComponent();
    }

    /**
     * Public so the selections can be reset later from another chooser. With a chooser, every box
     * is cleared first so that boxes from an earlier state cannot stay selected. Only the
     * chooser's roles and media are then switched back on, while both delivery directions are
     * always re-selected.
     */
    public void setCheckBoxesStatus(final MigVersionChooser versionsChooser) {
        if (versionsChooser != null) {
            setAllCheckBoxStates(false);
            List<String> allowedRoles = versionsChooser.getAllowedRoles();
            allowedRoles.forEach(this::setRoleStatus);
            List<Medium> allowedMediums = versionsChooser.getAllowedMediums();
            allowedMediums.forEach(this::setMediumStatus);
            setLieferrichtungenStatus(Lieferrichtung.VERBRAUCH);
            setLieferrichtungenStatus(Lieferrichtung.ERZEUGUNG);
        } else {
            setAllCheckBoxStates(true);
        }
    }

    /**
     * Covers the medium, direction and role boxes but not the four change-state boxes.
     */
    private void setAllCheckBoxStates(final boolean value) {
        gasCheckbox.setSelected(value);
        stromCheckbox.setSelected(value);
        verbrauchCheckbox.setSelected(value);
        erzeugungCheckbox.setSelected(value);
        bikoCheckbox.setSelected(value);
        bkvCheckbox.setSelected(value);
        esaCheckbox.setSelected(value);
        knCheckbox.setSelected(value);
        lfCheckbox.setSelected(value);
        mgvCheckbox.setSelected(value);
        msbCheckbox.setSelected(value);
        nbCheckbox.setSelected(value);
        rbCheckbox.setSelected(value);
        uenbCheckbox.setSelected(value);
        btrCheckbox.setSelected(value);
    }

    /**
     * Each allowed medium turns its box on; nothing here turns a box off, so this relies on the
     * clear that setCheckBoxesStatus does first.
     */
    private void setMediumStatus(final Medium item) {
        if (item.equals(Medium.STROM)) {
            stromCheckbox.setSelected(true);
        }
        if (item.equals(Medium.GAS)) {
            gasCheckbox.setSelected(true);
        }
    }

    private void setLieferrichtungenStatus(final Lieferrichtung item) {
        if (item.equals(Lieferrichtung.ERZEUGUNG)) {
            erzeugungCheckbox.setSelected(true);
        }
        if (item.equals(Lieferrichtung.VERBRAUCH)) {
            verbrauchCheckbox.setSelected(true);
        }
    }

    /**
     * Compares the item with every role box by exact, case-sensitive text; a role string that
     * matches no box selects nothing, so an unknown role from the chooser is dropped without
     * notice.
     */
    private void setRoleStatus(final String item) {
        if (bikoCheckbox.getText().equals(item)) {
            bikoCheckbox.setSelected(true);
        }
        if (bkvCheckbox.getText().equals(item)) {
            bkvCheckbox.setSelected(true);
        }
        if (esaCheckbox.getText().equals(item)) {
            esaCheckbox.setSelected(true);
        }
        if (knCheckbox.getText().equals(item)) {
            knCheckbox.setSelected(true);
        }
        if (lfCheckbox.getText().equals(item)) {
            lfCheckbox.setSelected(true);
        }
        if (mgvCheckbox.getText().equals(item)) {
            mgvCheckbox.setSelected(true);
        }
        if (msbCheckbox.getText().equals(item)) {
            msbCheckbox.setSelected(true);
        }
        if (nbCheckbox.getText().equals(item)) {
            nbCheckbox.setSelected(true);
        }
        if (rbCheckbox.getText().equals(item)) {
            rbCheckbox.setSelected(true);
        }
        if (uenbCheckbox.getText().equals(item)) {
            uenbCheckbox.setSelected(true);
        }
        if (btrCheckbox.getText().equals(item)) {
            btrCheckbox.setSelected(true);
        }
    }

    /**
     * Lists GAS before STROM and is empty when both boxes are cleared; if this list goes to
     * FilterTools.getCheckIdentifierByMedium, an empty one yields no identifiers.
     */
    public List<Medium> getAllowedMediums() {
        final List<Medium> items = new ArrayList<>();
        if (gasCheckbox.isSelected()) {
            items.add(Medium.GAS);
        }
        if (stromCheckbox.isSelected()) {
            items.add(Medium.STROM);
        }
        return items;
    }

    /**
     * Lists VERBRAUCH before ERZEUGUNG and is empty when neither box is selected.
     */
    public List<Lieferrichtung> getAllowedLieferrichtungen() {
        final List<Lieferrichtung> items = new ArrayList<>();
        if (verbrauchCheckbox.isSelected()) {
            items.add(Lieferrichtung.VERBRAUCH);
        }
        if (erzeugungCheckbox.isSelected()) {
            items.add(Lieferrichtung.ERZEUGUNG);
        }
        return items;
    }

    /**
     * The states of the selected change-state boxes, in the order NEW, REMOVED, CHANGED,
     * REALLY_CHANGED, SAME. "Changed" covers REALLY_CHANGED as well, as in the MIG view.
     */
    public List<DiffState.State> getAllowedStates() {
        final List<DiffState.State> items = new ArrayList<>();
        if (newCheckbox.isSelected()) {
            items.add(DiffState.State.NEW);
        }
        if (removedCheckbox.isSelected()) {
            items.add(DiffState.State.REMOVED);
        }
        if (changedCheckbox.isSelected()) {
            items.add(DiffState.State.CHANGED);
            items.add(DiffState.State.REALLY_CHANGED);
        }
        if (unChangedCheckbox.isSelected()) {
            items.add(DiffState.State.SAME);
        }
        return items;
    }

    /**
     * Gives the texts of the selected role boxes in the fixed alphabetical order of their keys. If
     * the FilterTools role tests receive an empty list, they hide every message, so clearing all
     * role boxes filters out each identifier that has a message on either side.
     */
    public List<String> getAllowedRoles() {
        final List<String> items = new ArrayList<>();
        addRolesToList(items, bikoCheckbox);
        addRolesToList(items, bkvCheckbox);
        addRolesToList(items, btrCheckbox);
        addRolesToList(items, esaCheckbox);
        addRolesToList(items, knCheckbox);
        addRolesToList(items, lfCheckbox);
        addRolesToList(items, mgvCheckbox);
        addRolesToList(items, msbCheckbox);
        addRolesToList(items, nbCheckbox);
        addRolesToList(items, rbCheckbox);
        addRolesToList(items, uenbCheckbox);
        return items;
    }

    /**
     * Adds the box's own text, so the list holds exactly the strings that setRoleStatus matches.
     */
    private void addRolesToList(final List<String> items, final JRoleCheckBox checkBox) {
        if (checkBox.isSelected()) {
            items.add(checkBox.getText());
        }
    }

    /**
     * One listener serves all these inputs, so it must tell events apart by their source. The
     * clear-role button is not included and gets its own handler in createComponent.
     */
    private void addActionsListener(final ActionListener actionListener) {
        newCheckbox.addActionListener(actionListener);
        removedCheckbox.addActionListener(actionListener);
        changedCheckbox.addActionListener(actionListener);
        unChangedCheckbox.addActionListener(actionListener);
        stromCheckbox.addActionListener(actionListener);
        gasCheckbox.addActionListener(actionListener);
        erzeugungCheckbox.addActionListener(actionListener);
        verbrauchCheckbox.addActionListener(actionListener);
        bikoCheckbox.addActionListener(actionListener);
        bkvCheckbox.addActionListener(actionListener);
        esaCheckbox.addActionListener(actionListener);
        knCheckbox.addActionListener(actionListener);
        lfCheckbox.addActionListener(actionListener);
        mgvCheckbox.addActionListener(actionListener);
        msbCheckbox.addActionListener(actionListener);
        nbCheckbox.addActionListener(actionListener);
        rbCheckbox.addActionListener(actionListener);
        uenbCheckbox.addActionListener(actionListener);
        btrCheckbox.addActionListener(actionListener);
        identifierCombobox.addActionListener(actionListener);
        globalTransactionTextfield.addActionListener(actionListener);
        globalTransactionButton.addActionListener(actionListener);
        messageTypeCombobox.addActionListener(actionListener);
    }

    /**
     * Layout uses ViewUtil.fixCon: each section puts its heading at second coordinate 0 and its
     * inputs at 1 and up under the same first coordinate. Labels of blank text at first
     * coordinates 3, 7, 12, 15 and 18 act as gaps between sections, and the last three appear only
     * on PID panels.
     */
    private void createComponent() {
        // Only ANALYSE panels show the change-state heading and the new, removed and changed
        // boxes.
        if (filterComponent.equals(FilterPanelComponent.ANALYSE)) {
            add(new JLabelBig(getString("filter.chance")), ViewUtil.fixCon(0, 0));
            add(newCheckbox, ViewUtil.fixCon(0, 1));
            add(removedCheckbox, ViewUtil.fixCon(0, 2));
            add(changedCheckbox, ViewUtil.fixCon(0, 3));
        }
        add(new JLabel("      "), ViewUtil.fixCon(3, 0));
        add(new JLabelBig(getString("filter.medium")), ViewUtil.fixCon(4, 0));
        add(stromCheckbox, ViewUtil.fixCon(4, 1));
        add(gasCheckbox, ViewUtil.fixCon(4, 2));

        add(new JLabel("      "), ViewUtil.fixCon(7, 0));
        // The role boxes fill a block at first coordinates 8 to 11 and second coordinates 1 to 3,
        // eleven boxes in twelve slots, and the clear button sits at 11, 0 on the heading's level.
        add(new JLabelBig(getString("filter.role")), ViewUtil.fixCon(8, 0));
        add(bikoCheckbox, ViewUtil.fixCon(8, 1));
        add(bkvCheckbox, ViewUtil.fixCon(9, 1));
        add(btrCheckbox, ViewUtil.fixCon(10, 1));
        add(esaCheckbox, ViewUtil.fixCon(11, 1));

        add(knCheckbox, ViewUtil.fixCon(8, 2));
        add(lfCheckbox, ViewUtil.fixCon(9, 2));
        add(mgvCheckbox, ViewUtil.fixCon(10, 2));
        add(msbCheckbox, ViewUtil.fixCon(11, 2));

        add(nbCheckbox, ViewUtil.fixCon(8, 3));
        add(rbCheckbox, ViewUtil.fixCon(9, 3));
        add(uenbCheckbox, ViewUtil.fixCon(10, 3));
        clearRoleButton.setToolTipText(getString("filter.clear.text"));
        // Deselects all eleven role boxes and nothing else; media, directions and change states
        // keep their state.
        clearRoleButton.addActionListener(e -> {
            bikoCheckbox.setSelected(false);
            bkvCheckbox.setSelected(false);

            esaCheckbox.setSelected(false);
            knCheckbox.setSelected(false);

            lfCheckbox.setSelected(false);
            mgvCheckbox.setSelected(false);
            msbCheckbox.setSelected(false);

            nbCheckbox.setSelected(false);
            rbCheckbox.setSelected(false);
            uenbCheckbox.setSelected(false);

            btrCheckbox.setSelected(false);
        });
        add(clearRoleButton, ViewUtil.fixCon(11, 0));

        // Message type and global transaction search appear only on PID panels, while the use-case
        // combo box at 16 appears on both kinds.
        if (filterComponent.equals(FilterPanelComponent.PID)) {
            add(new JLabel("      "), ViewUtil.fixCon(12, 0));
            add(new JLabelBig(getString("filter.messageType")), ViewUtil.fixCon(13, 0));
            add(messageTypeCombobox, ViewUtil.fixCon(13, 1));
            add(new JLabel("      "), ViewUtil.fixCon(15, 0));
        }
        add(new JLabelBig(getString("filter.useCase")), ViewUtil.fixCon(16, 0));
        add(identifierCombobox, ViewUtil.fixCon(16, 1));

        if (filterComponent.equals(FilterPanelComponent.PID)) {
            add(new JLabel("      "), ViewUtil.fixCon(18, 0));
            add(new JLabelBig(getString("filter.globalTransactionSearch")), ViewUtil.fixCon(19, 0));
            add(globalTransactionTextfield, ViewUtil.fixCon(19, 1));
            add(globalTransactionButton, ViewUtil.fixCon(20, 1));
        }
    }

    /**
     * Returned so callers can fill the items and read the current choice.
     */
    public JComboBox<CheckIdentifier> getIdentifierCombobox() {
        return identifierCombobox;
    }

    public JComboBox<Message.Type> getMessageTypeCombobox() {
        return messageTypeCombobox;
    }

    public JTextField getGlobalTransactionTextfield() {
        return globalTransactionTextfield;
    }

    /**
     * Shows the resource text for filter.useCaseAll for a null entry and the enum constant's name
     * otherwise, leaving the look to one shared DefaultListCellRenderer. It is an inner class so
     * that it can use the panel's getString.
     */
    private class MessageTypeComboBoxRenderer implements ListCellRenderer<Message.Type> {
        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList<? extends Message.Type> list, Message.Type value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            String comboBoxText = getString("filter.useCaseAll");
            if (value != null) {
                comboBoxText = value.name();
            }
            return this.defaultRenderer.getListCellRendererComponent(list, comboBoxText, index, isSelected, cellHasFocus);
        }
    }
}
