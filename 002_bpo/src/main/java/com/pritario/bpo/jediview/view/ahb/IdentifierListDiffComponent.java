/*
 * Places two IdentifierLists side by side, the old version on the left and the new on the right,
 * and makes them behave as one view. The two lists share one selection model and their scroll bar
 * models, with a single vertical bar at the east edge driving both, so the same row index stays
 * selected and visible on each side. Selection changes go to the given SelectionListener, and
 * turning the mouse wheel over either list scrolls the shared bar.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jediview.view.common.SelectionListener;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

class IdentifierListDiffComponent
        extends JPanel {

    /**
     * Kept as a field for getRight; the left list is reached only through the layout and the
     * listeners set up in the constructor.
     */
    final IdentifierList right;

    public IdentifierListDiffComponent(IdentifierList.FilterConfig filterConfig,
                                       AhbDiffIndex ahbDiffIndex,
                                       SelectionListener<CheckIdentifier> identifierSelectionListener,
                                       CheckIdentifierDescriptionProvider checkIdDescProvider,
                                       String bdewVersionLeft,
                                       String bdewVersionRight) {
        super(new BorderLayout());
        right = new IdentifierList(filterConfig, ahbDiffIndex, Site.New, checkIdDescProvider, bdewVersionRight);
        // Both lists are filtered from the same config and index, so they hold the same
        // identifiers in the same order. Sharing the right list's selection model then makes a
        // click on either side select the same index on both.
        final IdentifierList left = new IdentifierList(filterConfig, ahbDiffIndex, Site.Old, checkIdDescProvider, bdewVersionLeft);
        // sync selection models
        left.setSelectionModel(right.getSelectionModel());

        JScrollPane leftPane = new JScrollPane(left);
        JScrollPane rightPane = new JScrollPane(right);

        // Single ScrollBar for both Views
        final JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        // The standalone bar shares the right pane's vertical model, so moving it scrolls the
        // right pane, and the left pane too once its model is linked below.
        sb.setModel(rightPane.getVerticalScrollBar().getModel());

        // connect Scrollbars
        leftPane.getVerticalScrollBar().setModel(rightPane.getVerticalScrollBar().getModel());
        // Horizontal scrolling is linked as well, so both sides show the same column range.
        leftPane.getHorizontalScrollBar().setModel(rightPane.getHorizontalScrollBar().getModel());

        // Both built-in vertical bars are hidden, leaving sb as the only visible vertical bar.
        rightPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        leftPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // A factory rather than one shared Border, so each label gets its own instance: an outer
        // 2-pixel gap, an etched line, then 2 pixels of inner padding.
        LocalMethods.Zero<Border> borderFactory = () -> BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)
                )
        );

        JLabel leftLabel = new JLabel(ahbDiffIndex.getLeftLabel());
        JLabel rightLabel = new JLabel(ahbDiffIndex.getRightLabel());
        leftLabel.setBorder(borderFactory.exec());
        rightLabel.setBorder(borderFactory.exec());

        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel(new BorderLayout());

        leftPanel.add(leftLabel, BorderLayout.NORTH);
        leftPanel.add(leftPane, BorderLayout.CENTER);

        rightPanel.add(rightLabel, BorderLayout.NORTH);
        rightPanel.add(rightPane, BorderLayout.CENTER);

        final JPanel main = new JPanel(new GridLayout(1, 2));
        main.add(leftPanel);
        main.add(rightPanel);

        add(sb, BorderLayout.EAST);
        add(main, BorderLayout.CENTER);

        // select first element if any
        if (left.getModel().getSize() > 0) {
            // The first row is selected before the selection listener is attached, so this initial
            // selection is not reported. Because the model is shared, that listener on the left
            // list also receives selections made in the right list, and it receives null when the
            // selection is cleared.
            left.setSelectedIndex(0);
        }

        // propagate same selection
        left.addListSelectionListener(e -> identifierSelectionListener.selected(left.getSelectedValue()));

        MouseWheelListener mouseWheelListener = e -> {
            // The scroll distance in pixels is wheel notches times the platform scroll amount
            // times 19; for example one notch with an amount of 3 moves 57. The bar's model keeps
            // the new value within its range.
            int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
            sb.setValue(sb.getValue() + amount);
        };
        left.addMouseWheelListener(mouseWheelListener);
        right.addMouseWheelListener(mouseWheelListener);
    }

    /**
     * Gives callers access to the new-side list.
     */
    public IdentifierList getRight() {
        return right;
    }

}
