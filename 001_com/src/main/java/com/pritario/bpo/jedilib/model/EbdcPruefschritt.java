/*
 * Immutable check step of an EbdcTable: a number, the step text and its prozess, then for the Ja
 * branch and the Nein branch each a code, ergebnis, cluster and description. It is the step
 * counterpart to EbdcCode under EbdcTableEntry, with the step columns of the deprecated EbdcItem
 * plus prozess.
 */
package com.pritario.bpo.jedilib.model;

import lombok.Getter;

@Getter
public class EbdcPruefschritt implements EbdcTableEntry {

    private final String nr;
    private final String schritt;
    private final String prozess;
    private final String codeJa;
    private final String ergebnisJa;
    private final String clusterJa;
    private final String descriptionJa;
    private final String codeNein;
    private final String ergebnisNein;
    private final String clusterNein;
    private final String descriptionNein;

    /**
     * Arguments are stored unchecked, so any of them may be null.
     */
    public EbdcPruefschritt(String nr, String schritt, String prozess, String codeJa, String ergebnisJa, String clusterJa, String descriptionJa, String codeNein, String ergebnisNein, String clusterNein, String descriptionNein) {
        this.nr = nr;
        this.schritt = schritt;
        this.prozess = prozess;
        this.codeJa = codeJa;
        this.ergebnisJa = ergebnisJa;
        this.clusterJa = clusterJa;
        this.descriptionJa = descriptionJa;
        this.codeNein = codeNein;
        this.ergebnisNein = ergebnisNein;
        this.clusterNein = clusterNein;
        this.descriptionNein = descriptionNein;
    }
}
