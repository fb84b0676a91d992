/*
 * Lets the user pick a message type and then two configurations of that type, and fires a callback
 * when the comparison should be shown. Choosing a type refills both version combos with the
 * matching configurations in their natural order, preselecting the lowest on the left and the
 * highest on the right. The show action puts the pair into order so that left never compares
 * greater than right, then runs the callback; getLeft and getRight read the current selection
 * back. A renderer shows each configuration as its version with the release date, drawing
 * configurations flagged as new versions in green.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Die Objekte dieser Klasse koennen als oberste Zeile in der MIG/AHB-Ansicht verwendet werden, um die entsprechenden Cuts-Konfigurationen auszuwaehlen.
 *
 */
public class MigVersionChooser extends JPanel implements JEdiViewResource {
    /**
     * Holds each message type found in the configurations once, in the order of first appearance.
     */
    private final JComboBox<Message.Type> typeSelector;
    /**
     * Each side has its own model, although both are always filled with the same configurations.
     */
    private final DefaultComboBoxModel<SummaryConfiguration> leftCmbModel = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<SummaryConfiguration> rightCmbModel = new DefaultComboBoxModel<>();
    private final RepaintingButton repaintButton;
    private final JComboBox<SummaryConfiguration> leftConf;
    private final JComboBox<SummaryConfiguration> rightConf;
    /**
     * Kept as a field so that showTypeSelectionOnly and showAllSelections can switch it.
     */
    private final JLabel versionLabel = new JLabel(getString("migcomponent.versions") + ":");

    /**
     * Konstruktor. Das Objekt erhaelt alle Konfigurationen und greift
     * bei der Anzeige nur auf diese Liste zu.
     *
     * @param configurations Liste der anzuzeigenden Konfigurationen
     * @param runnable wird beim Anzeigen des Vergleichs ausgefuehrt
     */
    public MigVersionChooser(Collection<SummaryConfiguration> configurations, Runnable runnable) {
        super(new FlowLayout(FlowLayout.LEADING, 5, 5));
        setBorder(BorderFactory.createTitledBorder(getString("migcomponent.auswahl")));

        // distinct keeps the first occurrence, so types A, B, A become the list [A, B].
        Vector<Message.Type> availableTypes = configurations.stream()
                .map(SummaryConfiguration::getType)
                .distinct()
                .collect(Collectors.toCollection(Vector::new));
        typeSelector = new SizedComboBox<>(120, availableTypes);
        // These combos open their popups as heavyweight windows instead of lightweight components.
        typeSelector.setLightWeightPopupEnabled(false);
        leftConf = new SizedComboBox<>(150, leftCmbModel);
        rightConf = new SizedComboBox<>(150, rightCmbModel);
        // Holds the keys of configurations flagged as new, which the renderer uses to pick the
        // green color.
        SortedSet<String> newVersions = new TreeSet<>();
        configurations.stream().filter(SummaryConfiguration::isNewVersion).forEach(c -> newVersions.add(c.getKey()));
        leftConf.setRenderer(new CmbRenderer(newVersions));
        leftConf.setLightWeightPopupEnabled(false);
        rightConf.setRenderer(new CmbRenderer(newVersions));
        rightConf.setLightWeightPopupEnabled(false);

        // Both lists are rebuilt from the full collection each time; the TreeSet sorts by
        // compareTo and merges configurations that compare as equal. For v1 < v2 < v3, left
        // becomes v1 and right v3, and a single configuration ends up selected on both sides.
        typeSelector.addItemListener(e -> {
            SortedSet<SummaryConfiguration> cfgs = configurations.stream()
                    .filter(configuration -> configuration.getType() == typeSelector.getSelectedItem())
                    .collect(Collectors.toCollection(TreeSet::new));
            leftCmbModel.removeAllElements();
            rightCmbModel.removeAllElements();
            cfgs.forEach(leftCmbModel::addElement);
            cfgs.forEach(rightCmbModel::addElement);
            // With no matching configurations both combos stay empty, so getLeft and getRight
            // return null.
            if(!cfgs.isEmpty()) {
                rightCmbModel.setSelectedItem(cfgs.last());
                leftCmbModel.setSelectedItem(cfgs.first());
            }
        });

        final Action show = new AbstractArmoredAction(this, getString("migcomponent.show-diff")) {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                Object leftItem = leftCmbModel.getSelectedItem();
                Object rightItem = rightCmbModel.getSelectedItem();
                if (leftItem == null || rightItem == null) {
                    return;
                }

                SummaryConfiguration left = (SummaryConfiguration) leftItem;
                SummaryConfiguration right = (SummaryConfiguration) rightItem;
                // Swaps a reversed pair: left v3 with right v1 becomes left v1 and right v3; an
                // equal pair is kept and the callback still runs.
                if (left.compareTo(right) > 0) {
                    leftCmbModel.setSelectedItem(right);
                    rightCmbModel.setSelectedItem(left);
                }

                runnable.run();
            }
        };

