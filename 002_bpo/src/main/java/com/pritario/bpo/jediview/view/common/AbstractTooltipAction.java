package com.pritario.bpo.jediview.view.common;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action which also sets a tooltip (ShortDescription)
 */
public abstract class AbstractTooltipAction extends AbstractAction {

    /**
     * uses the name as text and as tooltip
     *
     * @param name name of the action, also used as tooltip
     */
    public AbstractTooltipAction(String name) {
        // The name doubles as the tooltip.
        this(name, name);
    }

    /**
     * re use action in multiple context with different tooltips
     *
     * @param name name of the action
     * @param tooltip tooltip of the action
     */
    public AbstractTooltipAction(String name, String tooltip) {
        super(name);

        // SHORT_DESCRIPTION is the key Swing buttons read for their tooltip.
        putValue(SHORT_DESCRIPTION, tooltip);
    }

    /**
     * @param name name of the action, also used as tooltip
     * @param icon a small ImageIcon
     */
    public AbstractTooltipAction(String name, Icon icon) {
        super(name, icon);

        // With an icon, the name is still used as the tooltip.
        putValue(SHORT_DESCRIPTION, name);
    }
}
