package com.pritario.bpo.jediview.view.common;

/**
 * Medium (Gas oder Strom)
 */
public enum Medium {
    /**
     * Declaration order fixes ordinal() and the natural ordering.
     */
    GAS,
    STROM
}
