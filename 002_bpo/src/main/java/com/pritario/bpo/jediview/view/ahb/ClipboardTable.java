/*
 * A JEdiTable registered with ClipboardAdapter, which reads cell text through getTextAt;
 * single-interval selection keeps copied rows contiguous.
 */
package com.pritario.bpo.jediview.view.ahb;

import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.JEdiTable;
import com.pritario.bpo.jedilib.view.ViewUtil;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * JTable with clipboard support via {@link ClipboardAdapter}.
 */
public final class ClipboardTable
        extends JEdiTable implements ClipboardAdapter.ClipboardTableAccess
{
    /**
     * Constructor.
     *
     * @param dm TableModel
     */
    public ClipboardTable(final TableModel dm)
    {
        super(dm);
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        ClipboardAdapter.enable(this);
    }

    /**
     * @see ClipboardAdapter.ClipboardTableAccess
     */
    @Override
    public String getTextAt(final int row, final int col)
    {
        // Text is taken from the component the renderer would paint, unselected and unfocused, so
        // copies match the display; without a renderer, an empty string.
        final TableCellRenderer renderer = getTable().getCellRenderer(row, col);
        if (renderer != null) {
            return ViewUtil
                    .getText(renderer
                            .getTableCellRendererComponent(getTable(), getValueAt(row, col), false, false, row, col));
        }

        return ""; //$NON-NLS-1$
    }
}
