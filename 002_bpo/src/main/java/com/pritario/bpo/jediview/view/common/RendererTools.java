package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.awt.Color;

/**
 * A utility class for rendering classes so they don't need to duplicate the same code
 */
public class RendererTools {
    /**
     * takes the {@link ViewDiffStatus} and sets the column background according to the status
     *
     * @param status       the {@link ViewDiffStatus} for this column
     * @param isSelected   whether the cell is currently selected. If so, the method will return a slightly darker
     *                     variation of the color indicating the status
     * @param currentBackground the background which the cell would have by default
     * @return the color of the background depending on the given status
     */
    public static Color setColumnBackgroundByStatus(ViewDiffStatus status, boolean isSelected,
                                                    Color currentBackground) {
        // A null status throws here.
        if (status.equals(ViewDiffStatus.NEW)) {
            // A selected cell gets a darker shade of the same status colour.
            return isSelected ? MigDiffTreeRenderer.COLOR_GREEN.darker() : MigDiffTreeRenderer.COLOR_GREEN;
        } else if (status.equals(ViewDiffStatus.DELETED)) {
            return isSelected ? MigDiffTreeRenderer.COLOR_RED.darker() : MigDiffTreeRenderer.COLOR_RED;
        } else if (status.equals(ViewDiffStatus.DIFFERENT)) {
            return isSelected ? MigDiffTreeRenderer.COLOR_YELLOW.darker() : MigDiffTreeRenderer.COLOR_YELLOW;
        } else {
            // Any other status keeps the default background.
            return currentBackground;
        }
    }

    /**
     * takes an {@link Boolean} and return an X for true and "" for all other cases
     *
     * @param item {@link Boolean} to be converted
     * @return "X" or empty {@link String}
     */
    public static String returnStringFromBoolean(Boolean item) {
        // Both null and false give "".
        return item != null && item ? "X" : "";
    }

    /**
     * adds a description text and a mark for a boolean or the text of the item to the tooltip text;
     * texts longer than 150 characters are converted to html
     *
     * @param oldText {@link String}
     * @param desc    optional shown human readable info
     * @param item    will be transformed to show
     * @return the old text and the String representation of the new item
     */
    public static String addChangesToTooltip(String oldText, String desc, Object item) {
        if (item instanceof Boolean) {
            // desc must not be null. A false value shows a space, not "". With oldText "", desc "
            // Name " and true, the result is "Name: X<br>".
            return oldText + desc.trim() + ": " + (((Boolean) item) ? "X" : " ") + "<br>";
        } else {
            // For any value other than a Boolean, item must not be null.
            String text = item.toString();

            // The limit is exclusive: a text of exactly 150 characters stays plain.
            if (text.length() > 150) {
                return oldText + desc.trim() + ": " + Utils.convertToHtmlText(text, false) + "<br>";
            } else {
                return oldText + desc.trim() + ": " + text + "<br>";
            }
        }
    }
}
