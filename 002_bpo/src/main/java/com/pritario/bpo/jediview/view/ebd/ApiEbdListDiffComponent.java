/*
 * Shows the filtered merged EBD tables, sorted by name, as two side-by-side lists, old versions on
 * the left and new on the right. The lists share one selection model, one width measure and the
 * scroll models, so they stay aligned. A single external scroll bar on the right drives both
 * lists, and the mouse wheel moves that bar. Selection changes go to the given listener; the first
 * row is selected at construction, or null is reported when the list is empty.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.DiffedFilter;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.common.SelectionListener;
import com.pritario.bpo.jediview.view.common.Site;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class ApiEbdListDiffComponent extends JPanel {

	final EbdList rightEbdList;

	public ApiEbdListDiffComponent(EbdDiffIndex ebdDiffIndex, DiffedFilter<MergedEbdTable> diffedFilter, SelectionListener<MergedEbdTable> selectionListener) {
		super(new BorderLayout());
		// A null index gives an empty list here and blank version labels below.
		Vector<MergedEbdTable> filteredTables = ebdDiffIndex != null
			? ebdDiffIndex.getMergedEbdTables(true).stream().filter(diffedFilter).sorted(Comparator.comparing(MergedEbdTable::getTableName)).collect(Collectors.toCollection(Vector::new))
			: new Vector<>();
		// Both lists register with one MaxWidth, so whatever width it works out applies to both
		// sides alike.
		final EbdList.MaxWidth maxWidth = new EbdList.MaxWidth();
		final EbdList leftEbdList = new EbdList(filteredTables, null, Site.Old, maxWidth);
		rightEbdList = new EbdList(filteredTables, null, Site.New, maxWidth);
		maxWidth.add(leftEbdList).add(rightEbdList);
		// With the right list's selection model shared, selecting a row on either side selects the
		// same index on both sides. The listener on the left list also hears clicks on the right
		// list.
		leftEbdList.setSelectionModel(rightEbdList.getSelectionModel());
		JScrollPane leftPane = new JScrollPane(leftEbdList);
		JScrollPane rightPane = new JScrollPane(rightEbdList);

		// The external bar, the left pane and the right pane all use the right pane's vertical
		// model, so one bar scrolls both lists; both panes hide their own vertical bars.
		JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
		sb.setModel(rightPane.getVerticalScrollBar().getModel());
		leftPane.getVerticalScrollBar().setModel(rightPane.getVerticalScrollBar().getModel());
		leftPane.getHorizontalScrollBar().setModel(rightPane.getHorizontalScrollBar().getModel());
		leftPane.setColumnHeaderView(new EbdListHeader(leftEbdList));
		rightPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		leftPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		rightPane.setColumnHeaderView(new EbdListHeader(rightEbdList));

		final Supplier<Border> borderFactory = () -> BorderFactory
			.createCompoundBorder(
				BorderFactory.createEmptyBorder(2, 2, 2, 2),
				BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)
				)
			);

		final JLabel leftLabel = new JLabel("Version: " + (ebdDiffIndex != null ? ebdDiffIndex.getLeftLabel() : ""));
		final JLabel rightLabel = new JLabel("Version: " + (ebdDiffIndex != null ? ebdDiffIndex.getRightLabel() : ""));
		leftLabel.setBorder(borderFactory.get());
		rightLabel.setBorder(borderFactory.get());

		final JPanel leftPanel = new JPanel(new BorderLayout());
		final JPanel rightPanel = new JPanel(new BorderLayout());
		leftPanel.add(leftLabel, BorderLayout.NORTH);
		leftPanel.add(leftPane, BorderLayout.CENTER);
		rightPanel.add(rightLabel, BorderLayout.NORTH);
		rightPanel.add(rightPane, BorderLayout.CENTER);

		final JPanel main = new JPanel(new GridLayout(1, 2));
		main.add(leftPanel);
		main.add(rightPanel);
		add(sb, BorderLayout.EAST);
		add(main, BorderLayout.CENTER);

		// The listener is attached before the initial selection, so selecting row 0 reaches it; an
		// empty list reports null directly instead.
		leftEbdList.addListSelectionListener(e -> selectionListener.selected(leftEbdList.getSelectedValue()));
		if (leftEbdList.getModel().getSize() > 0) {
			leftEbdList.setSelectedIndex(0);
		} else {
			selectionListener.selected(null);
		}

		MouseWheelListener mouseWheelListener = e -> {
			// Each wheel notch moves the bar by the scroll amount times 19 pixels; for example,
			// one notch down with a scroll amount of 3 moves it by 57.
			int amount = e.getWheelRotation() * e.getScrollAmount() * 19;
			sb.setValue(sb.getValue() + amount);
		};
		leftEbdList.addMouseWheelListener(mouseWheelListener);
		rightEbdList.addMouseWheelListener(mouseWheelListener);

		MouseListener mouseListener = new MouseListener();
		// The context mouse handling is attached only to the right list.
		rightEbdList.addMouseListener(mouseListener.getEbdListAdapter(rightEbdList, this));
	}

	public EbdList getRightEbdList() {
		return rightEbdList;
	}
}
