/*
 * Builds a side-by-side comparison of the old and new entries of a merged EBD table. The two entry
 * tables share one column model, one selection model and the scroll models, so selecting, resizing
 * or scrolling on one side does the same on the other. Selecting a cell runs its old and new value
 * through a character-level diff and shows the result as two HTML rows at the bottom. A toolbar
 * offers jumps between changed cells, a text search over both sides and an only-changes check box.
 * Toggling that box discards all child components and rebuilds them from a filtered copy, while
 * getComponentSettings and setComponentSettings save and restore the selection and the filter.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.common.AbstractTooltipAction;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

/**
 * {@code EbdTableEntryDiffComponent}
 *
 * Die Klasse EbdTableEntryDiffComponent erzeugt eine Komponente, die die Einträge zweier EbdTables gegenüberstellt.
 *
 */
public class EbdTableEntryDiffComponent extends JPanel implements JEdiViewResource {

    /**
     * Old-side entries view, replaced on every rebuild; getComponentSettings and
     * setComponentSettings read it, so it must point at the table currently shown.
     */
    private EbdTableEntries leftEntries;

    /**
     * Only used to pick the toolbar hint; it is not recomputed when the filter changes.
     */
    private final Boolean hasModifications;

    /**
     * Created once and re-added to each rebuilt toolbar, so its state survives rebuilds and
     * decides the filter.
     */
    private final JCheckBox onlyChangesCheckBox;

    /**
     * The unfiltered table; internalUpdate filters from this field, not from an earlier filtered
     * copy.
     */
    private final MergedEbdTable mergedEbdTable;

    /**
     * Old value of the selected cell, written by the selection listener with null mapped to an
     * empty string.
     */
    private String leftText;

    /**
     * Diese Komponente soll den Unterschied der EBD zeigen.
     */
    public EbdTableEntryDiffComponent(MergedEbdTable mergedEbdTable, Boolean hasModifications) {
        super(new BorderLayout());
        this.hasModifications = hasModifications;
        this.mergedEbdTable = mergedEbdTable;
        // Starts unchecked, so the first build shows all entries; every later state change
        // rebuilds the whole panel.
        onlyChangesCheckBox = new JCheckBox(getString("ebdcomponent.onlyChanges"), false);
        onlyChangesCheckBox.addItemListener(e -> internalUpdate());

        createComponent(mergedEbdTable);
    }

