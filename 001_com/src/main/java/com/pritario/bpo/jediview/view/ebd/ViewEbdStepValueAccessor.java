/*
 * Reads one display column of an EBD step. Columns 0 and 1 give the number and step text for Ja
 * and Nein rows alike, and columns 2 to 5 give the Ja or Nein variant of result, code, cluster and
 * description. Any other index, or a null step, gives null.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;

public class ViewEbdStepValueAccessor {

    private final ViewEbdStep step;

    public String get(final int valueIndex, final boolean isJa) {

        if (step == null) {
            return null;
        }

        return switch (valueIndex) {
            case 0 -> step.getNr();
            case 1 -> step.getSchritt();
            case 2 -> isJa ? step.getErgebnisJa() : step.getErgebnisNein();
            case 3 -> isJa ? step.getCodeJa() : step.getCodeNein();
            case 4 -> isJa ? step.getClusterJa() : step.getClusterNein();
            case 5 -> isJa ? step.getDescriptionJa() : step.getDescriptionNein();
            default -> null;
        };

    }

    public ViewEbdStepValueAccessor(final ViewEbdStep step) {
        this.step = step;
    }

}
