/*
 * Column header for an EbdList scroll pane, with labels for EBD, role, description and business
 * case laid out like the rows of EbdRenderer. The header always takes the list's preferred width,
 * so it spans and scrolls with the list columns.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

class EbdListHeader extends JPanel implements JEdiViewResource {

    private final JComponent scrollComponent;

    public EbdListHeader(EbdList scrollComponent) {
        super(new BorderLayout());
        this.scrollComponent = scrollComponent;

        // Each fixed-column label is at least the list's column width, matching the minimums used
        // in the row renderer.
        final JLabel ebd = new JLabel(getString("ebdcomponent.tablelist.ebd")){
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                dim.width = Math.max(dim.width, scrollComponent.getEbdNameColumnWidth());
                return dim;
            }
        };

        final JLabel role = new JLabel(getString("ebdcomponent.tablelist.role")){
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                dim.width = Math.max(dim.width, scrollComponent.getRoleColumnWidth());
                return dim;
            }
        };

        final JLabel description = new JLabel(getString("ebdcomponent.tablelist.description")){
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                dim.width = Math.max(dim.width, scrollComponent.getDescriptionColumnWidth());
                return dim;
            }
        };

        final JLabel prozess = new JLabel(getString("ebdcomponent.tablelist.businesscase"));

        // Same layout and 5-pixel gap as the renderer's fixed columns; the business case label
        // fills the rest.
        final JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        fixedColumns.add(ebd);
        fixedColumns.add(role);
        fixedColumns.add(description);

        add(fixedColumns, BorderLayout.WEST);
        add(prozess, BorderLayout.CENTER);
        setBorder(new MatteBorder(0, 0, 1, 0, Color.BLACK));
    }

    /**
     * The width follows the list, which via MaxWidth is the widest list of its group, so both
     * headers get the same width.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(scrollComponent.getPreferredSize().width, super.getPreferredSize().height);
    }
}
