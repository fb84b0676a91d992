/*
 * Three enum targets; ordinal() follows declaration order, ZAEHLER 0 to MENGENUMWERTER 2.
 */
package com.pritario.bpo.rcutil.edifact.common.db;

public enum GeraetTarget {
    ZAEHLER, SM_GATEWAY, MENGENUMWERTER
}
