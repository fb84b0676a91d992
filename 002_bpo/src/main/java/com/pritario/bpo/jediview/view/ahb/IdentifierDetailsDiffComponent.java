/*
 * Shows one check identifier's entries as two aligned tables, old site on the left and new site on
 * the right, with a constraint comparison pane underneath. The two tables share one selection
 * model, one set of scroll models and one column model, so a row index means the same entry on
 * both sides. Any change to the shared selection rebuilds the rule text and the constraint rows
 * from the selected entries. A toolbar toggles package resolution, steps between changed entries,
 * searches the rendered cells and shows a status hint. The divider position, the toggle and the
 * left scroll position can be saved as a ComponentSettings and restored later.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ConstraintDiff;
import com.pritario.bpo.jedilib.view.ConstraintDiff.ConstraintDescription;
import com.pritario.bpo.jedilib.view.ConstraintDiff.Row;
import com.pritario.bpo.jedilib.view.JEdiTable;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.common.AbstractTooltipAction;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import static com.pritario.bpo.jedilib.tools.Utils.contains;
import static com.pritario.bpo.jedilib.view.ConstraintDiff.ConstraintDescription.fromString;
import static com.pritario.bpo.jedilib.view.ViewUtil.getText;
import static com.pritario.bpo.jeditools.tools.Tools.nvl;

/**
 * Composite panel for one identifier; the unqualified getString lookups for its labels resolve
 * through the JEdiViewResource interface, since JPanel has no such method.
 */
class IdentifierDetailsDiffComponent extends JPanel implements JEdiViewResource {

    /**
     * Details for Site.Old; it takes the selection and scroll models of the right side, which owns
     * them.
     */
    final IdentifierDetails left;
    /**
     * Details for Site.New; its selection, scroll and column models are the ones both tables use.
     */
    final IdentifierDetails right;
    private final JSplitPane splitPane;
    /**
     * Read afresh on every constraint rebuild, so toggling it changes both the table contents and
     * the rule and condition text.
     */
    private final JCheckBox resolvePackages ;

