/*
 * Immutable table entry holding nr, schritt and prozess plus two parallel sets of code, ergebnis,
 * cluster, description and hinweis, one set suffixed Ja and one Nein, all stored exactly as
 * passed.
 */
package com.pritario.bpo.jedilib.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class EbdcPruefschritt implements EbdcTableEntry {
    private final String nr;
    private final String schritt;
    private final String prozess;
    private final String codeJa;
    private final String ergebnisJa;
    private final String clusterJa;
    private final String descriptionJa;
    private final String hinweisJa;
    private final String codeNein;
    private final String ergebnisNein;
    private final String clusterNein;
    private final String descriptionNein;
    private final String hinweisNein;
}
