/*
 * Names the two filter panel layouts, PID and ANALYSE, that JFilterPanel builds.
 */
package com.pritario.bpo.jediview.view.filter;

public enum  FilterPanelComponent {
    PID,
    ANALYSE
}
