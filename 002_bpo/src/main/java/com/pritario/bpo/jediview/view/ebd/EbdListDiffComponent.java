/*
 * Builds the side-by-side view of two EBD table lists, old on the left and new on the right, over
 * one filtered, name-sorted vector of merged tables. Both lists share a selection model, scroll
 * models and a width group, so a row always refers to the same table on both sides and both move
 * together. A single external vertical scroll bar, driven also by the mouse wheel, replaces the
 * panes' own bars. Selection changes are reported through the given listener, and the first row is
 * selected on creation.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.common.SelectionListener;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseWheelListener;
import java.util.Comparator;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class EbdListDiffComponent extends JPanel {

    /**
     * Exposed through getRightEbdList; the right list also owns the shared selection model.
     */
    final EbdList rightEbdList;

    public EbdListDiffComponent(final EbdDiffIndex ebdDiffIndex,
                                final DiffedFilter<MergedEbdTable> diffedFilter,
                                final SelectionListener<MergedEbdTable> selectionListener,
                                final DiffConfigInput<ViewConfiguration> diffConfigInput) {
        super(new BorderLayout());
        // Without an index the lists start empty; otherwise only tables passing the filter are
        // kept, sorted by table name.
        final Vector<MergedEbdTable> filteredTables = ebdDiffIndex != null
                ? ebdDiffIndex.getMergedEbdTables()
                        .stream()
                        .filter(diffedFilter)
                        .sorted(Comparator.comparing(MergedEbdTable::getTableName))
                        .collect(Collectors.toCollection(Vector::new))
                : new Vector<>();

        // Both lists join the width group so each reports the wider of the two natural widths.
        final EbdList.MaxWidth maxWidth = new EbdList.MaxWidth();
        final EbdList leftEbdList = new EbdList(filteredTables, diffConfigInput, Site.Old, maxWidth);
        this.rightEbdList = new EbdList(filteredTables, diffConfigInput, Site.New, maxWidth);

        // Max WIDTH für beide Listen prüfen
        maxWidth.add(leftEbdList).add(rightEbdList);

        // After this, selecting in either list selects the same index in the other.
        leftEbdList.setSelectionModel(rightEbdList.getSelectionModel());
        final JScrollPane leftPane = new JScrollPane(leftEbdList);
        final JScrollPane rightPane = new JScrollPane(rightEbdList);

        // The east scroll bar reuses the right pane's vertical model, which the left pane also
        // uses, so one bar scrolls both.
        final JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        sb.setModel(rightPane.getVerticalScrollBar().getModel());
        leftPane.getVerticalScrollBar().setModel(rightPane.getVerticalScrollBar().getModel());
        leftPane.getHorizontalScrollBar().setModel(rightPane.getHorizontalScrollBar().getModel());

        leftPane.setColumnHeaderView(new EbdListHeader(leftEbdList));
        // Both panes hide their vertical bars; the shared east bar is the only visible one.
        rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        rightPane.setColumnHeaderView(new EbdListHeader(rightEbdList));

        Supplier<Border> borderFactory = () -> BorderFactory
                .createCompoundBorder(
                        BorderFactory.createEmptyBorder(2, 2, 2, 2),
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createEtchedBorder(),
                                BorderFactory.createEmptyBorder(2, 2, 2, 2)
                        ));

        final JLabel leftLabel = new JLabel(diffConfigInput.getLeftMessage().getLabel());
        final JLabel rightLabel = new JLabel(diffConfigInput.getRightMessage().getLabel());
        leftLabel.setBorder(borderFactory.get());
        rightLabel.setBorder(borderFactory.get());

        final JPanel leftPanel = new JPanel(new BorderLayout());
        final JPanel rightPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftLabel, BorderLayout.NORTH);
        leftPanel.add(leftPane, BorderLayout.CENTER);

        rightPanel.add(rightLabel, BorderLayout.NORTH);
        rightPanel.add(rightPane, BorderLayout.CENTER);

        final JPanel main = new JPanel(new GridLayout(1,2));
        main.add(leftPanel);
        main.add(rightPanel);

        add(sb, BorderLayout.EAST);
        add(main, BorderLayout.CENTER);

        // Reading from the left list is enough because the selection model is shared. Selecting
        // index 0 fires this listener; with no rows the listener is told null explicitly.
        leftEbdList.addListSelectionListener(e -> selectionListener.selected(leftEbdList.getSelectedValue()));
        if (leftEbdList.getModel().getSize() > 0) {
            leftEbdList.setSelectedIndex(0);
        } else {
            selectionListener.selected(null);
        }

        // The lists take the wheel themselves because the panes' bars are hidden. Example:
        // rotation 1 with scroll amount 3 moves the bar by 57.
        final MouseWheelListener mouseWheelListener = e -> {
            final int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            sb.setValue(sb.getValue() + amount);
        };

        leftEbdList.addMouseWheelListener(mouseWheelListener);
        rightEbdList.addMouseWheelListener(mouseWheelListener);

        final MouseListener mouseListener = new MouseListener();
        // The mouse adapter is attached only to the right list.
        rightEbdList.addMouseListener(mouseListener.getEbdListAdapter(rightEbdList, this));
    }

    public EbdList getRightEbdList() {
        return rightEbdList;
    }
}