        add(new JLabel(getString("migcomponent.type") + ":"));
        add(typeSelector);
        add(versionLabel);
        add(leftConf);
        add(rightConf);
        add(new JLabel(" "));
        // && binds tighter than ||, so the button is enabled when the two selections differ, or
        // when both combos hold fewer than two entries. For example, v2 on both sides out of three
        // entries disables it, while one entry shown on both sides leaves it enabled.
        repaintButton = new RepaintingButton(show, b -> b.setEnabled(!Objects.equals(leftConf.getSelectedItem(), rightConf.getSelectedItem())
                || leftCmbModel.getSize() < 2 && rightCmbModel.getSize() < 2));
        add(repaintButton);

        // The combo built from the Vector already selects its first item, so it is first cleared
        // to null; otherwise selecting that item again would fire no item event and the version
        // combos would stay empty. UTILMD is preferred, falling back to the first type.
        if (typeSelector.getModel().getSize() > 0) {
            typeSelector.setSelectedItem(null);
            if (availableTypes.contains(Message.Type.UTILMD)) {
                typeSelector.setSelectedItem(Message.Type.UTILMD);
            } else {
                typeSelector.setSelectedIndex(0);
            }
        }
    }

    /**
     * Eventuell sollen die Selektionen der Konfigurationsversion gar nicht angezeigt werden,
     * so sind nur die Nachrichtentypen sichtbar.
     */
    public void showTypeSelectionOnly() {
        // Only hides the components; the models are still filled, so getLeft and getRight keep
        // working.
        repaintButton.setVisible(false);
        leftConf.setVisible(false);
        rightConf.setVisible(false);
        versionLabel.setVisible(false);
    }

    /**
     * Stellt sicher, dass alle Elemente sichtbar sind.
     */
    public void showAllSelections() {
        repaintButton.setVisible(true);
        leftConf.setVisible(true);
        rightConf.setVisible(true);
        versionLabel.setVisible(true);
    }

    /**
     * Liefert den ausgewaehlten Dokumenttyp.
     *
     * @return der ausgewaehlte Dokumenttyp.
     */
    public Message.Type getType() {
        // Returns null while no type is selected.
        return (Message.Type) typeSelector.getSelectedItem();
    }

    /**
     * Liefert die SummaryConfiguration die links selektiert ist.
     *
     * @return die SummaryConfiguration die links selektiert ist.
     */
    public SummaryConfiguration getLeft() {
        // Returns null while the left model is empty.
        return (SummaryConfiguration) leftCmbModel.getSelectedItem();
    }

    /**
     * Liefert die SummaryConfiguration die rechts selektiert ist.
     *
     * @return die SummaryConfiguration die rechts selektiert ist.
     */
    public SummaryConfiguration getRight() {
        return (SummaryConfiguration) rightCmbModel.getSelectedItem();
    }

    private final static class CmbRenderer implements ListCellRenderer<SummaryConfiguration>, JEdiViewResource {
        private final static Color COLOR_NEW_VERSION = new Color(0, 180, 0);

        private final ListCellRenderer<Object> renderer = new DefaultListCellRenderer();
        /**
         * Each renderer has its own SimpleDateFormat, built from the localized pattern.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat(getString("migcomponent.dateformat"));
        private final SortedSet<String> newVersions;

        private CmbRenderer(SortedSet<String> newVersions) {
            this.newVersions = newVersions;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends SummaryConfiguration> list, SummaryConfiguration value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value, as for an empty combo, renders as an empty string; otherwise the text
            // is the version followed by the formatted release date in brackets, when there is
            // one.
            String bdewVersion = value == null ? "" : value.getBdewVersion();
            Date releaseDate = value == null ? null : value.getRelease();
            String release = releaseDate == null ? "" : " (" + dateFormat.format(releaseDate) + ")";
            Component c = renderer.getListCellRendererComponent(list, bdewVersion + release, index, isSelected, cellHasFocus);
            // The color is set after the default renderer has set its own colors, so new versions
            // stay green even when selected.
            if (value != null && newVersions.contains(value.getKey())) {
                c.setForeground(COLOR_NEW_VERSION);
            }
            return c;
        }
    }

    /**
     * Fixes the preferred width while the height still comes from the standard combo box.
     */
    private final static class SizedComboBox<T> extends JComboBox<T> {
        private final int width;

        private SizedComboBox(int width, ComboBoxModel<T> aModel) {
            super(aModel);
            this.width = width;
        }

        private SizedComboBox(int width, Vector<T> items) {
            super(items);
            this.width = width;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.setSize(width, size.height);
            return size;
        }
    }
}
