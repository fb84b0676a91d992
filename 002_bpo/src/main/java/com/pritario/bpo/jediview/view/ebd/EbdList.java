/*
 * Shows the merged EBD tables as a one-line-per-table list for one side of a diff, where the Site
 * chosen at construction decides whether each row shows the old or the new version of a table. The
 * inner EbdRenderer fills fixed-width code, role and description columns plus a free business-case
 * column, builds an HTML tooltip and colours the row by its diff state. Several lists can share
 * one MaxWidth, which makes every list report the widest natural width of the group so their
 * columns and scroll ranges match.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.jediview.util.JEdiViewResource;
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

/**
 * JList für Listing der verfügbaren EBD Tabellen
 *
 */
public class EbdList extends JList<MergedEbdTable> implements ClipboardAdapter.ClipboardListAccess, JEdiViewResource {

    /**
     * Width group shared with the other lists of the same view; consulted on every
     * getPreferredSize call.
     */
    private final MaxWidth maxWidth;
    private final Vector<MergedEbdTable> tables;

    /**
     * The given vector is both the JList data and what getTables returns, so callers that pass one
     * vector to two lists get rows that correspond index by index.
     */
    public EbdList(final Vector<MergedEbdTable> tables, DiffConfigInput<ViewConfiguration> diffConfigInput, Site site, MaxWidth maxWidth) {
        super(tables);
        this.tables = tables;
        this.maxWidth = maxWidth;
    	this.setCellRenderer(new EbdRenderer(diffConfigInput, site));
    	this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    	
		ClipboardAdapter.enable(this);
    }
    
    /**
     * Fixed minimum column widths in pixels, read by the cell renderer labels and by EbdListHeader
     * so header and row columns line up.
     */
    public int getEbdNameColumnWidth() {
    	return 65;
    }
    
    public int getRoleColumnWidth() {
    	return 60;
    }
    
    public int getDescriptionColumnWidth() {
    	return 275;
    }

    /**
     * When the group holds lists, the width is the widest natural width of the group; for an empty
     * group getMaxWidth returns -1 and the list's own size is used. The height always stays the
     * list's own.
     */
    @Override
    public Dimension getPreferredSize() {
        int width = maxWidth.getMaxWidth();
        Dimension preferredSize = super.getPreferredSize();
        return width >= 0 ? new Dimension(width, preferredSize.height) : preferredSize;
    }

    /**
     * Must bypass the override: MaxWidth calls this for every member, and calling getPreferredSize
     * instead would re-enter getMaxWidth without end.
     */
    private Dimension getOriginalPreferredSize() {
        return super.getPreferredSize();
    }

	/**
	 * baut Tooltip mit Beschreibung, Business Case und Prüfhinweis Code : Beschreibung
	 */
	private String getTooltipText(final ViewEbdTable ebdTable, CheckIdentifierDescriptionExtractor descriptionExtractor) {
		String txt = "<b>" + getString("ebdcomponent.tablelist.description") + "</b><br>" + ebdTable.getDescription()
				+ "<br>";
		txt += "<b>" + getString("ebdcomponent.tablelist.businesscase") + "</b><br>" + ebdTable.getBusinessCase()
				+ "<br>";

		// With no check identifiers the section is left out; one identifier gets the singular
		// heading, two or more get the plural heading and one line each, joined by <br>.
		final int cntPI = ebdTable.getCheckIdentifiers().size();
		if (cntPI > 0) {
			if (cntPI == 1)
				txt += "<b>" + getString("ebdcomponent.tablelist.checkIdentifier") + "</b><br>";
			else
				txt += "<b>" + getString("ebdcomponent.tablelist.checkIdentifiers") + "</b><br>";
			// Each identifier is shown as "identifier - description". Without an extractor (API
			// lists) or a description for it, the bare identifier is shown.
			txt += ebdTable.getCheckIdentifiers().stream().map(
					identifier -> Utils.nullSafe(descriptionExtractor != null ? descriptionExtractor.getDescription(identifier) : null, d -> identifier + " - " + d, identifier))
					.collect(Collectors.joining("<br>"));
		}

		return Utils.convertToHtmlText(txt);
	}

	public Vector<MergedEbdTable> getTables() {
		return tables;
	}

    /**
     * Collects the lists that should share one width; add returns this so calls can be chained.
     */
    public static class MaxWidth {
        private final Collection<EbdList> components = new ArrayList<>();

        /**
         * Example: natural widths 420 and 510 give 510 for both lists; with no lists added the
         * result is -1.
         */
        public int getMaxWidth() {
            return components.stream()
                    .map(EbdList::getOriginalPreferredSize)
                    .map(dim -> dim.width)
                    .max(Integer::compareTo)
                    .orElse(-1);
        }

        public MaxWidth add(EbdList list) {
            components.add(list);
            return this;
        }
    }

    /**
     * One panel is reused for every row and refilled on each call, so every label must be reset
     * before it is used.
     */
    private class EbdRenderer extends JPanel implements ListCellRenderer<MergedEbdTable> {

