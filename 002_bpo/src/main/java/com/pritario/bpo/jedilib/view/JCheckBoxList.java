package com.pritario.bpo.jedilib.view;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * List whose check marks live in a map keyed by element, separate from the JList selection.
 */
public class JCheckBoxList<T> extends JList<T> {

    private Map<T, Boolean> selected = new LinkedHashMap<>();

    /**
     * Constructs a new {@code JCheckBoxList}.
     *
     * @param dataModel data model
     */
    public JCheckBoxList(ListModel<T> dataModel) {
        this(dataModel, new Formatter<>() {
            @Override
            public String format(T value) {
                return String.valueOf(value);
            }
        });
    }

    /**
     * Constructs a new {@code JCheckBoxList}.
     *
     * @param dataModel data model
     * @param formatter formatter
     */
    public JCheckBoxList(ListModel<T> dataModel, Formatter<T> formatter) {
        super(dataModel);
        for (int i = 0; i < dataModel.getSize(); i++) {
            // Only elements present at construction are seeded. Equal elements share one state,
            // since the map relies on equals and hashCode.
            this.selected.put(dataModel.getElementAt(i), Boolean.FALSE);
        }
        // The renderer holds this same map, so state changes appear on the next repaint.
        this.setCellRenderer(new JCheckBoxRenderer<>(this.selected, formatter));
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = JCheckBoxList.this.locationToIndex(e.getPoint());
                // locationToIndex returns -1 only for an empty list. A click below the last row
                // maps to the nearest index, so clicks outside that row's bounds are ignored.
                if (index < 0 || !JCheckBoxList.this.getCellBounds(index, index).contains(e.getPoint())) {
                    return;
                }
                T o = JCheckBoxList.this.getModel().getElementAt(index);
                JCheckBoxList.this.selected.put(o,
                        !Boolean.TRUE.equals(JCheckBoxList.this.selected.get(o)));
                JCheckBoxList.this.repaint(JCheckBoxList.this.getCellBounds(index, index));
            }
        });
    }

    /**
     * Sets selected.
     *
     * @param sel   sel
     * @param state state
     */
    public void setSelected(Collection<T> sel, boolean state) {
        for (T e : sel) {
            // Elements not seeded at construction are ignored.
            if (this.selected.containsKey(e)) {
                this.selected.put(e, state);
            }
        }
        this.repaint();
    }

    /**
     * Gets selected.
     *
     * @return selected
     */
    public List<T> getSelected() {
        // The result follows model order, not map order.
        List<T> result = new ArrayList<>();

        for (int i = 0; i < this.getModel().getSize(); i++) {
            T o = this.getModel().getElementAt(i);
            if (Boolean.TRUE.equals(this.selected.get(o))) {
                result.add(o);
            }
        }

        return result;
    }

    /**
     * Formatter.
     *
     * @param <T> element type
     */
    public interface Formatter<T> {

        /**
         * Format string.
         *
         * @param value value
         * @return string
         */
        String format(T value);
    }

    private static class JCheckBoxRenderer<E> extends JCheckBox implements ListCellRenderer<E> {

        private final Map<E, Boolean> selected;

        private final Formatter<E> formatter;

        /**
         * Constructs a new {@code JCheckBoxRenderer}.
         *
         * @param selected  selected
         * @param formatter formatter
         */
        private JCheckBoxRenderer(Map<E, Boolean> selected, Formatter<E> formatter) {
            this.selected = selected;
            this.formatter = formatter;
            // Colours come from the look and feel, and isSelected is not used, so the JList
            // selection is never highlighted.
            this.setBackground(UIManager.getColor("List.textBackground"));
            this.setForeground(UIManager.getColor("List.textForeground"));
        }

        @Override
        public Component getListCellRendererComponent(
                JList<? extends E> list,
                E value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            this.setEnabled(list.isEnabled());
            this.setSelected(Boolean.TRUE.equals(this.selected.get(value)));
            this.setFont(list.getFont());
            this.setText(this.formatter.format(value));
            return this;
        }
    }
}
