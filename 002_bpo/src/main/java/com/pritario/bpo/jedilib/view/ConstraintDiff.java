/*
 * Shows a side-by-side comparison of two versions of a numbered constraint list as a Swing table,
 * with an optional editable check-box column where the user can mark rows as equal.
 * ConstraintDescription.fromString parses text lines into id-sorted descriptions, and Row objects
 * pairing an old and a new description are handed to setConstraints, which builds a fresh
 * ConstraintModel and sizes the columns. The model reads the equalColVisible flag through a method
 * reference, so its column count follows the flag on every call. Column widths and the optional
 * pair of rule panes are fixed only when setConstraints and the constructor run.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.DiffFormat;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConstraintDiff extends JPanel {

    /**
     * Its model is replaced on every setConstraints call, while createComponent places it in the
     * scroll pane only once.
     */
    private final javax.swing.JTable table = new JTable();

    /**
     * Added to the layout only when the equal column is hidden, though setRulePane fills it in
     * either case.
     */
    private final JTextPane oldRulePane = new JTextPane();


    private final JTextPane newRulePane = new JTextPane();

    /**
     * Set in the constructor through setConstraints and replaced on each later call;
     * getConstraints reads its live row list.
     */
    private ConstraintModel constraintModel;

    /**
     * Chooses between a four-column table with an editable same column and a three-column table
     * topped by the two rule panes.
     */
    @Setter
    @Getter
    private boolean equalColVisible = true;

    /**
     * Constructs a new {@code ConstraintDiff}.
     */
    public ConstraintDiff(boolean equalColVisible) {
        // A one-cell grid lets the single child panel fill the whole component.
        super(new GridLayout(1, 1));
        // The flag is set first because setConstraints and createComponent both branch on it;
        // createComponent runs only here, so changing the flag later neither adds nor removes the
        // rule panes.
        this.setEqualColVisible(equalColVisible);
        // Starts with an empty model so the table has columns to size before any rows exist.
        this.setConstraints(Collections.emptyList());
        this.add(this.createComponent());
    }

    @Override
    public Dimension getPreferredSize() {
        // Reported to layouts regardless of how many rows the table holds.
        return new Dimension(1000, 600);
    }

    /**
     * Sets constraints.
     *
     * @param constraints constraints
     */
    public void setConstraints(Collection<ConstraintDiff.Row> constraints) {
        // The rows are copied into the model's own list, so later changes to the passed collection
        // do not reach the table, while the Row objects themselves are shared.
        this.constraintModel = new ConstraintModel(constraints, this::isEqualColVisible);
        this.table.setModel(this.constraintModel);

        if (!this.isEqualColVisible()) {
            this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        // Pinning the minimum, maximum, preferred and current width to one value keeps the user
        // from resizing that column.
        LocalMethods.Three<Void, JTable, Integer, Integer> setSize =
                (table, col, width) -> {
                    TableColumn column = table.getColumnModel().getColumn(col);
                    column.setMinWidth(width);
                    column.setMaxWidth(width);
                    column.setPreferredWidth(width);
                    column.setWidth(width);

                    return null;
                };
        // The id column is always 45 pixels; with the same column shown, the description columns
        // get 440 each and the check-box column 45, so 45+440+440+45 = 970 of the 1000-pixel
        // preferred width.
        setSize.exec(this.table, 0, 45);

        if (this.isEqualColVisible()) {
            setSize.exec(this.table, 1, 440);
            setSize.exec(this.table, 2, 440);
            setSize.exec(this.table, 3, 45);
        }

        // The renderer captured here is whatever is registered for String at that moment, so each
        // further call to setConstraints wraps the previous wrapper once more.
        TableCellRenderer renderer = this.table.getDefaultRenderer(String.class);
        this.table.setDefaultRenderer(
                String.class,
                (table, value, isSelected, hasFocus, row, column) -> {
                    Component componentToRet = renderer
                            .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    // Columns 1 and 2 report String.class, so this wrapper draws the description
                    // cells: the cell value becomes the tooltip and the text is placed at the top
                    // of the cell.
                    Methods.executeIfPresent("setToolTipText", (Object) componentToRet, value);
                    Methods.executeIfPresent("setVerticalTextPosition", componentToRet, 1);
                    Methods.executeIfPresent("setVerticalAlignment", componentToRet, JLabel.TOP);

                    return componentToRet;
                });
    }

    /**
     * Sets rule pane.
     *
     * @param oldRule old rule
     * @param newRule new rule
     */
    public void setRulePane(String oldRule, String newRule) {
        // Each text goes into a DiffFormat with all other arguments empty, and diff is called in
        // both directions, so each pane gets the comparison from its own side.
        DiffFormat dfOld = new DiffFormat("", "", "", oldRule, "", "");
        DiffFormat dfNew = new DiffFormat("", "", "", newRule, "", "");
        String oldDiff = dfOld.diff(dfNew);
        String newDiff = dfNew.diff(dfOld);

        // The pane receives the diff text directly and renders it as HTML; the tooltip receives
        // the same text after Utils.convertToHtmlText.
        this.oldRulePane.setText(oldDiff);
        this.oldRulePane.setToolTipText(Utils.convertToHtmlText(oldDiff));

        this.newRulePane.setText(newDiff);
        this.newRulePane.setToolTipText(Utils.convertToHtmlText(newDiff));
    }

    /**
     * Gets constraints.
     *
     * @return constraints
     */
    public List<ConstraintDiff.Row> getConstraints() {
        // Returns the model's live list, so the same flags the user ticked in the table are
        // visible to the caller.
        return this.constraintModel.getElements();
    }

    private Component createComponent() {
        JPanel main = new JPanel(new BorderLayout());

        // The rule panes exist only in the three-column layout; the old pane keeps its current
        // preferred width but its preferred height is held at 25 pixels.
        if (!this.isEqualColVisible()) {
            this.oldRulePane.setEditable(false);
            this.oldRulePane.setPreferredSize(
                    new Dimension(this.oldRulePane.getPreferredSize().width, 25));
            this.oldRulePane.setContentType("text/html");

            this.newRulePane.setEditable(false);
            this.newRulePane.setContentType("text/html");

            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.oldRulePane,
                    this.newRulePane);
            // A resize weight of 0.5 splits extra width evenly between the two panes.
            splitPane.setResizeWeight(0.5d);
            main.add(splitPane, BorderLayout.NORTH);
        }

        main.add(new JScrollPane(this.table), BorderLayout.CENTER);

        return main;
    }

    /**
     * Holds an id and a text; ordering uses the id alone, while equals and hashCode use both the
     * id and the text.
     */
    @Getter
    public static class ConstraintDescription implements Comparable<ConstraintDescription> {

        private final int id;

        private final String description;

        /**
         * Constructs a new {@code ConstraintDescription}.
         */
        private ConstraintDescription(int id, String description) {
            this.id = id;
            // A null description becomes an empty string, so equals and hashCode never meet null.
            this.description = Tools.nvl(description, "");
        }

        /**
         * Parses lines of the form {@code [id] description}; lines without a numeric id are skipped.
         *
         * @param constraints constraints
         * @return sorted descriptions
         */
        public static SortedSet<ConstraintDescription> fromString(String constraints) {
            // The tree set orders by compareTo, so a later line with an id already seen is dropped
            // even when its text differs.
            SortedSet<ConstraintDescription> set = new TreeSet<>();

            for (String line : Objects.asList(
                    Tools.nvl(constraints, "").split("\n"))) {
                try {
                    // Example: for "[12] Must be set", removing the first "[" gives "12] Must be
                    // set", cutting from the first "]" gives "12", parsed as 12. A line without
                    // the bracket prefix, or an empty line, fails to parse and is skipped.
                    int id = Integer.parseInt(line.replaceFirst("\\[", "").replaceFirst("\\].*", ""));
                    // The prefix is stripped only when the "]" is followed by a space, so "[12]x"
                    // gets id 12 but keeps the whole text "[12]x".
                    String text = line.replaceFirst("\\[[0-9]*] ", "");
                    set.add(new ConstraintDescription(id, text));
                } catch (NumberFormatException e) {
                    // Failures are logged at debug level and not rethrown, so null or wholly
                    // unparseable input yields an empty set.
                    log.debug("Error while parsing Constraints.", e);
                }
            }

            return set;
        }

        @Override
        public int compareTo(ConstraintDescription that) {
            // A null argument sorts this instance after it.
            if (that == null) {
                return 1;
            }

            // Difference of the ids: ids 3 and 7 give -4, so 3 sorts first.
            return this.getId() - that.getId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }
            ConstraintDescription that = (ConstraintDescription) o;
            if (this.getId() != that.getId()) {
                return false;
            }
            return this.getDescription().equals(that.getDescription());
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, combined with the usual factor 31.
            int result = this.getId();
            result = 31 * result + this.getDescription().hashCode();
            return result;
        }
    }

    /**
     * Either description may be null for a constraint present on only one side, but at least one
     * must be set because getId reads whichever exists.
     */
    @RequiredArgsConstructor
    public static class Row implements Comparable<ConstraintDiff.Row> {

        private final ConstraintDiff.ConstraintDescription oldDesc;

        private final ConstraintDiff.ConstraintDescription newDesc;

        /**
         * Sets same.
         *
         * @param same same
         */
        @Setter
        @Getter
        private boolean same;

        private int getId() {
            // Takes the old id when there is an old description, otherwise the new one.
            return Tools.nvl(this.oldDesc, this.newDesc).getId();
        }

        /**
         * Is changed boolean.
         *
         * @return boolean
         */
        public boolean isChanged() {
            // Rows present on only one side do not count as changed; only pairs whose id or text
            // differ do.
            return this.oldDesc != null
                    && this.newDesc != null
                    && !this.oldDesc.equals(this.newDesc);
        }

        private String getOldDesc() {
            // With both sides present, the cell shows the diff against the other side; otherwise
            // it shows the raw text, which is null for the missing side.
            if (this.newDesc != null && this.oldDesc != null) {
                DiffFormat dfOld = new DiffFormat("", "", "", this.oldDesc.getDescription(), "", "");
                DiffFormat dfNew = new DiffFormat("", "", "", this.newDesc.getDescription(), "", "");

                return dfOld.diff(dfNew);
            }

            return this.getRawOldDesc();
        }

        /**
         * Gets raw old desc.
         *
         * @return raw old desc
         */
        public String getRawOldDesc() {
            return this.oldDesc != null
                    ? this.oldDesc.getDescription()
                    : null;
        }

        private String getNewDesc() {
            // Same as getOldDesc with the diff direction reversed.
            if (this.newDesc != null && this.oldDesc != null) {
                DiffFormat dfOld = new DiffFormat("", "", "", this.oldDesc.getDescription(), "", "");
                DiffFormat dfNew = new DiffFormat("", "", "", this.newDesc.getDescription(), "", "");

                return dfNew.diff(dfOld);
            }

            return this.getRawNewDesc();
        }

        /**
         * Gets raw new desc.
         *
         * @return raw new desc
         */
        public String getRawNewDesc() {
            return this.newDesc != null
                    ? this.newDesc.getDescription()
                    : null;
        }

        @Override
        public int compareTo(ConstraintDiff.Row that) {
            // Rows sort by the id that getId picks.
            return this.getId() - that.getId();
        }
    }

    /**
     * Columns are 0 id, 1 old text and 2 new text, plus 3 the same flag only while the flag
     * supplier returns true.
     */
    @RequiredArgsConstructor
    public static class ConstraintModel extends AbstractTableModel implements Resource {

        /**
         * Called on every use, tying the model to the panel's current flag instead of a copy of
         * it.
         */
        private final LocalMethods.Zero<Boolean> isEqualColVisible;

        @Getter
        private final List<ConstraintDiff.Row> elements = new ArrayList<>();

        /**
         * Constructs a new {@code ConstraintModel}.
         *
         * @param constraints       constraints
         * @param isEqualColVisible is equal col visible
         */
        public ConstraintModel(
                Collection<ConstraintDiff.Row> constraints,
                LocalMethods.Zero<Boolean> isEqualColVisible) {
            this.isEqualColVisible = isEqualColVisible;
            this.elements.addAll(constraints);
        }

        @Override
        public int getRowCount() {
            return this.getElements().size();
        }

        @Override
        public int getColumnCount() {
            return this.isEqualColVisible.exec() ? 4 : 3;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return switch (columnIndex) {
                case 1, 2 -> String.class;
                // Boolean makes JTable draw and edit column 3 as a check box.
                case 3 -> Boolean.class;

                // Column 0 falls to this default branch, as does any other index.
                default -> Integer.class;
            };
        }

        @Override
        public String getColumnName(int columnIndex) {
            return switch (columnIndex) {
                case 1 -> this.getString("jedilib.constraintdiff.table.column.old-rule");
                case 2 -> this.getString("jedilib.constraintdiff.table.column.new-rule");
                case 3 -> this.getString("jedilib.constraintdiff.table.column.same");

                default -> this.getString("jedilib.constraintdiff.table.column.id");
            };
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Row row = this.getElements().get(rowIndex);

            return switch (columnIndex) {
                case 1 -> row.getOldDesc();
                case 2 -> row.getNewDesc();
                case 3 -> row.isSame();

                default -> row.getId();
            };

        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the same column is editable, and only while it is shown.
            return this.isEqualColVisible.exec() && columnIndex == 3;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Repeats the editable check, so calls for any other cell change nothing.
            if (this.isCellEditable(rowIndex, columnIndex) && columnIndex == 3) {
                Row row = this.getElements().get(rowIndex);
                // The committed value is stored as the flag.
                row.setSame(Boolean.TRUE.equals(aValue));
            }
        }
    }
}
