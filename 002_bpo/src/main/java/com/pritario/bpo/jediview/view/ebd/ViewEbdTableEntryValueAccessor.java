/*
 * Maps a column index and a ja flag to the text shown for a table entry. For a ViewEbdStep,
 * indexes 0 and 1 ignore the flag, while 2 to 6 pick the ja or the nein variant. A ViewEbdText
 * answers only index 1. A null entry or any other index gives null.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdText;

public class ViewEbdTableEntryValueAccessor {

    private final ViewEbdTableEntry tableEntry;

    public String get(int valueIndex, boolean ja) {
        if (tableEntry == null) {
            return null;
        }

        if (tableEntry instanceof ViewEbdStep) {
            ViewEbdStep s = (ViewEbdStep) tableEntry;
            switch (valueIndex) {
                case 0:
                    return s.getNr();
                case 1:
                    return s.getSchritt();
                case 2:
                    // For example, get(3, false) on a step returns getCodeNein, and get(3, true)
                    // returns getCodeJa.
                    return ja ? s.getErgebnisJa() : s.getErgebnisNein();
                case 3:
                    return ja ? s.getCodeJa() : s.getCodeNein();
                case 4:
                    return ja ? s.getClusterJa() : s.getClusterNein();
                case 5:
                    return ja ? s.getDescriptionJa() : s.getDescriptionNein();
                case 6:
                    return ja ? s.getHinweisJa() : s.getHinweisNein();
                default:
                    return null;
            }
        } else if (tableEntry instanceof ViewEbdText && valueIndex == 1) {
            return ((ViewEbdText) tableEntry).getText();
        }
        return null;
    }

    public ViewEbdTableEntryValueAccessor(ViewEbdTableEntry tableEntry) {
        this.tableEntry = tableEntry;
    }

}