        private final Site site;
        private final CheckIdentifierDescriptionExtractor descriptionExtractor;
        private final JLabel ebdCodeLabel;
        private final JLabel ebdRoleLabel;
        private final JLabel ebdDescriptionLabel;
        private final JLabel ebdBusinessCaseLabel;

        public EbdRenderer(final DiffConfigInput<ViewConfiguration> diffConfigInput, Site site) {
            super(new BorderLayout(0,0));
            this.site = site;
            // Check-identifier descriptions are read from the left message for the Old site and
            // from the right message otherwise; with no diff input the tooltip shows bare
            // identifiers.
            this.descriptionExtractor = diffConfigInput != null ? new CheckIdentifierDescriptionExtractor(site == Site.Old ? diffConfigInput.getLeftMessage() : diffConfigInput.getRightMessage()) : null;

            // The code and role labels are at least their column width but may grow for longer
            // text.
            ebdCodeLabel = new JLabel("") {
                public Dimension getPreferredSize() {
                    final Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, getEbdNameColumnWidth());
                    return dim;
                }
            };
            ebdRoleLabel = new JLabel("") {
                public Dimension getPreferredSize() {
                    final Dimension dim = super.getPreferredSize();
                    dim.width = Math.max(dim.width, getRoleColumnWidth());
                    return dim;
                }
            };
            // The description label is always exactly its column width, whatever the text length.
            ebdDescriptionLabel = new JLabel("") {
                public Dimension getPreferredSize() {
                    final Dimension dim = super.getPreferredSize();
                    dim.width = getDescriptionColumnWidth();
                    return dim;
                }
            };
            ebdBusinessCaseLabel = new JLabel("");

            // Same FlowLayout and gap as EbdListHeader, so the three fixed columns sit under their
            // header labels; the business case takes the remaining width.
            final JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            fixedColumns.add(ebdCodeLabel);
            fixedColumns.add(ebdRoleLabel);
            fixedColumns.add(ebdDescriptionLabel);

            add(fixedColumns, BorderLayout.WEST);
            add(ebdBusinessCaseLabel, BorderLayout.CENTER);

            // The children stay transparent so the row colour set on this panel shows through.
            fixedColumns.setOpaque(false);
            ebdCodeLabel.setOpaque(false);
            ebdRoleLabel.setOpaque(false);
            ebdDescriptionLabel.setOpaque(false);
            ebdBusinessCaseLabel.setOpaque(false);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends MergedEbdTable> ebdTableList, MergedEbdTable mergedEbdTable, int i, boolean isSelected, boolean cellHasFocus) {
            // A single space rather than empty text keeps each label one text line high, and
            // clearing the tooltip keeps a previous row's tooltip from sticking to a row without a
            // table.
            setOpaque(true);
            ebdCodeLabel.setText(" ");
            ebdRoleLabel.setText(" ");
            ebdDescriptionLabel.setText(" ");
            ebdBusinessCaseLabel.setText(" ");
            setToolTipText(null);

            if (mergedEbdTable != null) {
                // If the table is missing on this side, the labels stay blank but the row is still
                // coloured, keeping it aligned with the other list's row.
                final ViewEbdTable ebdTable = Site.New == site ? mergedEbdTable.getNewTable() : mergedEbdTable.getOldTable();
                if (ebdTable != null) {
                    ebdCodeLabel.setText(mergedEbdTable.getTableName());
                    ebdRoleLabel.setText(ebdTable.getRole());
                    ebdDescriptionLabel.setText(ebdTable.getDescription());
                    ebdBusinessCaseLabel.setText(ebdTable.getBusinessCase());
                    setToolTipText(getTooltipText(ebdTable, descriptionExtractor));
                }

                // A new table is marked only on the New side and a deleted one only on the Old
                // side; changed is marked on both.
                final boolean isNew = Site.New == site && mergedEbdTable.isNew();
                final boolean isDel = Site.Old == site && mergedEbdTable.isDeleted();
                final boolean isChanged = mergedEbdTable.isChanged();
                // Priority is new, then deleted, then changed, then plain; selection darkens the
                // diff colour. Example: a deleted, changed table on the Old side renders red,
                // darker red if selected.
                final Color backColor = isNew ? isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN :
                        isDel ? isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED :
                            isChanged ? isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW :
                                isSelected ? ebdTableList.getSelectionBackground() : Color.WHITE;

                setBackground(backColor);
                // White text only on the red deleted background; other diff colours use black,
                // plain rows use the list's normal or selection colour.
                ebdCodeLabel.setForeground(isNew ? Color.BLACK :
                    isDel ? Color.WHITE :
                        isChanged ? Color.BLACK :
                    isSelected ? ebdTableList.getSelectionForeground() : ebdTableList.getForeground());

                // All four labels take the code label's colour so the row reads uniformly.
                ebdRoleLabel.setForeground(ebdCodeLabel.getForeground());
                ebdDescriptionLabel.setForeground(ebdCodeLabel.getForeground());
                ebdBusinessCaseLabel.setForeground(ebdCodeLabel.getForeground());
            }
            return this;
        }
    }
}