    private void createComponent(MergedEbdTable mergedEbdTable) {
        // Both views read one shared model and differ only by their Site.
        var entriesTableModel = new EbdTableEntries.EntriesTableModel(mergedEbdTable);
        leftEntries = new EbdTableEntries(entriesTableModel, Site.Old);
        var rightEntries = new EbdTableEntries(entriesTableModel, Site.New);

        var leftEntriesTable = leftEntries.getTable();
        // The left table adopts the right table's column and selection models, so column moves,
        // widths and the selected row stay in step on both sides.
        leftEntriesTable.setColumnModel(rightEntries.getTable().getColumnModel());
        leftEntriesTable.setSelectionModel(rightEntries.getTable().getSelectionModel());

        // One external bar drives the shared vertical model; both scroll panes hide their own
        // vertical bars, so only this one is visible.
        var scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        scrollBar.setModel(rightEntries.getVerticalScrollBarModel());

        leftEntries.setVerticalScrollBarModel(rightEntries.getVerticalScrollBarModel());
        leftEntries.setHorizontalScrollBarModel(rightEntries.getHorizontalScrollBarModel());
        leftEntries.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rightEntries.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // Shows name and description of that side's table, or a single space when that side has no
        // table, so the title is not built from null.
        var leftTitel = new JLabel(
                wrapNull(Utils.nullSafe(mergedEbdTable, MergedEbdTable::getOldTable), table -> table.getTableName() + " / " + table.getDescription(), " ")
        );
        var rightTitle = new JLabel(
                wrapNull(Utils.nullSafe(mergedEbdTable, MergedEbdTable::getNewTable), table -> table.getTableName() + " / " + table.getDescription(), " ")
        );

        // Returns a new border per call: a 2-pixel outer margin around an etched line with 2
        // pixels of inner padding.
        Supplier<Border> borderFactory = () -> BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2))
        );
        leftTitel.setBorder(borderFactory.get());
        rightTitle.setBorder(borderFactory.get());

        var leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftTitel, BorderLayout.NORTH);
        leftPanel.add(leftEntries, BorderLayout.CENTER);

        var rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(rightTitle, BorderLayout.NORTH);
        rightPanel.add(rightEntries, BorderLayout.CENTER);

        // One row, two columns, so the old and new halves get equal width.
        var dataPanels = new JPanel(new GridLayout(1, 2));
        dataPanels.add(leftPanel);
        dataPanels.add(rightPanel);

        var entryTablesPanel = new JPanel(new BorderLayout());
        // The model's column count bounds both the change navigation and the search.
        entryTablesPanel.add(createToolbar(mergedEbdTable, entriesTableModel.getColumnCount(), leftEntries, rightEntries), BorderLayout.NORTH);
        entryTablesPanel.add(dataPanels, BorderLayout.CENTER);
        entryTablesPanel.add(scrollBar, BorderLayout.EAST);

        // Row 0 will hold the old value and row 1 the new one; the blank placeholders fill both
        // rows before any cell is selected.
        var changesModel = new DefaultListModel<String>();
        changesModel.addElement(" ");
        changesModel.addElement(" ");

        var changes = new JList<>(changesModel);
        changes.setVisibleRowCount(2);
        // Empty setters make the list ignore mouse and keyboard selection, so the two diff rows
        // are display only.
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
            public void setLeadAnchorNotificationEnabled(final boolean flag) {
            }
        });
        changes.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        var entryValuesScrollPane = new JScrollPane(changes);
        entryValuesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // Exactly two rows are shown, so no vertical bar is needed; long values scroll sideways.
        entryValuesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        add(entryTablesPanel, BorderLayout.CENTER);
        add(entryValuesScrollPane, BorderLayout.SOUTH);

        // Uses model indexes, so sorting or moved columns do not change which value is read.
        ListSelectionListener selectionListener = e -> {
            int row = leftEntriesTable.convertRowIndexToModel(leftEntriesTable.getSelectedRow());
            // A negative row or column means no cell is selected, so the diff rows keep their
            // previous text.
            if (row < 0) {
                return;
            }

            int column = leftEntriesTable.convertColumnIndexToModel(leftEntriesTable.getSelectedColumn());
            if (column < 0) {
                return;
            }

            // Each model cell holds the whole merged entry; the column and whether the model row
            // is even choose which field the accessor returns on each side.
            MergedEbdTableEntry value = (MergedEbdTableEntry) leftEntriesTable.getModel().getValueAt(row, column);
            String leftValue = new ViewEbdTableEntryValueAccessor(value.getOldTableEntry()).get(column, row % 2 == 0);
            leftText = leftValue != null ? leftValue : "";
            String rightValue = new ViewEbdTableEntryValueAccessor(value.getNewTableEntry()).get(column, row % 2 == 0);
            String rightText = rightValue != null ? rightValue : "";

            // Character-level inline diff: on the old line changed runs are yellow and removed
            // ones red, on the new line changed runs are yellow and inserted ones green. The tags
            // are HTML font elements, rendered because each list element is wrapped in html below.
            DiffRowGenerator diffGenerator = DiffRowGenerator.create()
                    .showInlineDiffs(true)
                    .inlineDiffByWord(false)
                    .decompressDeltas(false)
                    .oldTag((tag, isStart) ->
                            isStart
                                    ? "<font bgcolor=" + ((tag == DiffRow.Tag.CHANGE) ? "#FFFFA0" : "#FFA0A0") + ">"
                                    : "</font>"
                    )
                    .newTag((tag, isStart) ->
                            isStart
                                    ? "<font bgcolor=" + ((tag == DiffRow.Tag.CHANGE) ? "#FFFFA0" : "#A0FFA0") + ">"
                                    : "</font>"
                    )
                    .build();

            // Each side is passed as a one-line list, so index 0 holds the row for the selected
            // value; for example, old "abc" against new "abd" marks only the last character.
            List<DiffRow> diffRows = diffGenerator.generateDiffRows(Collections.singletonList(leftText), Collections.singletonList(rightText));
            DiffRow diffRow = diffRows.get(0);

            changesModel.setElementAt("<html>" + diffRow.getOldLine() + "</html>", 0);
            changesModel.setElementAt("<html>" + diffRow.getNewLine() + "</html>", 1);
        };

        // Both are needed: the column model's selection model reports a move to another column in
        // the same row, the table's selection model a change of row.
        leftEntriesTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
        leftEntriesTable.getSelectionModel().addListSelectionListener(selectionListener);

        // Moves the shared bar by 19 units per wheel step and scroll amount; for example, one
        // notch with scroll amount 3 moves 57, and the bar's model clamps the value to its range.
        MouseWheelListener mouseWheelListener = e -> {
            int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            scrollBar.setValue(scrollBar.getValue() + amount);
        };
        MouseListener mouseListener = new MouseListener();

        var rightEntriesTable = rightEntries.getTable();
        // Wheeling over either table scrolls both through the shared bar.
        leftEntriesTable.addMouseWheelListener(mouseWheelListener);
        rightEntriesTable.addMouseWheelListener(mouseWheelListener);
        leftEntriesTable.addMouseListener(mouseListener.getEbdDiffAdapter(leftEntriesTable, true));
        rightEntriesTable.addMouseListener(mouseListener.getEbdDiffAdapter(rightEntriesTable, false));
        leftEntriesTable.setColumnModel(rightEntriesTable.getColumnModel());
    }

    /**
     * Rebuilds the panel from scratch. With the box checked it builds a copy marked DIFFERENT that
     * keeps only entries whose status is not SAME; for example, SAME, DIFFERENT, SAME leaves one
     * entry. Unchecked, it uses the original table. The old children are removed first, so
     * createComponent lays out a fresh panel instead of adding a second one.
     */
    private void internalUpdate() {
        MergedEbdTable filteredMergedEbdTable = mergedEbdTable;
        if (onlyChangesCheckBox.isSelected()) {
            filteredMergedEbdTable = new MergedEbdTable(
                    mergedEbdTable.getTableName(),
                    mergedEbdTable.getOldTable(),
                    mergedEbdTable.getNewTable(),
                    mergedEbdTable.isApi(),
                    ViewEbdcDiffStatus.DIFFERENT,
                    mergedEbdTable.getMergedEbdTableEntries().stream().filter(u -> !u.getStatus().equals(ViewEbdcDiffStatus.SAME)).collect(Collectors.toList())
            );
        }
        removeAll();
        revalidate();
        repaint();
        createComponent(filteredMergedEbdTable);
    }

    /**
     * Prüft das übergebene Objekt {@code object} auf {@code null}.<br>
     * Wenn das Objekt <b>nicht</b>
     * <ul>
     *     <li>{@code null} ist, wird die übergebene {@code dataEvaluator} ausgeführt</li>
     *     <li>{@code null}, wird das übergebene {@code onNullValue} zurückgeben.</li>
     * </ul>
     * <b>Beispiel-Aufruf</b><br>
     * <pre>
     *   public String getAdresse() {
     *       return wrapNull(this.adresse, Adresse::getFullName, "UNBEKANNT");
     *   }
     * </pre>
     *
     * @param object        das Objekt, welches auf null geprüft werden soll
     * @param dataEvaluator die Funktion, welche ausgeführt werden soll, wenn das {@code object} <b>nicht null</b> ist.
     * @param onNullValue   das Objekt, wellches anstelle von {@code null} geliefert werden soll.
     * @param <O>           Datentyp des übergebenen {@code object}.
     * @param <D>           Datentyp der Rückgabe.
     * @return liefert das Objekt im Ergebnis von {@link Function#apply(Object)} von {@code dataEvaluator} oder das {@code onNullValue}, wenn {@code object} {@code null} ist.
     */
    private static <O, D> D wrapNull(O object, Function<O, D> dataEvaluator, D onNullValue) {
        if (object == null) {
            return onNullValue;
        }
        return dataEvaluator.apply(object);
    }

    /**
     * Each navigation click builds a new EbdTableEntriesChangesIterator over the current entries
     * and column count, positions it and selects the cell it returns in the left table. The shared
     * selection model mirrors that selection on the right.
     */
    private JComponent createToolbar(MergedEbdTable mergedEbdTable, final int columnCount, EbdTableEntries leftEntries, EbdTableEntries rightEntries) {
        var tb = new JEdiToolBar();

        // First change: move to the start and take the next one.
        tb.add(new AbstractTooltipAction(getString("  |<<  "), getString("ebdcomponent.navigate.details.first")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                changesIterator.toStart();
                if (changesIterator.hasNext()) {
                    leftEntries.select(changesIterator.next());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  <<  "), getString("ebdcomponent.navigate.details.previous")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Previous change: continue from the current selection, or from the end when
                // nothing is selected.
                EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                EntriesTableSelection selection = leftEntries.getSelection();
                if (selection != null) {
                    changesIterator.set(selection);
                } else {
                    changesIterator.toEnd();
                }
                if (changesIterator.hasPrevious()) {
                    leftEntries.select(changesIterator.previous());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  >>  "), getString("ebdcomponent.navigate.details.next")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Next change: continue from the current selection, or from the start when nothing
                // is selected.
                EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                EntriesTableSelection selection = leftEntries.getSelection();
                if (selection != null) {
                    changesIterator.set(selection);
                } else {
                    changesIterator.toStart();
                }
                if (changesIterator.hasNext()) {
                    leftEntries.select(changesIterator.next());
                }
            }
        });

        tb.add(new AbstractTooltipAction(getString("  >>|  "), getString("ebdcomponent.navigate.details.last")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Last change: move to the end and step back once.
                EbdTableEntriesChangesIterator changesIterator = new EbdTableEntriesChangesIterator(mergedEbdTable.getMergedEbdTableEntries(), columnCount);
                changesIterator.toEnd();
                if (changesIterator.hasPrevious()) {
                    leftEntries.select(changesIterator.previous());
                }
            }
        });

        tb.addSeparator();

        // Finds the next cell after the selection whose displayed text on either side contains the
        // search text, selects it and returns true; it returns false when none does. It moves
        // right along a row, then to the next row at that row's first column, wrapping from the
        // last row to row 0.
        tb.add(new SearchComponent(150, getString("ebdcomponent.suche"), sc -> {
            String text = sc.getText();

            JTable leftTable = leftEntries.getTable();
            final int rowCount = leftTable.getRowCount();
            if (rowCount == 0) {
                return false;
            }
            // With nothing selected the start is row 0 at its first column; the start cell itself
            // is checked last, after a full cycle.
            int startRow = Math.max(0, leftTable.getSelectedRow());
            int startColumn = Math.max(getFirstColumn(startRow), leftTable.getSelectedColumn());
            int row = startRow;
            int column = startColumn;
            while (true) {
                // For example, with 6 columns and the selection at (1,5), column becomes 6, so the
                // search goes on at row 2, column 0.
                if (++column >= columnCount) {
                    if (++row >= rowCount) {
                        row = 0;
                    }
                    column = getFirstColumn(row);
                }
                if (matches(leftTable, row, column, text) || matches(rightEntries.getTable(), row, column, text)) {
                    leftTable.changeSelection(row, column, false, false);
                    return true;
                } else if (row == startRow && column == startColumn) { // Keine weiteren Übereinstimmungen
                    return false;
                }
            }

        }));

        // Buttons and search are disabled when there is no table, which keeps the navigation
        // actions away from a null table; the check box is added later and is not affected.
        boolean enable = mergedEbdTable != null;
        Arrays.stream(tb.getComponents())
                .filter(component -> (component instanceof JButton || component instanceof SearchComponent))
                .forEach(component -> component.setEnabled(enable));

        tb.addSeparator();

        tb.add(onlyChangesCheckBox);

        var hinweisText = new JLabel("");
        hinweisText.setFont(hinweisText.getFont().deriveFont(13f).deriveFont(Font.BOLD));
        hinweisText.setForeground(Color.BLACK);
        // An empty entry list means no EBD only while the filter is off; with the filter on it
        // means no entry differs. In the no-EBD case the box is disabled as well, and this hint
        // takes precedence over the no-changes hint.
        if (!onlyChangesCheckBox.isSelected() && (mergedEbdTable == null || mergedEbdTable.getMergedEbdTableEntries().isEmpty())) {
            hinweisText.setText(getString("ebdcomponent.noEbd"));
            onlyChangesCheckBox.setEnabled(false);
        } else if (!hasModifications) {
            hinweisText.setText(getString("ebdcomponent.noChanges"));
        }

        tb.addSeparator();
        tb.add(hinweisText);
        return tb;
    }

    /**
     * Compares against the text the cell's renderer would display, not the raw cell value, so the
     * search finds what is shown on screen.
     */
    public static boolean matches(JTable table, int row, int column, String text) {
        Component rendererComponent = table.getCellRenderer(row, column)
                .getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
        return Utils.contains(ViewUtil.getText(rendererComponent), text);
    }

    /**
     * Even rows are searched from column 0 and odd rows from column 2, so the search skips the
     * first two columns of odd rows.
     */
    private int getFirstColumn(int row) {
        return isJaRow(row) ? 0 : 2;
    }

    private boolean isJaRow(int row) {
        return row % 2 == 0;
    }

    /**
     * Stores the selection as model indexes so it can be converted back to view indexes later,
     * together with the filter state.
     */
    protected ComponentSettings getComponentSettings() {
        var settings = new ComponentSettings(
                leftEntries.getTable().convertRowIndexToModel(leftEntries.getTable().getSelectedRow()),
                leftEntries.getTable().convertColumnIndexToModel(leftEntries.getTable().getSelectedColumn()),
                onlyChangesCheckBox.isSelected()
        );
        return settings;
    }

    /**
     * Order matters: a changed check box fires its item listener, which rebuilds the panel and
     * replaces leftEntries, so the selection must be applied afterwards to the new table. Null
     * settings change nothing.
     */
    protected void setComponentSettings(ComponentSettings componentSettings) {
        if (componentSettings != null) {
            setOnlyChangesCheckboxSelected(componentSettings.onlyChanges);
            leftEntries.getTable().changeSelection(
                    leftEntries.getTable().convertRowIndexToView(componentSettings.selectedRow),
                    leftEntries.getTable().convertColumnIndexToView(componentSettings.selectedColumn),
                    false, false
            );
        }
    }

    /**
     * Immutable snapshot of the selected model row, model column and filter state; the outer class
     * reads the private fields directly.
     */
    public static class ComponentSettings {
        private final int selectedRow;
        private final int selectedColumn;
        private final Boolean onlyChanges;

        public ComponentSettings(int selectedRow, int selectedColumn, Boolean onlyChanges) {
            this.selectedRow = selectedRow;
            this.selectedColumn = selectedColumn;
            this.onlyChanges = onlyChanges;
        }

        public Boolean getOnlyChanges() {
            return onlyChanges;
        }
    }

    /**
     * A different state fires the item listener and rebuilds the panel; setting the same state
     * fires no event.
     */
    public void setOnlyChangesCheckboxSelected(Boolean selected) {
        this.onlyChangesCheckBox.setSelected(selected);
    }
}
