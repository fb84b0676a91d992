/*
 * Builds a MigVersionChooser on the fixture summaries with a callback that does nothing. It checks
 * that a sector filter or an empty business-process selection leaves no version to choose. It also
 * checks that the reset button is enabled only while a filter is set and brings back the default
 * pair.
 */
package com.pritario.bpo.jediview.view;

import static com.pritario.bpo.jediview.view.StartTestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jediview.view.common.MultiSelectComboBox;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class MigVersionChooserTest {

    @Test
    void filtersHideVersionsAndResetBringsThemBack() throws Exception {
        final MigVersionChooser chooser = new MigVersionChooser(JvwFixture.writeAll(), () -> { });
        final JButton reset = find(chooser, JButton.class, b -> "Filter zurücksetzen".equals(b.getText()));
        assertFalse(reset.isEnabled());

        // The combo whose third item is Gas; picking Gas leaves no fixture version, so the left
        // side becomes null.
        find(chooser, JComboBox.class, c -> "Gas".equals(c.getItemAt(2))).setSelectedItem("Gas");
        assertNull(chooser.getLeft());
        assertTrue(reset.isEnabled());
        reset.doClick();
        // After a reset the left side is S1.1 again, as the right side is S1.2 after the second
        // reset below.
        assertEquals("S1.1", chooser.getLeft().getBdewVersion());
        assertFalse(reset.isEnabled());

        // the business-process box sits in the panel; without GPKE no version is left
        find(chooser, MultiSelectComboBox.class, b -> true).clearSelection();
        assertNull(chooser.getLeft());
        assertTrue(reset.isEnabled());
        reset.doClick();
        assertEquals("S1.2", chooser.getRight().getBdewVersion());
    }
}
