package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer for lists of role short names (Marktrollen)
 */
public class RoleListRenderer extends DefaultListCellRenderer implements JEdiViewResource {

    /**
     * {@inheritDoc}
     * <p>
     * Renders a role short name followed by its name.
     *
     * @param list      The {@link JList} we're painting.
     * @param value     The value returned by list.getModel().getElementAt(index).
     * @param index     The cells index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return comp A component whose paint method
     * will render the cell.
     */
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        String showValue;
        if (value != null) {
            // value must be a String short name, or the cast throws.
            String name = getString(Role.roleToResourceKey.get((String) value));
            // NB with a found name shows "NB - " plus that name. Without a name, only the short
            // name is shown.
            if (name != null) {
                showValue = value + " - " + name;
            } else {
                showValue = (String) value;
            }
        } else {
            // null is passed on to the default renderer unchanged.
            showValue = null;
        }

        return super.getListCellRendererComponent(list, showValue, index, isSelected, cellHasFocus);
    }
}
