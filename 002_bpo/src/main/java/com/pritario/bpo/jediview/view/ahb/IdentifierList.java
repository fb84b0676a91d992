/*
 * Shows one side, old or new, of an AHB comparison as a sorted list of check identifiers that pass
 * the current filters. The constructor asks FilterConfig.filter for the identifiers that match the
 * chosen change types, medium, business case and role, and loads them into the list model.
 * IdentifierRenderer then paints each row with the diff color for its site and builds a tooltip
 * from the roles and business cases. One FilterConfig supplies both the filter flags and the
 * per-identifier role and business-case maps, so it drives the list's contents and its rendering
 * alike.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

class IdentifierList
        extends JList<CheckIdentifier>
        implements ClipboardAdapter.ClipboardListAccess {

    /**
     * Source of the filter settings: the four change-type flags pick which kinds of change are
     * kept, getRole and getBusinessCase hold the selected values, and the map getters give the
     * per-identifier roles and business cases that filtering and tooltips both read.
     */
    public interface FilterConfig {
        boolean isNew();

        boolean isRemoved();

        boolean isChanged();

        boolean isUnChanged();

        String getRole();

        HashMap<CheckIdentifier, List<InteractorPair>> getAllRoles();

        String getBusinessCase();

        HashMap<CheckIdentifier, List<String>> getAllBusinessCases();

        List<String> getGlobalAllowedRoles();

        List<CheckIdentifier> getAllowedCheckIdentifierByMedium();

        /**
         * Gibt eine sortierte Menge von Prüfidentifikatoren zurück, die den Filterkriterien entsprechen.
         *
         * @param diffIndex dient als Quelle für die zu filternden Identifikatoren und deren Änderungstypen
         *
         * @return Menge von Prüfidentifikatoren
         */
        default SortedSet<CheckIdentifier> filter(AhbDiffIndex diffIndex) {
            // The first filter keeps an identifier if any enabled change type matches it, where
            // "unchanged" means none of new, deleted or changed. Each later filter lets
            // APERAK/CONTRL identifiers through without checking them. Example: with only
            // isChanged set, a changed identifier starting with "70" that is allowed by medium
            // skips the business-case check but must still pass the role check. The result is a
            // TreeSet in natural order, so the same inputs always yield the same sequence.
            return diffIndex.getMergedIdentifiers().parallelStream()
                    .filter(c -> (isNew() && diffIndex.isNew(c)) ||
                            (isRemoved() && diffIndex.isDeleted(c)) ||
                            (isChanged() && diffIndex.isChanged(c)) ||
                            (isUnChanged() && !diffIndex.isNew(c) &&
                                    !diffIndex.isDeleted(c) &&
                                    !diffIndex.isChanged(c))
                    )
                    // Allg. Aperak/Contrl-Identifikator oder erlaubt nach Filter
                    .filter(c -> isAperakContrl(c) || getAllowedCheckIdentifierByMedium().contains(c))
                    // Allg. Aperak/Contrl-Identifikator oder Gastype oder Geschäftsfälle
                    .filter(c -> isAperakContrl(c) || isGasType(c) || filterBusinessCase(c, getBusinessCase(), getAllBusinessCases()))
                    // Allg. Aperak/Contrl-Identifikator oder Filter Rolle
                    .filter(c -> isAperakContrl(c) || FilterTools.filterCheckIdentifierByRole(getRole(), getAllRoles().get(c), getGlobalAllowedRoles()))
                    .sorted()
                    .collect(Collectors.toCollection(TreeSet::new));
        }

        /**
         * Measure if the CheckIdentifier is a general APERAK/CONTRL identifier (starts with A or C)
         *
         * @param checkIdentifier Prueficentifier
         *
         * @return true if starts with A or C
         */
        default boolean isAperakContrl(CheckIdentifier checkIdentifier) {
            String identifier = checkIdentifier.getIdentifier();
            // The prefix test is case-sensitive, so a lowercase "a" or "c" does not count.
            return identifier.startsWith("A") || identifier.startsWith("C");
        }

        /**
         * Measure the CheckIdentifier if it starts with 70 (Gastype)
         *
         * @param checkIdentifier Prueficentifier
         *
         * @return true if starts with 70
         */
        default boolean isGasType(CheckIdentifier checkIdentifier) {
            String identifier = checkIdentifier.getIdentifier();
            return identifier.startsWith("70");
        }
    }

    public IdentifierList(FilterConfig filterConfig, AhbDiffIndex diffIndex, final Site site, CheckIdentifierDescriptionProvider checkIdDescProvider, String bdewVersion) {
        // The sorted set is copied into a Vector for the list model, so later changes to the
        // filter settings do not alter this list until a new instance is built.
        super(new Vector<>(filterConfig.filter(diffIndex)));
        setCellRenderer(new IdentifierRenderer(filterConfig, diffIndex, site, checkIdDescProvider, bdewVersion));
        // Only one contiguous range of rows can be selected at a time.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        ClipboardAdapter.enable(this);
    }

    /**
     * @param checkIdentifier Prueficentifier
     * @param item            Geschaeftsfall
     *
     * @return <li> {@code true}, if <b>item</b> is null </li>
     * <li>            {@code false}, if there are no items for the <b>checkIdentifier</b> </li>
     * <li>            {@code true}, if <b>item</b> equals any one of the <b>items</b> </li>
     * <li>            {@code false}, otherwise </li>
     */
    private static boolean filterBusinessCase(CheckIdentifier checkIdentifier, String item, HashMap<CheckIdentifier, List<String>> allItems) {
        List<String> items = allItems.get(checkIdentifier);
        // A null item means no business case is selected, so every identifier passes; otherwise an
        // identifier with no recorded business cases is dropped.
        if (item == null) {
            return true;
        }
        if (items == null || items.isEmpty()) {
            return false;
        }
        // Exact, case-sensitive match against any listed case; for example item "X" passes for the
        // list ["Y", "X"] but not for ["x"].
        return items.stream().anyMatch(item::equals);
    }

    /**
     * A single panel is reused for every row, so each call to getListCellRendererComponent must
     * overwrite text, colors and tooltip, or values from the previous row would show through.
     */
    private static class IdentifierRenderer
            extends JPanel
            implements ListCellRenderer<CheckIdentifier> {
        private final FilterConfig filterConfig;
        private final AhbDiffIndex diffIndex;
        private final Site site;
        private final JLabel west, center;
        private final CheckIdentifierDescriptionProvider checkIdDescProvider;
        private final String bdewVersion;

        public IdentifierRenderer(FilterConfig filterConfig, AhbDiffIndex index, Site site, CheckIdentifierDescriptionProvider checkIdDescProvider, String bdewVersion) {
            super(new BorderLayout(0, 0));
            this.filterConfig = filterConfig;
            this.diffIndex = index;
            this.site = site;
            this.checkIdDescProvider = checkIdDescProvider;
            this.bdewVersion = bdewVersion;

            // Prüfinidikator mit Abstandhalter
            west = new JLabel("") {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    // The identifier column is at least 60 pixels wide, so descriptions after
                    // short identifiers line up with each other.
                    dim.width = Math.max(dim.width, 60);
                    return dim;
                }
            };
            center = new JLabel("");
            add(west, BorderLayout.WEST);
            add(center, BorderLayout.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(
                JList<? extends CheckIdentifier> list,
                CheckIdentifier value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

            final String identifier = value.getIdentifier();
            // The description is looked up for this list's own version, so the old and new sides
            // may show different texts for the same identifier; the trailing space pads it from
            // the right edge.
            final String description = checkIdDescProvider.getDescription(identifier, bdewVersion) + " ";

            // Prüfidentifikator & Text
            // Ausnahme für Aperak/Contrl: nur die Beschreibung anzeigen
            if (identifier.matches("[AC].*")) {
                west.setText(" " + description);
                center.setText("");
            } else {
                west.setText(identifier + " ");
                center.setText(description);
            }

            // The panel stays transparent while both labels are opaque, so the labels' background
            // colors fill the row.
            setOpaque(false);
            west.setOpaque(true);
            center.setOpaque(true);

            generateTooltip(value);

            // Green is possible only on the new side and red only on the old side, while yellow
            // for a change appears on both; each color also needs its filter flag to be set.
            boolean isNew = this.filterConfig.isNew() && Site.New.equals(site) && diffIndex.isNew(value);
            boolean isDel = this.filterConfig.isRemoved() && Site.Old.equals(site) && diffIndex.isDeleted(value);
            boolean isChanged = this.filterConfig.isChanged() && diffIndex.isChanged(value);

            // Hintergrundfarbe
            Color backColor = isNew ?
                    (isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN) :
                    isDel ? (isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED) :
                            isChanged ? (isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW) :
                                    (isSelected ? list.getSelectionBackground() : Color.WHITE);

            west.setBackground(backColor);
            center.setBackground(backColor);

            // Nur anzeigen, was existiert
            boolean isNewFG = Site.Old.equals(site) && diffIndex.isNew(value);
            boolean isDelFG = Site.New.equals(site) && diffIndex.isDeleted(value);
            if (isNewFG || isDelFG) {
                west.setText(" ");
                center.setText(" ");
            }

            // Schriftfarbe
            west.setForeground(
                    isNew ?
                            Color.BLACK :
                            isDel ?
                                    Color.WHITE :
                                    isChanged ?
                                            Color.BLACK :
                                            isSelected ?
                                                    list.getSelectionForeground() :
                                                    list.getForeground()
            );
            center.setForeground(west.getForeground());
            return this;
        }

        /**
         * Generates and sets the Tooltip for this renderer. A Tooltip contains information about the Roles communicating by this
         * CheckIdentifier and the Business Cases this Identifier is used by
         *
         * @param value {@link CheckIdentifier}
         */
        private void generateTooltip(CheckIdentifier value) {
            // An identifier missing from the roles map or the business-case map adds no section
            // for that map.
            List<InteractorPair> interactorPairs = filterConfig.getAllRoles().get(value);
            String interactorTooltip = "";
            if (interactorPairs != null && !interactorPairs.isEmpty()) {
                interactorTooltip = "<b>Kommunikationspartner</b><br>" +
                        interactorPairs.stream().map(
                                interactorPair -> interactorPair.getSender() + " an " + interactorPair.getRecipient()
                        ).collect(Collectors.joining("<br>"));
            }

            List<String> businessCases = filterConfig.getAllBusinessCases().get(value);
            String businessCasesTooltip = "";
            if (businessCases != null && !businessCases.isEmpty()) {
                String header = "Geschäftsvorfall";
                // The header switches to the plural form once more than one business case is
                // listed.
                if (businessCases.size() > 1) header = "Geschäftsvorfälle";
                businessCasesTooltip = "<b>" + header + "</b><br>" + String.join("<br>", businessCases);
            }

            String breakLine = "";
            // The separator is added only when both sections exist, so a lone section has no
            // leading or trailing break.
            if (!interactorTooltip.isEmpty() && !businessCasesTooltip.isEmpty()) {
                breakLine = "<br>";
            }

            setToolTipText(
                    Utils.convertToHtmlText(
                            interactorTooltip +
                                    breakLine +
                                    businessCasesTooltip
                    )
            );
        }
    }

}
