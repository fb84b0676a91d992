/*
 * Puts two IdentifierDetails tables side by side, the old site on the left and the new site on the
 * right. They stay in lockstep because the left table adopts the right table's selection,
 * scroll-bar and column models, and one scroll bar at the east edge drives both. Below them, a
 * ConstraintDiff in a vertical split pane shows the conditions of the selected rows for each side.
 * It is rebuilt whenever the shared selection or the package-resolution checkbox changes. A
 * toolbar steps through changed entries and searches cell text, and ComponentSettings captures and
 * restores the divider, the checkbox and the scroll state.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ConstraintDiff;
import com.pritario.bpo.jedilib.view.JEdiTable;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.AbstractTooltipAction;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex.AhbEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.Border;

class IdentifierDetailsDiffComponent extends JPanel implements JEdiViewResource {
    private final JLabel leftLabel;
    private final JLabel rightLabel;
    private final IdentifierDetails left;
    private final IdentifierDetails right;
    private final JSplitPane splitPane;
    private final JCheckBox resolvePackages;
    /**
     * Keeps the width the ConstraintDiff asks for but fixes its preferred height at 100, so the
     * lower part of the split pane starts small.
     */
    private final ConstraintDiff constraintDiff =
            new ConstraintDiff(false) {
                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(super.getPreferredSize().width, 100);
                }
            };

    public IdentifierDetailsDiffComponent(CheckIdentifierDescriptionProvider checkIdDescProvider,
                                          AhbDiffIndex ahbDiffIndex, CheckIdentifier identifier) {
        super(new BorderLayout());

        // Both panels ask the index for the merged entries of the same identifier. The shared
        // selection set up below treats row i as the same entry on both sides.
        left = new IdentifierDetails(ahbDiffIndex, identifier, Site.Old);
        right = new IdentifierDetails(ahbDiffIndex, identifier, Site.New);

        // The panes' own vertical bars are hidden below. This bar is bound to the right pane's
        // vertical model, which the left pane also adopts, so it scrolls both tables.
        JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        sb.setModel(right.getVerticalScrollBarModel());

        // From here on both tables share one selection model. The listener added to left further
        // down therefore fires for a selection in either table, and getSelectedEntries returns the
        // same rows on both sides.
        left.setSelectionModel(right.getSelectionModel());

        left.setVerticalScrollBarModel(right.getVerticalScrollBarModel());
        left.setHorizontalScrollBarModel(right.getHorizontalScrollBarModel());
        left.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        right.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // Builds a new border on each call: a 2-pixel empty margin, an etched line, then 2 pixels
        // of inner padding.
        LocalMethods.Zero<Border> borderFactory =
                () ->
                        BorderFactory
                                .createCompoundBorder(
                                        BorderFactory.createEmptyBorder(2, 2, 2, 2),
                                        BorderFactory.createCompoundBorder(
                                                BorderFactory.createEtchedBorder(),
                                                BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        // Each side's description uses that side's message BDEW version, so the same identifier
        // can read differently on the left and the right. Without an identifier both labels show
        // "-".
        String checkIdLabelL = identifier != null ? checkIdDescProvider.getDescription(identifier.getIdentifier(), ahbDiffIndex.getDiffTreeIndex().getLeft().getBdewVersion()) : "-";
        String checkIdLabelR = identifier != null ? checkIdDescProvider.getDescription(identifier.getIdentifier(), ahbDiffIndex.getDiffTreeIndex().getRight().getBdewVersion()) : "-";
        leftLabel = new JLabel(ahbDiffIndex.getLeftLabel() + " / " + checkIdLabelL);
        rightLabel = new JLabel(ahbDiffIndex.getRightLabel() + " / " + checkIdLabelR);
        leftLabel.setBorder(borderFactory.exec());
        rightLabel.setBorder(borderFactory.exec());

        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftLabel, BorderLayout.NORTH);
        leftPanel.add(left, BorderLayout.CENTER);
        rightPanel.add(rightLabel, BorderLayout.NORTH);
        rightPanel.add(right, BorderLayout.CENTER);

        JPanel main = new JPanel(new BorderLayout(0, 0));
        JPanel center = new JPanel(new GridLayout(1, 2));
        center.add(leftPanel);
        center.add(rightPanel);
        main.add(center, BorderLayout.CENTER);
        main.add(sb, BorderLayout.EAST);


        // Registered on the shared model, so a selection change in either table refreshes the
        // constraint view.
        left.getSelectionModel().addListSelectionListener(
                e -> {
                    updateConstraints();
                });

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, main, constraintDiff);
        // Weight 1.0 gives every extra pixel of height to the tables, not to the constraint view.
        splitPane.setResizeWeight(1.0);

        resolvePackages = new JCheckBox(getString("ahbcomponent.resolvepackages"), false);
        // Fires only when the state really changes, whether the user toggles the box or
        // setComponentSettings does.
        resolvePackages.addItemListener(e -> setResolvePackages(e.getStateChange() == ItemEvent.SELECTED));


        add(createToolbar(ahbDiffIndex, identifier, left), BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        splitPane.setDividerLocation(300);

        MouseWheelListener mouseWheelListener = e -> {
            // The wheel over either table moves the shared east bar by rotation × scroll amount ×
            // 19. Example: one notch down with scroll amount 3 adds 57, and one notch up subtracts
            // 57.
            int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            // Sync scrollbars...
            sb.setValue(sb.getValue() + amount);
        };

        left.getTable().addMouseWheelListener(mouseWheelListener);
        right.getTable().addMouseWheelListener(mouseWheelListener);

        // Columns should be in sync
        left.getTable().setColumnModel(right.getTable().getColumnModel());
    }

    /**
     * The left set holds the condition lines of each selected entry's left side, and the right set
     * those of each entry's right side; entries lacking that side are skipped. Each joined text is
     * parsed into a sorted set of ConstraintDescription. The diff lambda pairs each description in
     * x with the first one in y that has the same id, or with null. Its flag z says whether x is
     * the left side, so every Row is built as (left, right). Running it both ways also adds
     * descriptions found on one side only, while matched pairs are added in both passes.
     */
    private void updateConstraints() {
        SortedSet<ConstraintDiff.ConstraintDescription>
                l = ConstraintDiff.ConstraintDescription.fromString(
                left.getSelectedEntries().stream()
                        .map(AhbEntry::getLeft).filter(Objects::nonNull)
                        .flatMap(x -> getConditions(x).stream())
                        .collect(Collectors.joining("\n")));
        SortedSet<ConstraintDiff.ConstraintDescription>
                r = ConstraintDiff.ConstraintDescription.fromString(
                right.getSelectedEntries().stream()
                        .map(AhbEntry::getRight).filter(Objects::nonNull)
                        .flatMap(x -> getConditions(x).stream())
                        .collect(Collectors.joining("\n")));
        SortedSet<ConstraintDiff.Row> cons = new TreeSet<>();
        LocalMethods.Three<Object,
                SortedSet<ConstraintDiff.ConstraintDescription>,
                SortedSet<ConstraintDiff.ConstraintDescription>,
                Boolean>
                diff =
                (x, y, z) -> {
                    for (ConstraintDiff.ConstraintDescription cdX : x) {
                        ConstraintDiff.ConstraintDescription
                                cdY = y.stream()
                                .filter(c -> c.getId() == cdX.getId())
                                .findFirst().orElse(null);
                        cons.add(new ConstraintDiff.Row(z ? cdX : cdY, z ? cdY : cdX));
                    }
                    return null;
                };
        diff.exec(l, r, true);
        diff.exec(r, l, false);

        constraintDiff.setConstraints(cons);
    }

    /**
     * Uses the package-free condition list while the checkbox is on.
     */
    private List<String> getConditions(AhbEntry ahbEntry) {
        return resolvePackages.isSelected() ? ahbEntry.getNoPackageConditions() : ahbEntry.getConditions();
    }

    protected String getLeftTitle() {
        return leftLabel.getText();
    }

    protected String getRightTitle() {
        return rightLabel.getText();
    }

    /**
     * Both returned tables share one column model, so column order and widths match.
     */
    protected JTable getLeftDetailsTable() {
        return left.getTable();
    }

    protected JTable getRightDetailsTable() {
        return right.getTable();
    }

    /**
     * Both panels call the same static renderer setter. The constraints are rebuilt because
     * getConditions reads the checkbox.
     */
    private void setResolvePackages(boolean resolvePackages) {
        left.setResolvePackages(resolvePackages);
        right.setResolvePackages(resolvePackages);
        updateConstraints();
    }

    /**
     * Navigation and search act on the details panel passed in, here the left one; the shared
     * selection model makes the right table follow.
     */
    private Component createToolbar(
            AhbDiffIndex ahbDiffIndex,
            CheckIdentifier identifier,
            IdentifierDetails details) {
        JEdiToolBar tb = new JEdiToolBar();
        // Applies the initial checkbox state and computes the constraint view once.
        setResolvePackages(resolvePackages.isSelected());
        tb.add(resolvePackages);
        tb.addSeparator();

        // select uses a position in this list directly as the table row index.
        List<AhbEntry> entries = ahbDiffIndex.getMergedEntries(identifier);

        // A merged entry counts as changed when any IdentifierCol value differs between its left
        // and right sides. Any other entry counts as changed when it is deleted or new. Deleted
        // means it has only a left side, the whole identifier is deleted, or it comes from the
        // left message and the right message has no such MIG item; new is the mirror of these
        // cases.
        LocalMethods.One<Boolean, AhbEntry>
                changed =
                ahbEntry -> {
                    if (ahbEntry.isMerged()) {
                        return de.miroria.tools.Objects.asList(DiffDetailsRenderer.IdentifierCol.values()).stream()
                                .anyMatch(c -> {
                                    Object valueLeft = c.getValue(ahbEntry.getLeft());
                                    Object valueRight = c.getValue(ahbEntry.getRight());
                                    return !de.miroria.tools.Objects.equal(valueLeft, valueRight);
                                });
                    } else {
                        Message left = ahbDiffIndex.getDiffTreeIndex().getLeft();
                        Message right = ahbDiffIndex.getDiffTreeIndex().getRight();

                        boolean isDel =
                                (ahbEntry.getLeft() != null && ahbEntry.getRight() == null)
                                        || ahbDiffIndex.isDeleted(identifier)
                                        || (left.equals(ahbEntry.getMessage()) && right.find(ahbEntry.getMigItem()) == null);
                        boolean isNew =
                                (ahbEntry.getLeft() == null && ahbEntry.getRight() != null)
                                        || ahbDiffIndex.isNew(identifier)
                                        || (right.equals(ahbEntry.getMessage()) && left.find(ahbEntry.getMigItem()) == null);

                        return isDel || isNew;
                    }
                };

        // Does nothing for null or an entry not in the list. Otherwise it selects that single row
        // and centres it in the view.
        LocalMethods.One<Boolean, AhbEntry>
                select =
                ahbEntry -> {
                    if (ahbEntry != null) {
                        int i = entries.indexOf(ahbEntry);
                        if (i > -1) {
                            details.getTable().setRowSelectionInterval(i, i);
                            details
                                    .getTable()
                                    .scrollRectToCenter(details.getTable().getCellRect(i, 0, true));
                        }
                    }
                    return null;
                };
        AbstractTooltipAction first =
                new AbstractTooltipAction(
                        getString("  |<<  "), getString("ahbcomponent.navigate.details.first")) {
                    public void actionPerformed(final java.awt.event.ActionEvent ae) {
                        // findFirst on a parallel stream still returns the first match in list
                        // order.
                        AhbEntry ahbEntry = entries.parallelStream().filter(changed::exec).findFirst().orElse(null);
                        select.exec(ahbEntry);
                    }
                };
        AbstractTooltipAction last =
                new AbstractTooltipAction(
                        getString("  >>|  "), getString("ahbcomponent.navigate.details.last")) {
                    public void actionPerformed(final java.awt.event.ActionEvent e) {
                        List<AhbEntry>
                                list = entries.parallelStream().filter(changed::exec).collect(Collectors.toList());
                        AhbEntry
                                ahbEntry =
                                list.isEmpty() ? null : list.get(list.size() - 1);
                        select.exec(ahbEntry);
                    }
                };

        tb.add(first);
        tb.add(
                new AbstractTooltipAction(
                        getString("  <<  "), getString("ahbcomponent.navigate.details.previous")) {
                    public void actionPerformed(final java.awt.event.ActionEvent e) {
                        // With no selection this jumps to the last changed entry, and with an
                        // index past the end to the first. Otherwise it picks the last changed
                        // entry before the lowest selected row. Example: a selection starting at 5
                        // with changed entries at 2 and 7 selects row 2; if nothing changed lies
                        // before 5, the selection stays.
                        int minSelectionIndex = details.getSelectionModel().getMinSelectionIndex();
                        if (minSelectionIndex < 0) {
                            last.actionPerformed(e);
                        } else if (minSelectionIndex > entries.size() - 1) {
                            first.actionPerformed(e);
                        } else {
                            List<AhbEntry>
                                    list =
                                    entries
                                            .subList(0, minSelectionIndex)
                                            .parallelStream()
                                            .filter(changed::exec)
                                            .collect(Collectors.toList());
                            AhbEntry
                                    ahbEntry =
                                    list.isEmpty() ? null : list.get(list.size() - 1);
                            select.exec(ahbEntry);
                        }
                    }
                });
        tb.add(
                new AbstractTooltipAction(
                        getString("  >>  "), getString("ahbcomponent.navigate.details.next")) {
                    public void actionPerformed(final java.awt.event.ActionEvent e) {
                        // Mirrors the previous action from the highest selected row. Example: a
                        // selection from 3 to 6 with changed entries at 5 and 9 selects row 9.
                        int maxSelectionIndex = details.getSelectionModel().getMaxSelectionIndex();
                        if (maxSelectionIndex < 0) {
                            first.actionPerformed(e);
                        } else if (maxSelectionIndex > entries.size() - 1) {
                            last.actionPerformed(e);
                        } else {
                            AhbEntry
                                    ahbEntry =
                                    entries
                                            .subList(maxSelectionIndex + 1, entries.size())
                                            .parallelStream()
                                            .filter(changed::exec)
                                            .findFirst()
                                            .orElse(null);
                            select.exec(ahbEntry);
                        }
                    }
                });
        tb.add(last);
        tb.addSeparator();
        tb.add(
                new SearchComponent(
                        150,
                        getString("ahbcomponent.suche"),
                        sc -> search(ahbDiffIndex, identifier, details, sc.getText())));
        return tb;
    }

    /**
     * Matches the pattern against each cell's rendered text, so it finds what the user sees. It
     * scans both tables from the row after the current entry and selects and centres the first
     * hit. A second pass starts at row 0, which makes the search wrap around. With no selection,
     * getSelectedEntry returns entry 0, so the first pass starts at row 1 and row 0 is reached
     * only in the wrap pass.
     */
    private boolean search(
            AhbDiffIndex ahbDiffIndex, CheckIdentifier identifier, IdentifierDetails details, String pattern) {
        List<AhbEntry> all = ahbDiffIndex.getMergedEntries(identifier);
        if (all.size() < 1) {
            return false;
        }

        AhbEntry object = details.getSelectedEntry();

        for (int i = 0; i < 2; i++) {
            // indexOf returns -1 for an entry not in the list, which turns the start into 0.
            int start = object == null ? 0 : all.indexOf(object) + 1;
            for (JEdiTable tab : de.miroria.tools.Objects.asSet(new JEdiTable[]{left.getTable(), right.getTable()})) {
                for (int row = start; row < all.size(); row++) {
                    for (int col = 0; col < tab.getColumnCount(); col++) {
                        Component c =
                                tab.getCellRenderer(row, col)
                                        .getTableCellRendererComponent(
                                                tab, tab.getValueAt(row, col), false, false, row, col);
                        // A null pattern is searched as the empty string.
                        if (Utils.contains(ViewUtil.getText(c), Tools.nvl(pattern, ""))) {
                            tab.setRowSelectionInterval(row, row);
                            tab.scrollRectToCenter(tab.getCellRect(row, col, true));
                            return true;
                        }
                    }
                }
            }
            object = null;
        }
        return false;
    }

    /**
     * These three methods use the left selection model, which the right table shares.
     */
    public int getLeadSelectionIndex() {
        return left.getSelectionModel().getLeadSelectionIndex();
    }

    public void setLeadSelectionIndex(int index) {
        left.getSelectionModel().setLeadSelectionIndex(index);
    }

    public void clearSelection() {
        left.getSelectionModel().clearSelection();
    }

    /**
     * scrollPosition is null when the left table has no visible area.
     */
    protected ComponentSettings getComponentSettings() {
        return new ComponentSettings(
                splitPane.getDividerLocation(), resolvePackages.isSelected(), left.getScrollPosition());
    }

    /**
     * Restores the divider and the checkbox, then tries to bring the remembered entry back to the
     * same place on screen. The model data is scanned for the entry with the stored MIG path; if
     * no entry matches, the method returns without scrolling or selecting. The scroll step is
     * skipped when the table fills the viewport height.
     */
    @SuppressWarnings("unchecked")
    protected void setComponentSettings(ComponentSettings componentSettings) {
        splitPane.setDividerLocation(componentSettings.dividerLocation);
        // A change of state fires the item listener, which re-renders both tables and the
        // constraints. Setting the same state fires nothing.
        resolvePackages.setSelected(componentSettings.resolvePackages);
        JEdiTable table = left.getTable();
        if (componentSettings.scrollPosition != null && componentSettings.scrollPosition.entryPath != null && !table.getFillsViewportHeight()) {
            SimpleTableModel<AhbEntry> tableModel = (SimpleTableModel<AhbEntry>) table.getModel();
            ListIterator<AhbEntry> iterator = tableModel.getData().listIterator();
            int index;
            AhbEntry entry;
            do {
                if(!iterator.hasNext()) return;
                index = iterator.nextIndex();
                entry = iterator.next();
            } while (!componentSettings.scrollPosition.entryPath.equals(entry.getMigItem().getMigPath()));
            // The scan yields a model index, which is converted to the current view row.
            int row = table.convertRowIndexToView(index);
            Rectangle rectangle = componentSettings.scrollPosition.visibleRect;
            // Shifts the saved rectangle by the number of rows the entry has moved, so the entry
            // keeps its screen offset. Example: saved at row 40 and now at row 43 with row height
            // 16, the rectangle moves down by 48. translate changes the Rectangle held in the
            // settings object itself.
            int deltaY = (row - componentSettings.scrollPosition.row) * table.getRowHeight();
            rectangle.translate(0, deltaY);
            // Exceptions from scrolling are swallowed, so the selection restore below still runs.
            try {
                table.scrollRectToVisible(rectangle);
            } catch (Exception ignored) { }
            // Reselects as many rows as were selected, starting at the entry's row and clamped to
            // the last row. Example: row 43, count 3 and 45 rows select rows 43 to 44.
            if (componentSettings.scrollPosition.selectedRowCount > 0) {
                table.setRowSelectionInterval(row, Math.min(row + componentSettings.scrollPosition.selectedRowCount - 1, table.getRowCount() - 1));
            }
        }
    }

    /** Divider location, package resolution and scroll position of the component. */
    public static class ComponentSettings {
        private final int dividerLocation;
        private final boolean resolvePackages;
        private final IdentifierDetails.ScrollPosition scrollPosition;

        public ComponentSettings(
                int dividerLocation, boolean resolvePackages, IdentifierDetails.ScrollPosition scrollPosition) {
            this.dividerLocation = dividerLocation;
            this.resolvePackages = resolvePackages;
            this.scrollPosition = scrollPosition;
        }
    }

}
