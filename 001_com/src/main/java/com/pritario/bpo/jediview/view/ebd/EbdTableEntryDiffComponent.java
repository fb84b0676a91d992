/*
 * Shows an old and a new EBD table side by side as two tables over one shared model. Underneath is
 * a diff line for the selected cell, and above is a toolbar for jumping between changes and
 * searching. The left table takes the right table's column model, selection model and scroll bar
 * models, so selecting, resizing, moving and scrolling act on both at once. Each selection change
 * reads the old and new value of the selected cell and writes an inline character diff into the
 * two-row list at the bottom. Even model rows show the Ja values of a step and odd rows the Nein
 * values.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.AbstractTooltipAction;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

public class EbdTableEntryDiffComponent extends JPanel implements JEdiViewResource {

    /**
     * Kept as a field because getComponentSettings and setComponentSettings save and restore the
     * selection through the left table, whose selection model is shared with the right one.
     */
    private final EbdTableEntries leftEntries;

    public EbdTableEntryDiffComponent(final String leftLabel,
                                      final String rightLabel,
                                      final MergedEbdTable mergedEbdTable) {
        super(new BorderLayout());

        // One model serves both sides; the Site passed to each EbdTableEntries tells it which side
        // of each merged entry it shows.
        final EbdTableEntries.EntriesTableModel entriesTableModel = new EbdTableEntries.EntriesTableModel(mergedEbdTable);

        leftEntries = new EbdTableEntries(entriesTableModel, Site.Old);
        final EbdTableEntries rightEntries = new EbdTableEntries(entriesTableModel, Site.New);

        // Sharing the right table's column and selection models keeps column widths, column order
        // and the selected cell the same in both tables, which is why every later read of the
        // selection uses only the left table.
        leftEntries.getTable().setColumnModel(rightEntries.getTable().getColumnModel());
        leftEntries.getTable().setSelectionModel(rightEntries.getTable().getSelectionModel());

        // One standalone vertical bar replaces the panes' own bars, which are switched off below;
        // it and both panes share one range model, so moving it scrolls both tables together.
        final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        scrollBar.setModel(rightEntries.getVerticalScrollBarModel());

        leftEntries.setVerticalScrollBarModel(rightEntries.getVerticalScrollBarModel());
        leftEntries.setHorizontalScrollBarModel(rightEntries.getHorizontalScrollBarModel());

        leftEntries.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        rightEntries.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // The title is the label, followed by " / " and the description when that side's table
        // exists; with no old table the left title is just the label.
        final JLabel leftTitel = new JLabel(leftLabel + wrapNull(Utils.nullSafe(mergedEbdTable, MergedEbdTable::getOldTable), ebdTable -> " / " + ebdTable.getDescription(), ""));
        final JLabel rightTitle = new JLabel(rightLabel + wrapNull(Utils.nullSafe(mergedEbdTable, MergedEbdTable::getNewTable), ebdTable -> " / " + ebdTable.getDescription(), ""));

        // Each call builds a new compound border: a 2-pixel outer gap, an etched line and 2 pixels
        // of inner padding, so each title gets its own border object.
        final Supplier<Border> borderFactory =
                () -> BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                                                         BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                                                            BorderFactory.createEmptyBorder(2, 2, 2, 2))
                );

        leftTitel.setBorder(borderFactory.get());
        rightTitle.setBorder(borderFactory.get());

        final JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftTitel, BorderLayout.NORTH);
        leftPanel.add(leftEntries, BorderLayout.CENTER);

        final JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(rightTitle, BorderLayout.NORTH);
        rightPanel.add(rightEntries, BorderLayout.CENTER);

        // GridLayout(1, 2) gives both sides equal width.
        final JPanel dataPanels = new JPanel(new GridLayout(1, 2));
        dataPanels.add(leftPanel);
        dataPanels.add(rightPanel);

        final JPanel entryTablePanesl = new JPanel(new BorderLayout());
        // The model's column count bounds both the change iterator and the search in the toolbar.
        entryTablePanesl.add(createToolbar(mergedEbdTable, entriesTableModel.getColumnCount(), leftEntries, rightEntries), BorderLayout.NORTH);
        entryTablePanesl.add(dataPanels, BorderLayout.CENTER);
        entryTablePanesl.add(scrollBar, BorderLayout.EAST);

        // Index 0 holds the old line and index 1 the new line; both start as a single blank until
        // the first selection overwrites them.
        final DefaultListModel<String> changesModel = new DefaultListModel<>();
        changesModel.addElement(" ");
        changesModel.addElement(" ");

        final JList<String> changes = new JList<>(changesModel);
        changes.setVisibleRowCount(2);
        // the diff list is display only, so selection changes are ignored
        changes.setSelectionModel(new DefaultListSelectionModel() {

            @Override
            public void setSelectionInterval(final int index0, final int index1) {
            }

            @Override
            public void setLeadSelectionIndex(final int leadIndex) {
            }

            @Override
            public void setAnchorSelectionIndex(final int anchorIndex) {
            }

            @Override
            public void setLeadAnchorNotificationEnabled(final boolean b) {
            }

        });
        changes.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        final JScrollPane entryValuesScrollPane = new JScrollPane(changes);

        // The horizontal bar is always shown, so long diff lines can be scrolled and the list
        // keeps one height whether or not a line overflows.
        entryValuesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        entryValuesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        add(entryTablePanesl, BorderLayout.CENTER);
        add(entryValuesScrollPane, BorderLayout.SOUTH);

        // Runs on row and on column selection changes, since either can move the selected cell.
        // View indices are turned into model indices, so the Ja/Nein parity and the field choice
        // follow the model even with sorting or moved columns. With no selected row or column it
        // returns early and the last diff stays shown.
        final ListSelectionListener selectionListener = e -> {
            final int row = leftEntries.getTable().convertRowIndexToModel(leftEntries.getTable().getSelectedRow());
            if (row < 0) {
                return;
            }

            final int column = leftEntries.getTable().convertColumnIndexToModel(leftEntries.getTable().getSelectedColumn());
            if (column < 0) {
                return;
            }

            // The cell value is the merged entry of that row; the model column decides which step
            // field is compared.
            final MergedEbdTableEntry entry = (MergedEbdTableEntry) leftEntries.getTable().getModel().getValueAt(row, column);

            // Even model rows compare the Ja field and odd rows the Nein field; a missing value
            // compares as an empty string.
            final String leftValue = new ViewEbdStepValueAccessor((ViewEbdStep) entry.getOldTableEntry()).get(column, row % 2 == 0);
            final String leftText = leftValue == null ? "" : leftValue;
            final String rightValue = new ViewEbdStepValueAccessor((ViewEbdStep) entry.getNewTableEntry()).get(column, row % 2 == 0);
            final String rightText = rightValue == null ? "" : rightValue;

            // Character-level inline diff: the old line marks changed text yellow and deleted text
            // red, and the new line marks changed text yellow and inserted text green. Each tag
            // function returns the opening font tag when its flag is true and the closing tag
            // otherwise; the list renders these tags because of the html wrapper added below.
            final DiffRowGenerator diffGenerator = DiffRowGenerator.create()
                                                                   .showInlineDiffs(true)
                                                                   .inlineDiffByWord(false)
                                                                   .decompressDeltas(false)
                                                                   .oldTag((tag, inline) -> inline ? "<font bgcolor=" + (tag == DiffRow.Tag.CHANGE ? "#FFFFA0" : "#FFA0A0") + ">" : "</font>")
                                                                   .newTag((tag, inline) -> inline ? "<font bgcolor=" + (tag == DiffRow.Tag.CHANGE ? "#FFFFA0" : "#A0FFA0") + ">" : "</font>")
                                                                   .build();
            // Each side is passed as one line, so the first diff row holds the whole comparison.
            final List<DiffRow> diffRows = diffGenerator.generateDiffRows(Collections.singletonList(leftText), Collections.singletonList(rightText));
            final DiffRow diffRow = diffRows.get(0);
            changesModel.setElementAt("<html>" + diffRow.getOldLine() + "</html>", 0);
            changesModel.setElementAt("<html>" + diffRow.getNewLine() + "</html>", 1);
        };
        leftEntries.getTable().getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
        leftEntries.getTable().getSelectionModel().addListSelectionListener(selectionListener);

        // both tables scroll through the shared vertical scroll bar
        final MouseWheelListener mouseWheelListener = e -> {

            // Moves the shared bar 19 pixels per wheel unit in the wheel's direction; for example,
            // one notch down with a scroll amount of 3 gives 1 * 3 * 19 = 57. The bar's model
            // clamps the new value to its range.
            final int amount = e.getWheelRotation() * e.getScrollAmount() * 19;

            scrollBar.setValue(scrollBar.getValue() + amount);

        };

        // Both tables need the listener, since the panes' own vertical bars are switched off.
        leftEntries.getTable().addMouseWheelListener(mouseWheelListener);
        rightEntries.getTable().addMouseWheelListener(mouseWheelListener);

        leftEntries.getTable().setColumnModel(rightEntries.getTable().getColumnModel());

    }

    /**
     * Returns onNullValue for a null object and otherwise the evaluator's result, so the evaluator
     * never receives null.
     */
    private static <O, D> D wrapNull(final O object, Function<O, D> dataEvaluator, final D onNullValue) {

        if (object == null) {
            return onNullValue;
        }

        return dataEvaluator.apply(object);
    }

    /**
     * Builds first, previous, next and last buttons that move the selection between changed cells,
     * plus a search field; all of them are disabled when there is no merged table.
     */
    private JComponent createToolbar(final MergedEbdTable mergedEbdTable,
                                     final int columnCount,
                                     final EbdTableEntries leftEntries,
                                     final EbdTableEntries rightEntries) {

        final JEdiToolBar tb = new JEdiToolBar();

        tb.add(new AbstractTooltipAction(getString("  |<<  "), getString("ebdcomponent.navigate.details.first")) {

            @Override
            public void actionPerformed(final ActionEvent ae) {
                // Each action builds a fresh iterator over the merged entries, so no position is
                // kept between clicks and the current selection serves as the position.
                final EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                changesIterator.toStart();
                if (changesIterator.hasNext()) {
                    leftEntries.select(changesIterator.next());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  <<  "), getString("ebdcomponent.navigate.details.previous")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                // With no selection, previous starts from the end and so lands on the last change;
                // otherwise it steps back from the selected cell.
                final EntriesTableSelection selection = leftEntries.getSelection();
                if (selection == null) {
                    changesIterator.toEnd();
                } else {
                    changesIterator.set(selection);
                }
                if (changesIterator.hasPrevious()) {
                    leftEntries.select(changesIterator.previous());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  >>  "), getString("ebdcomponent.navigate.details.next")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                // With no selection, next starts from the beginning and so lands on the first
                // change; otherwise it steps forward from the selected cell.
                final EntriesTableSelection selection = leftEntries.getSelection();
                if (selection == null) {
                    changesIterator.toStart();
                } else {
                    changesIterator.set(selection);
                }
                if (changesIterator.hasNext()) {
                    leftEntries.select(changesIterator.next());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  >>|  "), getString("ebdcomponent.navigate.details.last")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                changesIterator.toEnd();
                if (changesIterator.hasPrevious()) {
                    leftEntries.select(changesIterator.previous());
                }
            }
        });

        tb.addSeparator();

        // Walks the cells row by row, starting after the selected cell and wrapping from the last
        // row to row 0. It selects the first cell whose shown text matches in either table and
        // returns true, or returns false after a full cycle without a hit.
        tb.add(new SearchComponent(150, getString("ebdcomponent.suche"), sc -> {

            final String text = sc.getText();

            final JTable leftTable = leftEntries.getTable();
            final int rowCount = leftTable.getRowCount();
            if (rowCount == 0) {
                return false;
            }
            // With no selection the search starts at row 0 and that row's first searchable column,
            // because the selected column is -1.
            final int startRow = Math.max(0, leftTable.getSelectedRow());
            final int startColumn = Math.max(getFirstColumn(startRow), leftTable.getSelectedColumn());
            int row = startRow;
            int column = startColumn;

            do {

                // The column advances before the test, so the start cell itself is checked last,
                // after a full wrap; for example, with 6 columns a start at row 1, column 5 moves
                // on to row 2, column 0.
                column++;

                if (column >= columnCount) {

                    row++;

                    if (row >= rowCount) {
                        row = 0;
                    }

                    // Odd rows start at column 2, because columns 0 and 1 give the same number and
                    // step text for Ja and Nein rows; each step's number and text are therefore
                    // searched only once, on its even row.
                    column = getFirstColumn(row);

                }

                // Both tables use the same cell coordinates, so a hit in either one selects that
                // cell in both.
                if (matches(leftTable, row, column, text) || matches(rightEntries.getTable(), row, column, text)) {
                    leftTable.changeSelection(row, column, false, false);
                    return true;
                }

            } while (row != startRow || column != startColumn);

            return false;

        }));

        // Every action reads mergedEbdTable, so without it the buttons and the search field are
        // disabled; separators and other children keep their state.
        final boolean enable = mergedEbdTable != null;

        Arrays.stream(tb.getComponents())
              .filter(component -> component instanceof JButton || component instanceof SearchComponent)
              .forEach(component -> component.setEnabled(enable));

        return tb;

    }

    /**
     * Matches against the text the cell renderer shows, not the raw model value: the cell is
     * rendered unselected and unfocused, and its text is read through ViewUtil.getText.
     */
    private static boolean matches(final JTable table,
                                   final int row,
                                   final int column,
                                   final String text) {

        final Component rendererComponent = table.getCellRenderer(row, column)
                                                 .getTableCellRendererComponent(table,
                                                                                table.getValueAt(row, column),
                                                                                false,
                                                                                false,
                                                                                row,
                                                                                column);

        return Utils.contains(ViewUtil.getText(rendererComponent), text);
    }

    /**
     * Even rows start at column 0 and odd rows at column 2; for example, row 3 gives 2.
     */
    private int getFirstColumn(final int row) {
        return isJaRow(row) ? 0 : 2;
    }

    private boolean isJaRow(final int row) {
        return row % 2 == 0;
    }

    /**
     * Stores model indices, so the saved cell survives sorting or moved columns;
     * setComponentSettings converts them back to view indices and ignores null.
     */
    protected ComponentSettings getComponentSettings() {
        return new ComponentSettings(leftEntries.getTable().convertRowIndexToModel(leftEntries.getTable().getSelectedRow()),
                                     leftEntries.getTable().convertColumnIndexToModel(leftEntries.getTable().getSelectedColumn()));
    }

    protected void setComponentSettings(final ComponentSettings componentSettings) {
        if (componentSettings != null) {
            leftEntries.getTable().changeSelection(leftEntries.getTable().convertRowIndexToView(componentSettings.selectedRow),
                                                   leftEntries.getTable().convertColumnIndexToView(componentSettings.selectedColumn),
                                                   false,
                                                   false);
        }
    }

    /**
     * Holds a selected cell as a model row and a model column.
     */
    public static class ComponentSettings {

        private final int selectedRow;

        private final int selectedColumn;

        public ComponentSettings(final int selectedRow,
                                 final int selectedColumn) {
            this.selectedRow = selectedRow;
            this.selectedColumn = selectedColumn;
        }

    }

}
