/*
 * Deprecated holder with two separate field groups: a code row with code, description, state,
 * expression and conditions, and a check step with nr, schritt and the Ja and Nein columns (code,
 * ergebnis, cluster, description). Each constructor fills one group and leaves the other null, and
 * only getters exist, so nothing changes after construction.
 */
package com.pritario.bpo.jedilib.model;

import lombok.Getter;

import java.util.List;

/**
 * Diese Klasse soll zur Datenhaltung dienen
 * */
@Deprecated
@Getter
public class EbdcItem {

    private String code;
    private String description;
    private String state;
    private String expression;
    private List<String> conditions;
    //Attribute fuer die Prüfschritte Qualifier-Werte
    private String nr;
    private String schritt;
    private String codeJa;
    private String ergebnisJa;
    private String clusterJa;
    private String descriptionJa;
    private String codeNein;
    private String ergebnisNein;
    private String clusterNein;
    private String descriptionNein;

    /**
     * The conditions list is stored as passed, not copied, unlike EbdcCode, which keeps conditions
     * as one string.
     */
    public EbdcItem(String code, String description, String state, String expression, List<String> conditions) {
        this.code = code;
        this.description = description;
        this.state = state;
        this.expression = expression;
        this.conditions = conditions;
    }

    /**
     * Unlike EbdcPruefschritt, this form has no prozess field.
     */
    public EbdcItem(String nr, String schritt, String codeJa, String ergebnisJa, String clusterJa, String descriptionJa,
                    String codeNein, String ergebnisNein, String clusterNein, String descriptionNein) {
        this.nr = nr;
        this.schritt = schritt;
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
