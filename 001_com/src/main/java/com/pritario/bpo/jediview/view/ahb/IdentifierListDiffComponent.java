/*
 * Places two IdentifierLists built from the same filter and index side by side, Old on the left
 * and New on the right, each under a label taken from the index. The lists share one selection
 * model. Both scroll panes and an extra scroll bar on the east edge share the right pane's scroll
 * models, so selecting or scrolling on one side moves the other. The first row is preselected when
 * there is one. Later selection changes are passed to the given SelectionListener.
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
import javax.swing.border.Border;

class IdentifierListDiffComponent extends JPanel {
	public IdentifierListDiffComponent(IdentifierList.FilterConfig filterConfig, AhbDiffIndex ahbDiffIndex, SelectionListener<CheckIdentifier> identifierSelectionListener, CheckIdentifierDescriptionProvider checkIdDescProvider, String bdewVersionLeft, String bdewVersionRight) {
		super(new BorderLayout());
		IdentifierList left = new IdentifierList(filterConfig, ahbDiffIndex, Site.Old, checkIdDescProvider, bdewVersionLeft);
		IdentifierList right = new IdentifierList(filterConfig, ahbDiffIndex, Site.New, checkIdDescProvider, bdewVersionRight);
		// Sharing works because both lists hold the same rows in the same order, so one selected
		// index means the same identifier on each side.
		left.setSelectionModel(right.getSelectionModel());
		JScrollPane leftPane = new JScrollPane(left);
		JScrollPane rightPane = new JScrollPane(right);
		// Both panes hide their own vertical bars, so this bar, tied to the right pane's vertical
		// model, is the single visible control that scrolls both lists.
		JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
		scrollBar.setModel(rightPane.getVerticalScrollBar().getModel());
		leftPane.getVerticalScrollBar().setModel(rightPane.getVerticalScrollBar().getModel());
		leftPane.getHorizontalScrollBar().setModel(rightPane.getHorizontalScrollBar().getModel());
		rightPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// Each call builds a new border: a 2 px margin outside an etched frame with 2 px padding
		// inside.
		LocalMethods.Zero<Border> borderFactory =
				() -> BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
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
		JPanel main = new JPanel(new GridLayout(1, 2));
		main.add(leftPanel);
		main.add(rightPanel);
		add(scrollBar, BorderLayout.EAST);
		add(main, BorderLayout.CENTER);
		// Done before the listener is added, so the initial selection is not reported.
		if (left.getModel().getSize() > 0) {
			left.setSelectedIndex(0);
		}
		// Clicks in the right list also reach this listener through the shared selection model.
		// getSelectedValue on the left list yields the same identifier because the rows match.
		left.addListSelectionListener(e -> identifierSelectionListener.selected(left.getSelectedValue()));
		// Example: one notch with a scroll amount of 3 moves 1 × 3 × 19 = 57 px. The scroll bar's
		// range model clamps the value at either end. Because the lists have wheel listeners, AWT
		// delivers wheel events to them instead of to the enclosing scroll panes.
		MouseWheelListener mouseWheelListener = e -> {
			int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
			scrollBar.setValue(scrollBar.getValue() + amount);
		};
		left.addMouseWheelListener(mouseWheelListener);
		right.addMouseWheelListener(mouseWheelListener);
	}
}
