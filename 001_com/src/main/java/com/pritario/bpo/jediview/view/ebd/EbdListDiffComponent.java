/*
 * Builds a side-by-side view of EBD tables for the old and new site, with both lists showing the
 * same filtered tables sorted by name. The two lists share one selection model. Their scroll panes
 * share one vertical and one horizontal scroll bar model, and a single external vertical scroll
 * bar and one wheel handler drive both panes. Selection changes are forwarded to the given
 * SelectionListener, starting with the first table, or with null when no table passes the filter.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.SelectionListener;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.MouseWheelListener;
import java.util.Comparator;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Diffkomponente für die Tabellanliste
 *
 */
public class EbdListDiffComponent extends Panel {

    /**
     * Initialisierung der Komponente (UI). Nach aussen hin gibt es keine Methoden mehr.
     */
    public EbdListDiffComponent(EbdDiffIndex ebdDiffIndex,
                                DiffedFilter<MergedEbdTable> diffedFilter,
                                SelectionListener<MergedEbdTable> selectionListener,
                                DiffConfigInput<ViewConfiguration> diffConfigInput) {
        super(new BorderLayout());

        // A null index gives an empty list; otherwise only tables passing diffedFilter are kept,
        // sorted ascending by table name. The one Vector feeds both lists, so row i is the same
        // merged table on both sides.
        Vector<MergedEbdTable> filteredTables = ebdDiffIndex != null
                ? ebdDiffIndex.getMergedEbdTables().stream().filter(diffedFilter)
                .sorted(Comparator.comparing(MergedEbdTable::getTableName))
                .collect(Collectors.toCollection(Vector::new))
                : new Vector<>();
        // One MaxWidth goes to both lists, and both are registered with it afterwards, since each
        // list must exist before it can be added.
        EbdList.MaxWidth maxWidth = new EbdList.MaxWidth();
        EbdList leftEbdList = new EbdList(filteredTables, diffConfigInput, Site.Old, maxWidth);
        EbdList rightEbdList = new EbdList(filteredTables, diffConfigInput, Site.New, maxWidth);
        maxWidth.add(leftEbdList).add(rightEbdList);
        // The left list adopts the right list's selection model, so a row picked on either side is
        // selected on both, and the listener added to the left list sees selections from both
        // sides.
        leftEbdList.setSelectionModel(rightEbdList.getSelectionModel());

        JScrollPane leftPane = new JScrollPane(leftEbdList);
        JScrollPane rightPane = new JScrollPane(rightEbdList);

        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        // The external bar and the vertical bars of both panes end up on one model, so moving any
        // of them scrolls both lists equally; the horizontal bars are coupled the same way.
        scrollBar.setModel(rightPane.getVerticalScrollBar().getModel());

        leftPane.getVerticalScrollBar().setModel(rightPane.getVerticalScrollBar().getModel());
        leftPane.getHorizontalScrollBar().setModel(rightPane.getHorizontalScrollBar().getModel());
        leftPane.setColumnHeaderView(new ListHeader(leftEbdList));

        // Both panes hide their own vertical bars, leaving the shared bar at EAST as the only
        // visible one.
        rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rightPane.setColumnHeaderView(new ListHeader(rightEbdList));

        // A supplier gives each label its own border: a 2 px margin, an etched line, then 2 px
        // padding.
        Supplier<Border> borderFactory = () -> BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2))
        );

        JLabel leftLabel = new JLabel(diffConfigInput.getLeftMessage().getLabel());
        JLabel rightLabel = new JLabel(diffConfigInput.getRightMessage().getLabel());
        leftLabel.setBorder(borderFactory.get());
        rightLabel.setBorder(borderFactory.get());

        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel(new BorderLayout());

        leftPanel.add(leftLabel, BorderLayout.NORTH);
        leftPanel.add(leftPane, BorderLayout.CENTER);
        rightPanel.add(rightLabel, BorderLayout.NORTH);
        rightPanel.add(rightPane, BorderLayout.CENTER);

        JPanel main = new JPanel(new GridLayout(1, 2));
        main.add(leftPanel);
        main.add(rightPanel);

        add(scrollBar, BorderLayout.EAST);
        add(main, BorderLayout.CENTER);

        // Forwards the selected table, or null when the selection is empty.
        leftEbdList.addListSelectionListener(e -> selectionListener.selected(leftEbdList.getSelectedValue()));

        // The listener is registered first, so selecting index 0 is reported to the caller; with
        // no rows nothing would fire, hence the explicit null.
        if (leftEbdList.getModel().getSize() > 0) {
            leftEbdList.setSelectedIndex(0);
        } else {
            selectionListener.selected(null);
        }

        // Wheel events over either list are handled here rather than by the enclosing scroll pane,
        // so both sides move together. One notch down with a scroll amount of 3 moves 1 × 3 × 19 =
        // 57 px, and negative rotation scrolls up.
        MouseWheelListener mouseWheelListener = e -> {
            int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            scrollBar.setValue(scrollBar.getValue() + amount);
        };
        leftEbdList.addMouseWheelListener(mouseWheelListener);
        rightEbdList.addMouseWheelListener(mouseWheelListener);
    }

    /**
     * fest definierter Header für die Liste der Tabellen
     */
    private static class ListHeader extends JPanel implements JEdiViewResource {
        /**
         * Kept so getPreferredSize can match the list's width.
         */
        private final JComponent scrollComponent;

        public ListHeader(EbdList scrollComponent) {
            super(new BorderLayout());
            this.scrollComponent = scrollComponent;

            // The label is at least as wide as the list's EBD name column, so the header follows
            // that column's width each time layout asks.
            JLabel ebd = new JLabel(getString("ebdcomponent.tablelist.ebd")) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, scrollComponent.getEbdNameColumnWidth());
                    return dim;
                }
            };

            // Same rule, using the list's role column width.
            JLabel role = new JLabel(getString("ebdcomponent.tablelist.role")) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, scrollComponent.getRoleColumnWidth());
                    return dim;
                }
            };

            JLabel description = new JLabel(getString("ebdcomponent.tablelist.description"));

            // The two sized labels sit side by side with a 5 px gap and no vertical gap; the
            // description takes the rest.
            JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            fixedColumns.add(ebd);
            fixedColumns.add(role);

            add(fixedColumns, BorderLayout.WEST);
            add(description, BorderLayout.CENTER);

            setBorder(new MatteBorder(0, 0, 1, 0, Color.BLACK));
        }


        @Override
        public Dimension getPreferredSize() {
            // Width comes from the list and height from the header itself, so the column header
            // spans the full list content while scrolling horizontally.
            return new Dimension(scrollComponent.getPreferredSize().width, super.getPreferredSize().height);
        }
    }
}
