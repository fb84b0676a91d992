/*
 * Shows business process names as a sorted list whose rows are coloured by diff status and set in
 * bold when marked. The constructor sorts the map keys into the list model and installs one shared
 * renderer. For each row, the renderer looks the name up in the same map to pick the background
 * and checks the mark list for the bold style. The minimum name column width comes from
 * getNameColumnWidth, which is read each time the label is measured.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class BusinessList extends JList<String>
{
    /**
     * One panel instance is reused for every row, so each call resets the text, background and
     * foreground, and nothing from the previous row carries over.
     */
    private class BusinessRenderer extends JPanel implements ListCellRenderer<String>
    {
        private final JLabel nameLabel;
        /**
         * Must hold a status for every name in the list, since each row is looked up here when
         * painted.
         */
        private final Map<String, ViewDiffStatus> businessProcesses;
        private final List<String> markItemList;

        public BusinessRenderer(Map<String, ViewDiffStatus> businessProcesses, List<String> markItemList)
        {
            super(new BorderLayout(0, 0));
            this.businessProcesses = businessProcesses;
            this.markItemList = markItemList;
            // the name label has a fixed minimum width
            nameLabel = new JLabel("")
            {

                @Override
                public Dimension getPreferredSize()
                {
                    Dimension dim = super.getPreferredSize();
                    // Keeps the name column at least getNameColumnWidth() wide: a 120 px name still
                    // takes 200 px, and a 260 px name keeps 260 px.
                    dim.width = Math.max(dim.width, getNameColumnWidth());
                    return dim;
                }

            };
            // The label sits in a centred flow panel with 5 px horizontal gaps, placed on the west
            // side so it keeps its preferred width instead of stretching across the row.
            JPanel fixedColumns = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            fixedColumns.add(nameLabel);

            add(fixedColumns, BorderLayout.WEST);
            // Both inner components are transparent, so the row background set on the outer panel
            // shows through them.
            fixedColumns.setOpaque(false);
            nameLabel.setOpaque(false);
        }

        @Override
        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList<? extends String> list, String value, int index,
                boolean isSelected, boolean cellHasFocus)
        {
            // Opaque so the status colour chosen below is actually painted behind the label.
            setOpaque(true);

            if (markItemList.contains(value))
            {
                // marked items are shown in bold
                nameLabel.setText("<html><b>" + value + "</b></html>");
            }
            else
            {
                nameLabel.setText(value);
            }

            Color backColor;
            ViewDiffStatus status = businessProcesses.get(value);
            if (status.equals(ViewDiffStatus.DIFFERENT))
            {
                // Selected rows get a darker shade of the same status colour, so the selection
                // stays visible without hiding the status.
                backColor = isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker()
                        : MigDiffTreeRenderer.COLOR_YELLOW;
            }
            else if (status.equals(ViewDiffStatus.NEW))
            {
                backColor = isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker()
                        : MigDiffTreeRenderer.COLOR_GREEN;
            }
            else if (status.equals(ViewDiffStatus.DELETED))
            {
                backColor = isSelected ? MigDiffTreeRenderer.COLOR_RED.darker()
                        : MigDiffTreeRenderer.COLOR_RED;
            }
            else
            {
                // Any other status, such as SAME, uses the list's normal selection colour or plain
                // white.
                backColor = isSelected ? list.getSelectionBackground() : Color.WHITE;
            }
            setBackground(backColor);
            nameLabel.setForeground(Color.BLACK);
            return this;
        }
    }

    public BusinessList(Map<String, ViewDiffStatus> businessProcesses, List<String> markItemList)
    {
        // Rows follow the natural string order of the map keys: keys "b", "A", "a" appear as "A",
        // "a", "b", and each key appears once.
        super(new Vector<>(businessProcesses.keySet().stream().sorted().collect(Collectors.toList())));

        setCellRenderer(new BusinessRenderer(businessProcesses, markItemList));
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setBorder(BorderFactory.createLineBorder(Color.black));
    }

    /**
     * @return minimum width of the name column
     */
    public int getNameColumnWidth()
    {
        // Fixed at 200 px; the renderer's label widens to this value but never shrinks below its
        // own text width.
        return 200;
    }

}