    /**
     * The preferred height is fixed at 120 px, whatever the content, so the split pane cannot size
     * this pane by its content.
     */
    private final ConstraintDiff constraintDiff = new ConstraintDiff(false) {
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(super.getPreferredSize().width, 120);
        }
    };

    public IdentifierDetailsDiffComponent(CheckIdentifierDescriptionProvider checkIdDescProvider, AhbDiffIndex ahbDiffIndex, CheckIdentifier identifier) {
        super(new BorderLayout());

        left = new IdentifierDetails(ahbDiffIndex, identifier, Site.Old);
        right = new IdentifierDetails(ahbDiffIndex, identifier, Site.New);

        // Both tables hide their own vertical bars, so this single bar on the panel's east edge
        // scrolls both of them through the shared model.
        final JScrollBar sb = new JScrollBar(Adjustable.VERTICAL);
        sb.setModel(right.getVerticalScrollBarModel());

        // Sharing the selection model makes a click in either table select the same row index in
        // the other.
        left.setSelectionModel(right.getSelectionModel());
        left.setVerticalScrollBarModel(right.getVerticalScrollBarModel());
        left.setHorizontalScrollBarModel(right.getHorizontalScrollBarModel());

        left.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        right.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        final LocalMethods.Zero<Border> borderFactory =
            () -> BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                                                     BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        final JLabel leftLabel = new JLabel();
        final JLabel rightLabel = new JLabel();

        if(identifier != null) {
            final String checkidentifier = identifier.getIdentifier();

            final DiffTreeIndex diffTreeIndex = ahbDiffIndex.getDiffTreeIndex();
            // The description is looked up once for each side's version, so the two headers can
            // differ when the text changed between versions.
            final String checkIdDescriptionL = checkIdDescProvider.getDescription(checkidentifier, diffTreeIndex.getLeft().getBdewVersion());
            if(checkIdDescriptionL != null) {
                // Identifiers beginning with A or C show only the description; others get a
                // prefix, e.g. identifier 12345 with description X reads "12345 - X". When no
                // description is found, the label stays empty.
                if (checkidentifier.matches("[AC].*")) {
                    leftLabel.setText(checkIdDescriptionL);
                } else {
                    leftLabel.setText(checkidentifier + " - " + checkIdDescriptionL);
                }
            }

            final String checkIdDescriptionR = checkIdDescProvider.getDescription(checkidentifier, diffTreeIndex.getRight().getBdewVersion());
            if(checkIdDescriptionR != null) {
                if (checkidentifier.matches("[AC].*")) {
                    rightLabel.setText(checkIdDescriptionR);
                } else {
                    rightLabel.setText(checkidentifier + " - " + checkIdDescriptionR);
                }
            }
        }

        // Each label gets its own border from the factory: a 2 px outer margin around an etched
        // frame with 2 px of inner padding.
        leftLabel.setBorder(borderFactory.exec());
        rightLabel.setBorder(borderFactory.exec());

        final JPanel leftPanel = new JPanel(new BorderLayout());
        final JPanel rightPanel = new JPanel(new BorderLayout());

        leftPanel.add(leftLabel, BorderLayout.NORTH);
        leftPanel.add(left, BorderLayout.CENTER);
        rightPanel.add(rightLabel, BorderLayout.NORTH);
        rightPanel.add(right, BorderLayout.CENTER);

        final JPanel main = new JPanel(new BorderLayout(0,0));
        final JPanel center = new JPanel(new GridLayout(1, 2));
        center.add(leftPanel);
        center.add(rightPanel);
        main.add(center, BorderLayout.CENTER);
        main.add(sb, BorderLayout.EAST);

        // The listener sits on the left model, but that model is the shared one, so selections
        // made in either table trigger it.
        left.getSelectionModel().addListSelectionListener(e -> updateConstraints());

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, main, constraintDiff);
        splitPane.setResizeWeight(0.8);

        // The checkbox must exist before createToolbar runs, because the toolbar setup calls
        // setResolvePackages, which reads it through updateConstraints.
        resolvePackages = new JCheckBox(getString("ahbcomponent.resolvepackages"), false);
        resolvePackages.addItemListener(e -> setResolvePackages(e.getStateChange() == ItemEvent.SELECTED));


        add(createToolbar(ahbDiffIndex, identifier, left), BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        // The divider is placed at 450 px, leaving the table area on top and the constraint pane
        // below.
        splitPane.setDividerLocation(450);
        final MouseWheelListener mouseWheelListener = e -> {
            // Wheel movement becomes pixels on the shared bar: one notch down with a scroll amount
            // of 3 gives 1 × 3 × 19 = 57 px.
            final int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            sb.setValue(sb.getValue() + amount);
        };
        left.getTable().addMouseWheelListener(mouseWheelListener);
        right.getTable().addMouseWheelListener(mouseWheelListener);

        left.getTable().addMouseListener(MouseListener.getAhbAdapter(left));
        right.getTable().addMouseListener(MouseListener.getAhbAdapter(right));

        // both tables share one column model
        left.getTable().setColumnModel(right.getTable().getColumnModel());
    }

    /**
     * Rebuilds the constraint pane from the current selection; both entry lists come from the same
     * shared row indices.
     */
    private void updateConstraints() {
        final List<AhbDiffIndex.AhbEntry> leftEntries = left.getSelectedEntries();
        final List<AhbDiffIndex.AhbEntry> rightEntries = right.getSelectedEntries();

        // Only the first selected entry supplies the rule text: the old expression on the left and
        // the new one on the right. A side that has no entry, or whose entry has no value there,
        // shows an empty string.
        String leftRule = "";
        if (!leftEntries.isEmpty() && leftEntries.get(0).getLeft() != null)
            leftRule = resolvePackages.isSelected() ? leftEntries.get(0).getLeft().getNoPackageExpression() : leftEntries.get(0).getLeft().getExpression();

        String rightRule = "";
        if (!rightEntries.isEmpty() && rightEntries.get(0).getRight() != null)
            rightRule = resolvePackages.isSelected() ? rightEntries.get(0).getRight().getNoPackageExpression() : rightEntries.get(0).getRight().getExpression();

        constraintDiff.setRulePane(leftRule, rightRule);

        // The conditions of all selected entries are joined with newlines and parsed into a sorted
        // set, one set for each side.
        final SortedSet<ConstraintDescription> l = fromString(leftEntries.stream().map(AhbDiffIndex.AhbEntry::getLeft).filter(Objects::nonNull)
                                                                         .flatMap(x -> getConditions(x).stream())
                                                                         .collect(Collectors.joining("\n")));
        final SortedSet<ConstraintDescription> r = fromString(rightEntries.stream().map(AhbDiffIndex.AhbEntry::getRight).filter(Objects::nonNull)
                                                                   .flatMap(x -> getConditions(x).stream())
                                                                   .collect(Collectors.joining("\n")));

        final SortedSet<Row> cons = new TreeSet<>();
        // The lambda pairs each description in x with the description in y that has the same id,
        // or with null. z says whether x is the left side, so the old value always goes in the
        // row's first slot.
        final LocalMethods.Three<Object, Set<ConstraintDescription>, Set<ConstraintDescription>, Boolean> diff = (x, y, z) -> {
            for(final ConstraintDescription cdX : x) {
                final ConstraintDescription cdY = y.stream().filter(c -> c.getId() == cdX.getId())
                                             .findFirst().orElse(null);
                cons.add(new Row(z ? cdX : cdY, z ? cdY : cdX));
            }

            // The lambda's type needs a Boolean result; the value is ignored.
            return null;
        };

        // With left ids {1,2} and right ids {2,3}, the first pass adds (1,null) and (2,2); the
        // second adds (2,2) and (null,3). The TreeSet keeps one of the duplicate pairs only if
        // Row's ordering ranks them as equal.
        diff.exec(l, r, true);
        diff.exec(r, l, false);
        constraintDiff.setConstraints(cons);
    }

    /**
     * Chooses between the plain and the package-free condition lists, following the toolbar
     * toggle.
     */
    private List<String> getConditions(final AhbDiffIndex.AhbEntry ahbEntry) {
        return resolvePackages.isSelected() ? ahbEntry.getNoPackageConditions() : ahbEntry.getConditions();
    }

    /**
     * Pushes the mode into both tables before the rebuild, so the constraint text is computed in
     * the same mode as the rows.
     */
    private void setResolvePackages(final boolean resolvePackages) {
    	left.setResolvePackages(resolvePackages);
        right.setResolvePackages(resolvePackages);

        updateConstraints();
    }

    /**
     * Navigation and search act on details, the left table; because the selection is shared, the
     * right table follows.
     */
    private Component createToolbar(final AhbDiffIndex ahbDiffIndex, final CheckIdentifier identifier, final IdentifierDetails details) {
        final JEdiToolBar tb = new JEdiToolBar();

        // Brings both tables and the constraint pane in line with the checkbox's starting state
        // before any button exists.
        setResolvePackages(resolvePackages.isSelected());
        tb.add(resolvePackages);
        tb.addSeparator();

        // Navigation relies on table row i showing entries.get(i), because select turns the
        // position in this list straight into a row index.
        final List<AhbDiffIndex.AhbEntry> entries = ahbDiffIndex.getMergedEntries(identifier);
        // A merged entry counts as changed when any IdentifierCol value differs between its old
        // and new side. Any other entry counts as changed when it is deleted or new.
        final LocalMethods.One<Boolean, AhbDiffIndex.AhbEntry> changed = ahbEntry -> {
            if(ahbEntry.isMerged())
                return Arrays.stream(DiffDetailsRenderer.IdentifierCol.values())
                             .anyMatch(c -> {
                                 Object valueLeft = c.getValue(ahbEntry.getLeft());
                                 Object valueRight = c.getValue(ahbEntry.getRight());
                                 return !Objects.equals(valueLeft, valueRight);
                             });
            else {
                final Message left = ahbDiffIndex.getDiffTreeIndex().getLeft();
                final Message right = ahbDiffIndex.getDiffTreeIndex().getRight();
                // Deleted means one of three things: only an old side exists, the whole identifier
                // was deleted, or the entry belongs to the old message and its MIG item is absent
                // from the new one.
                boolean isDel = (ahbEntry.getLeft() != null && ahbEntry.getRight() == null) || ahbDiffIndex.isDeleted(identifier) ||
                                (left.equals(ahbEntry.getMessage()) && right.find(ahbEntry.getMigItem()) == null);
                boolean isNew = (ahbEntry.getLeft() == null && ahbEntry.getRight() != null) || ahbDiffIndex.isNew(identifier) ||
                                (right.equals(ahbEntry.getMessage()) && left.find(ahbEntry.getMigItem()) == null);
                return isDel || isNew;
            }
        };
        // Does nothing for a null entry or one missing from the list; returns null only because
        // the type needs a Boolean.
        final LocalMethods.One<Boolean, AhbDiffIndex.AhbEntry> select = (ahbEntry) -> {
            if (ahbEntry != null) {
                final int i = entries.indexOf(ahbEntry);

                if (i > -1) {
                    details.getTable().setRowSelectionInterval(i, i);
                    details.getTable().scrollRectToCenter(details.getTable().getCellRect(i, 0, true));
                }
            }

            return null;
        };

        final AbstractTooltipAction first = new AbstractTooltipAction(getString("  |<<  "), getString("ahbcomponent.navigate.details.first")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // findFirst on a parallel stream still follows encounter order, so this finds the
                // earliest changed entry.
                final AhbDiffIndex.AhbEntry ahbEntry = entries.parallelStream().filter(changed::exec).findFirst().orElse(null);
                select.exec(ahbEntry);
            }
        };

        final AbstractTooltipAction last = new AbstractTooltipAction(getString("  >>|  "), getString("ahbcomponent.navigate.details.last")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Collects every changed entry in order and takes the final one; an empty result
                // leaves the selection alone.
                final List<AhbDiffIndex.AhbEntry> list = entries.parallelStream().filter(changed::exec).collect(Collectors.toList());
                final AhbDiffIndex.AhbEntry ahbEntry = list.isEmpty() ? null : list.get(list.size() - 1);
                select.exec(ahbEntry);
            }
        };

        tb.add(first);
        tb.add(new AbstractTooltipAction(getString("  <<  "), getString("ahbcomponent.navigate.details.previous")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection it jumps to the last change; a selection beyond the list jumps
                // to the first. Otherwise it takes the nearest change above the topmost selected
                // row: with row 5 selected and changes at 2 and 4, it selects 4. If no change lies
                // above, nothing moves and it does not wrap.
                final int minSelectionIndex = details.getSelectionModel().getMinSelectionIndex();

                if (minSelectionIndex < 0) {
                    last.actionPerformed(e);
                } else if (minSelectionIndex > entries.size() - 1) {
                    first.actionPerformed(e);
                } else {
                    final List<AhbDiffIndex.AhbEntry> list = entries.subList(0, minSelectionIndex).parallelStream().filter(changed::exec).collect(Collectors.toList());
                    final AhbDiffIndex.AhbEntry ahbEntry = list.isEmpty() ? null : list.get(list.size() - 1);
                    select.exec(ahbEntry);
                }
            }
        });
        tb.add(new AbstractTooltipAction(getString("  >>  "), getString("ahbcomponent.navigate.details.next")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Searches strictly below the bottom selected row: with rows 3 to 5 selected and
                // changes at 5 and 7, it selects 7. If no change lies below, nothing happens.
                final int maxSelectionIndex = details.getSelectionModel().getMaxSelectionIndex();

                if (maxSelectionIndex < 0) {
                    first.actionPerformed(e);
                } else if (maxSelectionIndex > entries.size() - 1) {
                    last.actionPerformed(e);
                } else {
                    final AhbDiffIndex.AhbEntry ahbEntry = entries.subList(maxSelectionIndex + 1, entries.size()).parallelStream().filter(changed::exec).findFirst().orElse(null);
                    select.exec(ahbEntry);
                }
            }
        });
        tb.add(last);
        tb.addSeparator();

        tb.add(new SearchComponent(150, getString("ahbcomponent.suche"), sc -> search(ahbDiffIndex, identifier, details, sc.getText())));
        tb.addSeparator();

        // Checks the merged identifiers of the whole index, not just this one, so the hint
        // describes the entire comparison.
        final boolean hasModified = ahbDiffIndex.getMergedIdentifiers().stream()
                                                .flatMap(i -> ahbDiffIndex.getMergedEntries(i).stream())
                                                .anyMatch(AhbDiffIndex.AhbEntry::isChanged);
        final JLabel hinweisText = new JLabel("");
        hinweisText.setFont(hinweisText.getFont().deriveFont(13.0f).deriveFont(Font.BOLD));
        hinweisText.setForeground(Color.BLACK);
        // No identifiers shows one message and no changed entry anywhere shows another; otherwise
        // the label stays blank.
        if (ahbDiffIndex.getMergedIdentifiers().isEmpty())
            hinweisText.setText(getString("ahbcomponent.noIdentifier"));
        else if (!hasModified)
            hinweisText.setText(getString("ahbcomponent.noChanges"));
        tb.add(hinweisText);
        return tb;
    }

    /**
     * Returns false at once for an empty list; without a selection the scan starts at row 0.
     * Matching is on rendered cell text, so it finds what the user sees rather than raw values. A
     * null pattern is treated as an empty string.
     */
    private boolean search(AhbDiffIndex ahbDiffIndex, CheckIdentifier identifier, IdentifierDetails details, String pattern) {
        final List<AhbDiffIndex.AhbEntry> all = ahbDiffIndex.getMergedEntries(identifier);

        if (all.isEmpty())
            return false;

        AhbDiffIndex.AhbEntry object = details.getSelectedEntry();

        // Two passes give wrap-around: the first starts just after the selected entry, and the
        // second clears the selection and starts at row 0. For example, a selected entry at index
        // 4 makes the first pass start at row 5.
        for (int i = 0; i < 2; i++) {
            int start = object == null ? 0 : Math.max(0, all.indexOf(object)) + 1;

            // The HashSet searches a table only once if both getters return the same instance; the
            // order in which the two tables are visited is not fixed.
            for (final JEdiTable tab : new HashSet<>(Arrays.asList(left.getTable(), right.getTable()))) {
                // Row bounds come from the entry list, not the table, so the table rows must line
                // up with getMergedEntries.
                for (int row = start; row < all.size(); row++) {
                    for (int col = 0; col < tab.getColumnCount(); col++) {
                        // Renders each cell as unselected and unfocused, so selection highlighting
                        // cannot change the text being matched.
                        final Component c = tab.getCellRenderer(row, col).getTableCellRendererComponent(tab, tab.getValueAt(row, col), false, false, row, col);
                        if (Utils.contains(getText(c), nvl(pattern, ""))) {
                            // Selects and centres the first hit; through the shared selection
                            // model the other table highlights the same row.
                            tab.setRowSelectionInterval(row, row);
                            tab.scrollRectToCenter(tab.getCellRect(row, col, true));
                            return true;
                        }
                    }
                }
            }

            // With object cleared, the next pass starts at row 0.
            object = null;
        }

        // Reached when neither pass finds the pattern in any table.
        return false;
    }

    /**
     * Captures the divider, the toggle and the left table's scroll position; the right table needs
     * no entry of its own because it shares the models.
     */
    protected ComponentSettings getComponentSettings() {
        return new ComponentSettings(splitPane.getDividerLocation(), resolvePackages.isSelected(), left.getScrollPosition());
    }

    /**
     * Restoring the checkbox fires its item listener only if the state actually changes, which
     * then re-applies the package mode and rebuilds the constraints.
     */
    protected void setComponentSettings(final ComponentSettings componentSettings) {
        splitPane.setDividerLocation(componentSettings.dividerLocation);
        resolvePackages.setSelected(componentSettings.resolvePackages);
        if (componentSettings.scrollPosition != null) {
            final JEdiTable table = left.getTable();
            // A positive row index from AhbDiffComponent takes priority. Zero or a negative value
            // falls back to matching the saved MIG path against each model row, and that path
            // search is skipped when the table fills the viewport height.
            int rowIndex = AhbDiffComponent.getNewIdentifierDetailsRowIndex();
            if (rowIndex > 0) {
                scrollListToSelectedEntry(table, componentSettings.scrollPosition, rowIndex);
            } else if (componentSettings.scrollPosition.entryPath != null && !table.getFillsViewportHeight()) {
                // The cast assumes the left table's model is a SimpleTableModel of entries; data
                // indices here are model indices, converted to view rows later.
                final SimpleTableModel<AhbDiffIndex.AhbEntry> tableModel = (SimpleTableModel<AhbDiffIndex.AhbEntry>) table.getModel();
                final ListIterator<AhbDiffIndex.AhbEntry> iterator = tableModel.getData().listIterator();
                while (iterator.hasNext()) {
                    rowIndex = iterator.nextIndex();
                    final AhbDiffIndex.AhbEntry entry = iterator.next();
                    if (componentSettings.scrollPosition.entryPath.equals(entry.getMigItem().getMigPath())) {
                        scrollListToSelectedEntry(table, componentSettings.scrollPosition, rowIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Converts the model row to a view row and shifts the saved visible rectangle by the row
     * difference times the row height. For example, saved row 10, new row 14 and height 20 move it
     * down 80 px, keeping the same on-screen offset. translate changes the rectangle held by the
     * ScrollPosition itself.
     */
    private void scrollListToSelectedEntry(JEdiTable table, IdentifierDetails.ScrollPosition scrollPosition, int rowIndex) {
        int row = table.convertRowIndexToView(rowIndex);
        final Rectangle rectangle = scrollPosition.visibleRect;
        final int deltaY = (row - scrollPosition.row) * table.getRowHeight();
        rectangle.translate(0, deltaY);
        // Exceptions thrown while scrolling are swallowed, so the selection below is still
        // restored.
        try {
            table.scrollRectToVisible(rectangle);
        } catch (Exception e) {
            // scrolling failures are ignored
        }
        // Restores a multi-row selection clipped to the table: row 14 with 3 saved rows selects 14
        // to 16, but never past the last row.
        if (scrollPosition.selectedRowCount > 0) {
            table.setRowSelectionInterval(row, Math.min(row + scrollPosition.selectedRowCount - 1, table.getRowCount() - 1));
        } else {
            table.setRowSelectionInterval(row, row);
        }
    }

    public IdentifierDetails getLeft() {
        return left;
    }

    public IdentifierDetails getRight() {
        return right;
    }

    /**
     * Immutable snapshot passed between getComponentSettings and setComponentSettings; the outer
     * class reads the private fields directly.
     */
    public static class ComponentSettings {
        private final int dividerLocation;
        private final boolean resolvePackages;
        private final IdentifierDetails.ScrollPosition scrollPosition;

        public ComponentSettings(int dividerLocation, boolean resolvePackages, IdentifierDetails.ScrollPosition scrollPosition) {
            super();
            this.dividerLocation = dividerLocation;
            this.resolvePackages = resolvePackages;
            this.scrollPosition = scrollPosition;
        }
    }
}
