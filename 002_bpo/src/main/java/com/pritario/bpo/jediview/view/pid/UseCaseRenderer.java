/*
 * Renders table cells for use-case rows. Every cell value is the whole use case, and
 * getColumnValue turns it into the text for that column. For each cell it sets a tooltip, lets the
 * default renderer apply text and selection colours, then overrides the colours by diff status.
 * For changed rows it appends the old values from getChanges to the tooltip. Rows whose identifier
 * is in the mark list are drawn in bold. getColumnValue is static and is also used by the table
 * for copying and for reading the selected row.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.common.RendererTools;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.pid.MergedUseCase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class UseCaseRenderer extends DefaultTableCellRenderer implements JEdiViewResource
{

    /**
     * Compared only against the use case's check identifier, not the text shown in the cell.
     */
    private final List<String> markItemList;

    /**
     * Constructor
     * @param markItemList list with identifiers that should be marked
     */
    public UseCaseRenderer(List<String> markItemList)
    {
        super();
        this.markItemList = markItemList;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Colours are reset from the table first because this one label is reused for every cell.
        setForeground(table.getForeground());
        setBackground(table.getBackground());

        MergedUseCase useCase = (MergedUseCase) value;
        String columnValue = getColumnValue(column, useCase);
        setHorizontalAlignment(SwingConstants.LEADING);
        // The action column (4) and the ebd column (7) list each entry on its own line when there
        // is more than one; see setMultiLineTooltip.
        if (column == 4 || column == 7)
            setMultiLineTooltip(columnValue, column == 7 ? useCase.getEbds() : useCase.getActions());
        else
            setToolTipText(Utils.convertToHtmlText(columnValue));

        // The super call returns this same label with the text and the table's selection colours
        // applied, so the status colours below must come after it to take effect.
        JLabel defaultRenderer = (JLabel) super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
        
        // set background and tooltip
        ViewDiffStatus status = useCase.getStatus();
        // A SAME or missing status keeps the default colours and the tooltip set above.
        if (status != null && !status.equals(ViewDiffStatus.SAME))
        {
            setBackground(RendererTools.setColumnBackgroundByStatus(status, isSelected, getBackground()));
            setForeground(isSelected ? Color.BLACK : table.getForeground());

            // The order and identifier columns keep the tooltip set above, while the other columns
            // replace it here.
            if (column > 1)
            {
                // type, description, action, sender, receiver, ebd
                if (status.equals(ViewDiffStatus.DIFFERENT))
                {
                    setToolTipText(String.format("<html>%s<br><br>%s</html>", Utils.convertToHtmlText(columnValue, false), getChanges(useCase)));
                }
                else
                {
                    setToolTipText(Utils.convertToHtmlText(columnValue));
                }
            }
        }

        // check if it is necessary to mark this line
        if (markItemList.contains(useCase.getCheckIdentifier()))
        {
            // Derives from the font the super call has just set, so the bold style does not stick
            // to later unmarked rows.
            defaultRenderer.setFont(getFont().deriveFont(Font.BOLD));
        }
        return defaultRenderer;
    }

    /**
     * Set tooltip with multi-line description of an action.
     *
     * @param columnValue Value of current cell.
     * @param actionList List of actions
     */
    private void setMultiLineTooltip(String columnValue, Collection<String> actionList)
    {
        // Zero or one entry falls back to the plain cell text. For example, actions "a" and "b"
        // give a tooltip with "- a" and "- b" on separate lines.
        if (actionList != null && !actionList.isEmpty() && actionList.size() > 1)
        {
            String actionString = actionList.stream().map(action -> String.format("- %s<br>", Utils.convertToHtmlText(action, false))).collect(Collectors.joining());
            setToolTipText(String.format("<html>%s</html>", actionString));
        }
        else
        {
            setToolTipText(Utils.convertToHtmlText(columnValue));
        }
    }

    /**
     * Adds each old value that is set and counts them to choose the heading. With an old
     * description and old ebds set, index reaches 2 and the plural "pid.useCase.changes" heading
     * is used. With only one, the singular heading is used.
     */
    private String getChanges(MergedUseCase useCase)
    {
        String changes = "";
        int index = 0;
        if (useCase.getOldDescription() != null)
        {
            changes = RendererTools.addChangesToTooltip(changes, getString("pid.useCase.description"), useCase.getOldDescription());
            index++;
        }

        if (useCase.getOldAction() != null)
        {
            changes = RendererTools.addChangesToTooltip(changes, getString("pid.useCase.action"), useCase.getOldAction());
            index++;
        }

        if (useCase.getOldEbds() != null)
        {
            changes = RendererTools.addChangesToTooltip(changes, getString("pid.useCase.ebd"), String.join(", ", useCase.getOldEbds()));
            index++;
        }

        if (useCase.getOldInteractorPairs() != null)
        {
            // Old roles are shown as "sender -> recipient" pairs joined by commas.
            changes = RendererTools.addChangesToTooltip(changes, getString("filter.role"), useCase.getOldInteractorPairs().stream()
                    .map(ip -> ip.getSender() + " -> " + ip.getRecipient()).collect(Collectors.joining(", ")));
            index++;
        }

        if (index > 1)
        {
            return String.format("<b>%s</b><br>%s", getString("pid.useCase.changes"), changes);
        }
        return String.format("<b>%s</b><br>%s", getString("pid.useCase.change"), changes);
    }

    /**
     * @param column column index
     * @param useCase use case of the row
     * @return text shown in the given column
     */
    public static String getColumnValue(int column, MergedUseCase useCase)
    {
        Collection<InteractorPair> interactorPairs = useCase.getInteractorPairs();
        String sender;
        String receiver;
        if (interactorPairs != null)
        {
            // Senders and recipients are each de-duplicated and sorted. For example, pairs B->X,
            // A->X and B->Y give sender "A, B" and receiver "X, Y". Without pairs, both are empty
            // strings rather than null.
            sender = useCase.getInteractorPairs().stream().map(InteractorPair::getSender).distinct().sorted().collect(Collectors.joining(", "));
            receiver = useCase.getInteractorPairs().stream().map(InteractorPair::getRecipient).distinct().sorted().collect(Collectors.joining(", "));
        }
        else
        {
            sender = "";
            receiver = "";
        }

        switch (column)
        {
            // Columns 0, 4 and 7 return null when their source list is missing, unlike the sender
            // and receiver columns.
            case 0:
                // order 
                return useCase.getOrder() != null ? String.join(", ", useCase.getOrder()) : null;
            case 1:
                // identifier
                return useCase.getCheckIdentifier();
            case 2:
                // message type
                String identifier = useCase.getCheckIdentifier();
                if (identifier == null)
                    return "";

                // The type is derived from the identifier, and an identifier with no known type
                // gives an empty cell.
                Message.Type type = Utils.getIdentifierType(identifier);

                return type != null ? type.name() : "";
            case 3:
                // description or api-webservice
                return useCase.getDescription();
            case 4:
                // action
                return useCase.getActions() != null ? String.join(", ", useCase.getActions()) : null;
            case 5:
                // sender
                return sender;
            case 6:
                // receiver
                return receiver;
            case 7:
                // ebd's
                return useCase.getEbds() != null ? String.join(", ", useCase.getEbds()) : null;
        }
        // Any column outside 0 to 7 yields null.
        return null;
    }
}
