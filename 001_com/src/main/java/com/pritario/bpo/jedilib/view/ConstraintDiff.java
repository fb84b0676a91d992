/*
 * Shows numbered constraint texts side by side, old against new, in a table inside a scrolling
 * panel. fromString parses text lines of the form "[id] description" into sets of
 * ConstraintDescription ordered by id. Pairs of old and new descriptions become Row objects, and
 * ConstraintModel feeds them to the JTable. When both sides of a row exist, each text cell shows
 * its side run through DiffFormat against the other side. The model reads the panel's equal-column
 * flag on every call, so the flag decides whether an editable fourth "same" checkbox column exists
 * and how setConstraints sizes the columns.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.view.diff.DiffFormat;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("OverlyComplexBooleanExpression")
public class ConstraintDiff extends JPanel {

    private static final transient Logger log = LoggerFactory.getLogger(ConstraintDiff.class);

    /**
     * The table is built once; setConstraints only swaps its model, so the scroll pane from
     * createComponent stays valid.
     */
    private final JTable table = new JTable();
    private ConstraintModel constraintModel;
    private boolean equalColVisible = true;

    /**
     * The flag must be set before setConstraints, because both the model and the column sizing
     * read it.
     */
    public ConstraintDiff(final boolean equalColVisible) {
        super(new GridLayout(1, 1));
        setEqualColVisible(equalColVisible);
        setConstraints(Collections.<Row>emptyList());
        add(createComponent());
    }

    public Dimension getPreferredSize() {
        return new Dimension(1000, 600);
    }

    @SuppressWarnings("OverlyLongMethod")
    public void setConstraints(final Collection<Row> constraints) {
        // A new model is built on each call, and the method reference lets it read the panel's
        // current flag each time.
        constraintModel = new ConstraintModel(constraints, this::isEqualColVisible);
        table.setModel(constraintModel);

        // Without the same column only the id column is pinned below, so the old and new text
        // columns share the remaining width.
        if (!isEqualColVisible()) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        // Giving min, max, preferred and current width one value fixes the column, so the user
        // cannot drag it wider or narrower.
        final LocalMethods.Three<Void, JTable, Integer, Integer> setSize = (table, col, width) -> {
            final TableColumn column = table.getColumnModel().getColumn(col);

            column.setMinWidth(width);
            column.setMaxWidth(width);

            column.setPreferredWidth(width);
            column.setWidth(width);
            return null;
        };

        setSize.exec(table, 0, 45);

        // With the same column shown, the widths add up to 45 + 440 + 440 + 45 = 970 pixels,
        // inside the 1000 pixel preferred width.
        if (isEqualColVisible()) {
            setSize.exec(table, 1, 440);
            setSize.exec(table, 2, 440);
            setSize.exec(table, 3, 45);
        }

        // The current String renderer is captured and wrapped, so text cells keep its look; the
        // cell value goes in as the tooltip, and 1 (SwingConstants.TOP) goes in for vertical
        // position and alignment.
        final TableCellRenderer renderer = table.getDefaultRenderer(String.class);
        table.setDefaultRenderer(String.class, (table, value, isSelected, hasFocus, row, column) -> {
            final Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Methods.executeIfPresent("setToolTipText", c, value);
            Methods.executeIfPresent("setVerticalTextPosition", c, 1);
            Methods.executeIfPresent("setVerticalAlignment", c, 1);
            return c;
        });
    }

    public List<Row> getConstraints() {
        return constraintModel.getElements();
    }

    private Component createComponent() {
        final JPanel main = new JPanel(new GridLayout(1, 1));
        main.add(new JScrollPane(table));
        return main;
    }

    public void setEqualColVisible(boolean equalColVisible) {
        this.equalColVisible = equalColVisible;
    }

    public boolean isEqualColVisible() {
        return equalColVisible;
    }

    @SuppressWarnings({"ClassExtendsConcreteCollection", "MissortedModifiers"})
    public static class ConstraintDescription implements Comparable<ConstraintDescription> {

        private final int id;
        private final String description;

        private ConstraintDescription(final int id, final String description) {
            this.id = id;
            this.description = Tools.nvl(description, "");
        }

        // For "[12] Must be set" the id step drops the first "[" and everything from the first "]"
        // on, giving 12, and the text step removes "[12] ". A blank line, or a null input, has no
        // integer id, so NumberFormatException is thrown and only logged. Because the set orders
        // by id alone, a later line whose id is already present is dropped.
        public static SortedSet<ConstraintDescription> fromString(final String constraints) {
            final SortedSet<ConstraintDescription> set = new TreeSet<>();
            for (final String line : Objects.asList(Tools.nvl(constraints, "").split("\n"))) {
                try {
                    final int id = Integer.parseInt(line.replaceFirst("\\[", "").replaceFirst("\\].*", ""));
                    // If "] " does not follow the digits directly, as in "[12]x" or "[-3] a", the
                    // pattern finds no match and the text keeps the whole line.
                    final String text = line.replaceFirst("\\[[0-9]*] ", "");
                    set.add(new ConstraintDescription(id, text));
                } catch (final NumberFormatException e) {
                    log.debug("Error while parsing Constraints.", e);
                }
            }
            return set;
        }

        @Override
        public int compareTo(final ConstraintDescription that) {
            if (that == null) {
                return 1;
            }
            return getId() - that.getId();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final ConstraintDescription that = (ConstraintDescription) o;

            if (getId() != that.getId()) {
                return false;
            }
            return getDescription().equals(that.getDescription());
        }

        @Override
        public int hashCode() {
            int result = getId();
            result = 31 * result + getDescription().hashCode();
            return result;
        }

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

    }

    @SuppressWarnings("MissortedModifiers")
    public static class Row implements Comparable<Row> {

        /**
         * Either side may be null; the text cell of a missing side then gets null.
         */
        private final ConstraintDescription oldDesc;
        private final ConstraintDescription newDesc;
        private boolean same;


        private int getId() {
            return Tools.nvl(oldDesc, newDesc).getId();
        }

        /**
         * A row with one side missing is never changed; with both sides present, a differing id or
         * text makes it changed.
         */
        public boolean isChanged() {
            return oldDesc != null && newDesc != null && !oldDesc.equals(newDesc);
        }

        /**
         * With both sides present, the old text is formatted by DiffFormat against the new one,
         * and getNewDesc swaps the roles; with one side missing, the raw text is returned without
         * a diff.
         */
        private String getOldDesc() {
            if (newDesc != null && oldDesc != null) {

                final DiffFormat dfOld = new DiffFormat("", "", "", oldDesc.getDescription(), "", "");
                final DiffFormat dfNew = new DiffFormat("", "", "", newDesc.getDescription(), "", "");
                return dfOld.diff(dfNew);
            } else {
                return getRawOldDesc();
            }
        }

        public String getRawOldDesc() {
            return oldDesc != null ? oldDesc.getDescription() : null;
        }

        private String getNewDesc() {
            if (newDesc != null && oldDesc != null) {
                final DiffFormat dfOld = new DiffFormat("", "", "", oldDesc.getDescription(), "", "");
                final DiffFormat dfNew = new DiffFormat("", "", "", newDesc.getDescription(), "", "");
                return dfNew.diff(dfOld);
            } else {
                return getRawNewDesc();
            }
        }

        public String getRawNewDesc() {
            return newDesc != null ? newDesc.getDescription() : null;
        }

        @Override
        public int compareTo(final Row that) {
            return getId() - that.getId();
        }

        public Row(final ConstraintDescription oldDesc, final ConstraintDescription newDesc) {
            this.oldDesc = oldDesc;
            this.newDesc = newDesc;
        }

        public void setSame(final boolean same) {
            this.same = same;
        }

        public boolean isSame() {
            return same;
        }

    }

    @SuppressWarnings("MissortedModifiers")
    public static class ConstraintModel extends AbstractTableModel implements Resource {

        private final LocalMethods.Zero<Boolean> isEqualColVisible;
        private final List<Row> elements = new ArrayList<>();

        /**
         * Rows are copied into the model's own list, so later changes to the passed collection do
         * not reach the table.
         */
        public ConstraintModel(final Collection<Row> constraints, final LocalMethods.Zero<Boolean> isEqualColVisible) {
            this.isEqualColVisible = isEqualColVisible;
            elements.clear();
            elements.addAll(constraints);
        }

        @Override
        public int getRowCount() {
            return getElements().size();
        }

        @Override
        public int getColumnCount() {
            return isEqualColVisible.exec() ? 4 : 3;
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            switch (columnIndex) {
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return Boolean.class;
                default:
                    return Integer.class;
            }
        }

        @Override
        public String getColumnName(final int columnIndex) {
            switch (columnIndex) {
                case 1:
                    return getString("jedilib.constraintdiff.table.column.old-rule");
                case 2:
                    return getString("jedilib.constraintdiff.table.column.new-rule");
                case 3:
                    return getString("jedilib.constraintdiff.table.column.same");
                default:
                    return getString("jedilib.constraintdiff.table.column.id");
            }
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final Row row = getElements().get(rowIndex);
            switch (columnIndex) {
                case 1:
                    return row.getOldDesc();
                case 2:
                    return row.getNewDesc();
                case 3:
                    return row.isSame();
                default:
                    return row.getId();
            }
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // Only the same column is editable, and only while it is shown.
            return isEqualColVisible.exec() && columnIndex == 3;
        }

        @Override
        public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
            // Editability is checked again here, so writes to other columns are ignored; any value
            // but Boolean.TRUE, null included, clears the flag.
            if (isCellEditable(rowIndex, columnIndex)) {
                if (columnIndex == 3) {
                    final Row row = getElements().get(rowIndex);
                    // The committed value is stored as the flag.
                    row.setSame(Boolean.TRUE.equals(aValue));
                }
            }
        }

        public ConstraintModel(final LocalMethods.Zero<Boolean> isEqualColVisible) {
            this.isEqualColVisible = isEqualColVisible;
        }

        public List<Row> getElements() {
            return elements;
        }

    }

}
