package com.pritario.bpo.jediview.view.common;

/**
 * Lieferrichtung (Verbrauch oder Erzeugung)
 */
public enum Lieferrichtung {
    /**
     * Declaration order fixes ordinal() and the natural ordering.
     */
    VERBRAUCH,
    ERZEUGUNG
}
