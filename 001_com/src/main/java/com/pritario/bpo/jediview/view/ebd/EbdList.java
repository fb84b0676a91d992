/*
 * Shows the merged tables from the point of view of one side, old or new, with rows colored by
 * diff state: green for new on the new side, red for deleted on the old side, yellow for changed,
 * and white otherwise, each darker when selected. Lists that share one MaxWidth all report the
 * widest natural width among them as their preferred width, so side-by-side lists line up. Each
 * row shows the code and role in minimum-width columns, the description filling the rest, and a
 * tooltip listing the check identifiers with their descriptions.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class EbdList extends JList<MergedEbdTable> implements ClipboardAdapter.ClipboardListAccess {

	/**
	 * Shared with other lists; it decides the preferred width of each.
	 */
	private final MaxWidth maxWidth;

	/**
	 * The list does not register itself; the caller must add it to maxWidth, or getMaxWidth
	 * ignores it.
	 */
	public EbdList(Vector<MergedEbdTable> tables, DiffConfigInput<ViewConfiguration> diffConfigInput, Site site, MaxWidth maxWidth) {
		super(tables);
		this.maxWidth = maxWidth;
		setCellRenderer(new EbdRenderer(diffConfigInput, site));
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ClipboardAdapter.enable(this);
	}

	/**
	 * Minimum column widths in pixels, read by the renderer's code and role labels.
	 */
	public int getEbdNameColumnWidth() {
		return 65;
	}

	public int getRoleColumnWidth() {
		return 60;
	}

	@Override
	public Dimension getPreferredSize() {
		int width = maxWidth.getMaxWidth();
		Dimension size = super.getPreferredSize();
		return width >= 0 ? new Dimension(width, size.height) : size;
	}

	/**
	 * MaxWidth calls this unoverridden size; calling the overridden getPreferredSize would recurse
	 * back into getMaxWidth.
	 */
	private Dimension getOriginalPreferredSize() {
		return super.getPreferredSize();
	}

	/**
	 * Code and role in columns of minimum width on the left, the description fills the rest.
	 */
	private class EbdRenderer extends JPanel implements ListCellRenderer<MergedEbdTable> {
		private final Site site;
		private final CheckIdentifierDescriptionExtractor descriptionExtractor;
		private final JLabel ebdCodeLabel;
		private final JLabel ebdRoleLabel;
		private final JLabel ebdDescriptionLabel;

		public EbdRenderer(DiffConfigInput<ViewConfiguration> diffConfigInput, Site site) {
			super(new BorderLayout(0, 0));
			this.site = site;
			// The extractor reads the left message for the old side and the right message
			// otherwise.
			this.descriptionExtractor = new CheckIdentifierDescriptionExtractor(site == Site.Old
					? diffConfigInput.getLeftMessage()
					: diffConfigInput.getRightMessage()
			);
			ebdCodeLabel = new JLabel("") {
				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					dim.width = Math.max(dim.width, getEbdNameColumnWidth());
					return dim;
				}
			};
			ebdRoleLabel = new JLabel("") {
				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					dim.width = Math.max(dim.width, getRoleColumnWidth());
					return dim;
				}
			};
			ebdDescriptionLabel = new JLabel("");
			// Holds the code and role labels at the left edge; each label is widened to at least
			// its column width.
			JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			fixedColumns.add(this.ebdCodeLabel);
			fixedColumns.add(this.ebdRoleLabel);
			add(fixedColumns, BorderLayout.WEST);
			add(ebdDescriptionLabel, BorderLayout.CENTER);
			// The parts are transparent, so the renderer panel's state color shows behind every
			// label.
			fixedColumns.setOpaque(false);
			ebdCodeLabel.setOpaque(false);
			ebdRoleLabel.setOpaque(false);
			ebdDescriptionLabel.setOpaque(false);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends MergedEbdTable> ebdTableList, MergedEbdTable mergedEbdTable, int listIndex, boolean isSelected, boolean cellHasFocus) {
			setOpaque(true);
			ebdCodeLabel.setText(" ");
			ebdRoleLabel.setText(" ");
			ebdDescriptionLabel.setText(" ");
			setToolTipText(null);
			if (mergedEbdTable != null) {
				ViewEbdTable ebdTable = Site.New == site ? mergedEbdTable.getNewTable() : mergedEbdTable.getOldTable();
				if (ebdTable != null) {
					ebdCodeLabel.setText(mergedEbdTable.getTableName());
					ebdRoleLabel.setText(ebdTable.getRole());
					ebdDescriptionLabel.setText(ebdTable.getDescription());
					// One tooltip line per identifier, "identifier - description", or just the
					// identifier when the extractor finds none.
					setToolTipText("<html>" + ebdTable.getCheckIdentifiers().stream().map(identifier -> Utils.nullSafe(descriptionExtractor.getDescription(identifier), d -> identifier + " - " + d, identifier)).collect(Collectors.joining("<br>")) + "</html>");
				}
				// Precedence is new, then deleted, then changed; new and deleted count only on the
				// side where they apply.
				boolean isNew = Site.New == site && mergedEbdTable.isNew();
				boolean isDel = Site.Old == site && mergedEbdTable.isDeleted();
				boolean isChanged = mergedEbdTable.isChanged();
				Color backColor =
						isNew
								? isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN
								:
								isDel
										? isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED
										:
										isChanged
												? isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW
												:
												isSelected ? ebdTableList.getSelectionBackground() : Color.WHITE;
				setBackground(backColor);
				// White text on red, black on green and yellow, and otherwise the list's own
				// colors; the role and description labels copy this color.
				ebdCodeLabel.setForeground(isNew
						? Color.BLACK
						: isDel
						? Color.WHITE
						: isChanged
						? Color.BLACK
						: isSelected ? ebdTableList.getSelectionForeground() : ebdTableList.getForeground());
				ebdRoleLabel.setForeground(ebdCodeLabel.getForeground());
				ebdDescriptionLabel.setForeground(ebdCodeLabel.getForeground());
			}
			return this;
		}
	}

	/**
	 * Collects the lists whose natural widths are compared; getMaxWidth yields -1 when the
	 * collection is empty.
	 */
	public static class MaxWidth {
		private final Collection<EbdList> components = new ArrayList<>();
		public int getMaxWidth() {
			return components
					.stream()
					.map(EbdList::getOriginalPreferredSize)
					.map(dimension -> dimension.width)
					.max(Integer::compareTo)
					.orElse(-1);
		}
		public MaxWidth add(EbdList component) {
			components.add(component);
			return this;
		}
	}

}
