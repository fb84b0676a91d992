package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex.AhbEntry;

import java.awt.Component;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendert eine Seite (Old = links, New = rechts) der zusammengeführten AHB-Einträge eines
 * Prüfidentifikators: fehlt der Eintrag auf dieser Seite, bleibt die Zelle leer; fehlt er auf der
 * anderen Seite oder ist der Prüfidentifikator neu bzw. gelöscht, ist sie grün bzw. rot; weicht der
 * Wert der Spalte zwischen den Seiten ab, ist sie gelb.
 */
class DiffDetailsRenderer extends DefaultTableCellRenderer {

    /**
     * Shared by both sides, so the expression and condition columns of both tables switch together.
     */
    private static boolean resolvePackages;

    private final SimpleTableModel<AhbEntry> model;
    private final AhbDiffIndex ahbDiffIndex;
    private final CheckIdentifier identifier;
    private final Site site;

    public DiffDetailsRenderer(SimpleTableModel<AhbEntry> model, AhbDiffIndex ahbDiffIndex, CheckIdentifier identifier, Site site) {
        this.model = model;
        this.ahbDiffIndex = ahbDiffIndex;
        this.identifier = identifier;
        this.site = site;
    }

    public static void setResolvePackages(boolean resolvePackages) {
        DiffDetailsRenderer.resolvePackages = resolvePackages;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
        setOpaque(isSelected);
        final AhbEntry entry = model.getData().get(table.convertRowIndexToModel(row));
        final AhbEntry ahbEntry = site == Site.Old ? entry.getLeft() : entry.getRight();
        final AhbEntry otherAhbEntry = site == Site.Old ? entry.getRight() : entry.getLeft();
        final IdentifierCol col = IdentifierCol.values()[table.convertColumnIndexToModel(column)];
        final Object columnValue = col.getValue(ahbEntry);
        super.getTableCellRendererComponent(table, columnValue instanceof List ? String.join(", ", (List<String>) columnValue) : columnValue,
                isSelected, hasFocus, row, column);
        setToolTipText(columnValue == null ? null : getText());
        // Same order as the EBD entries: missing here, missing there, then differing values.
        final boolean isNew = otherAhbEntry == null || ahbDiffIndex.isNew(identifier);
        final boolean isDel = otherAhbEntry == null || ahbDiffIndex.isDeleted(identifier);
        if (ahbEntry == null) {
            setText(null);
            setBackground(table.getGridColor());
            setOpaque(true);
        } else if (site == Site.Old ? isDel : isNew) {
            setBackground(site == Site.Old
                    ? isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED
                    : isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN);
            setOpaque(true);
        } else if (!Objects.equals(columnValue, col.getValue(otherAhbEntry))) {
            setBackground(isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW);
            setOpaque(true);
        }
        return this;
    }

    /**
     * Die Spalten der Detailtabelle; Ausdruck und Bedingungen zeigen bei aufgelösten Paketen die
     * Werte ohne Pakete.
     */
    public enum IdentifierCol implements SimpleTableModel.SimpleColumn {
        Pfad(150, "getPathLabel", null),
        Code(60, "getCode", null),
        Beschreibung(300, "getDescription", null),
        Status(60, "getState", null),
        Ausdruck(250, "getExpression", "getNoPackageExpression"),
        Bedingungen(400, "getConditions", "getNoPackageConditions");

        private final int size;
        private final String method;
        private final String noPackageMethod;

        IdentifierCol(int size, String method, String noPackageMethod) {
            this.size = size;
            this.method = method;
            this.noPackageMethod = noPackageMethod;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public Class<?> getClazz() {
            return Object.class;
        }

        @Override
        public String getMethod() {
            return resolvePackages && noPackageMethod != null ? noPackageMethod : method;
        }
    }
}
