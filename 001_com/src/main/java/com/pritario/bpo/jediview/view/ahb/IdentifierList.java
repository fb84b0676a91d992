/*
 * Shows the check identifiers of an AHB diff index as a list that allows one contiguous selection
 * and has clipboard support. The FilterConfig flags decide which identifiers are kept: new,
 * deleted, changed, or none of these. The kept identifiers are held in their natural order. A
 * renderer puts each identifier beside its description for a version string and colors the row by
 * status, but only on the Site where that status applies. New rows are green on the New side,
 * deleted rows are red on the Old side, and changed rows are yellow on both sides. Rows that exist
 * only on the other side are blanked, so two lists built from the same index and filter show the
 * same rows in the same order.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.view.common.Site;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

class IdentifierList extends JList<CheckIdentifier> implements ClipboardAdapter.ClipboardListAccess {
	public IdentifierList(FilterConfig filterConfig, AhbDiffIndex diffIndex, Site site, CheckIdentifierDescriptionProvider checkIdDescProvider, String bdewVersion) {
		// The model is filled once, here, from the filter result.
		super(new Vector<>(filterConfig.filter(diffIndex)));
		setCellRenderer(new IdentifierRenderer(filterConfig, diffIndex, site, checkIdDescProvider, bdewVersion));
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ClipboardAdapter.enable(this);
	}

	/**
	 * Each flag enables one diff status; an identifier passes the filter if any enabled flag
	 * matches it.
	 */
	public interface FilterConfig {
		boolean isNew();
		boolean isRemoved();
		boolean isChanged();
		boolean isUnChanged();

		/**
		 * Example: with only isChanged set, a changed identifier passes and an unmarked one is
		 * dropped. With only isUnChanged set, just identifiers that are neither new, deleted nor
		 * changed pass. The TreeSet keeps CheckIdentifier's natural order and keeps only one of
		 * any identifiers that compare equal.
		 */
		default SortedSet<CheckIdentifier> filter(AhbDiffIndex diffIndex) {
			return diffIndex.getMergedIdentifiers().parallelStream().filter(c ->
					(isNew() && diffIndex.isNew(c)) ||
							(isRemoved() && diffIndex.isDeleted(c)) ||
							(isChanged() && diffIndex.isChanged(c)) ||
							(isUnChanged() && !diffIndex.isNew(c) && !diffIndex.isDeleted(c) && !diffIndex.isChanged(c))
			).sorted().collect(Collectors.toCollection(TreeSet::new));
		}
	}

	private static class IdentifierRenderer extends JPanel implements ListCellRenderer<CheckIdentifier> {
		private final FilterConfig filterConfig;
		private final AhbDiffIndex diffIndex;
		private final Site site;
		private final CheckIdentifierDescriptionProvider checkIdDescProvider;
		private final String bdewVersion;
		private final JLabel west;
		private final JLabel center;

		public IdentifierRenderer(FilterConfig filterConfig, AhbDiffIndex index, Site site, CheckIdentifierDescriptionProvider checkIdDescProvider, String bdewVersion) {
			super(new BorderLayout(0, 0));
			this.filterConfig = filterConfig;
			this.diffIndex = index;
			this.site = site;
			this.checkIdDescProvider = checkIdDescProvider;
			this.bdewVersion = bdewVersion;
			// Gives the identifier column a minimum width of 60 px, so descriptions start in a
			// common column. An identifier preferring 35 px still gets 60.
			west = new JLabel("") {
				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					dim.width = Math.max(dim.width, 60);
					return dim;
				}
			};
			center = new JLabel("");
			add(west, BorderLayout.WEST);
			add(center, BorderLayout.CENTER);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends CheckIdentifier> list, CheckIdentifier value, int index, boolean isSelected, boolean cellHasFocus) {
			String identifier = value.getIdentifier();
			west.setText(identifier);
			center.setText(checkIdDescProvider.getDescription(identifier, bdewVersion));
			// The panel is transparent and the labels are opaque, so only the labels' status
			// background is painted.
			setOpaque(false);
			west.setOpaque(true);
			center.setOpaque(true);
			// Color priority is new, then deleted, then changed, then plain. New needs the New
			// site, deleted needs the Old site, and changed applies on either site. Selected rows
			// get the darker shade.
			boolean isNew = filterConfig.isNew() && Site.New.equals(site) && diffIndex.isNew(value);
			boolean isDel = filterConfig.isRemoved() && Site.Old.equals(site) && diffIndex.isDeleted(value);
			boolean isChanged = filterConfig.isChanged() && diffIndex.isChanged(value);
			Color backColor = isNew ? (isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN) : isDel ? (isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED) : isChanged ? (isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW) : (isSelected ? list.getSelectionBackground() : Color.WHITE);
			west.setBackground(backColor);
			center.setBackground(west.getBackground());
			// These are rows that belong to the other side: a new identifier seen on the Old side,
			// or a deleted one seen on the New side. The text becomes a single space rather than
			// empty, so the labels keep a text line's height and the row stays level with its
			// counterpart.
			boolean isNewFG = Site.Old.equals(site) && diffIndex.isNew(value);
			boolean isDelFG = Site.New.equals(site) && diffIndex.isDeleted(value);
			if (isNewFG || isDelFG) {
				west.setText(" ");
				center.setText(" ");
			}
			// White text on red, black on green or yellow; otherwise the list's normal or
			// selection colors.
			west.setForeground(isNew ? Color.BLACK : (isDel ? Color.WHITE : (isChanged ? Color.BLACK : (isSelected ? list.getSelectionForeground() : list.getForeground()))));
			center.setForeground(west.getForeground());
			return this;
		}
	}
}
