/*
 * Holds one measurement product entry and defines when two entries count as equal.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewMessprodukt {
    private final String code;
    private final String bezeichnung;
    private final String fluss;
    private final String uebermittlungsweg;
    private final String uebermittlungsintervall;
    private final String ausloeser;
    private final String frist;
    private final String konfigurationsprioritaet;
    private final String nutzbarAb;
    private final String bestellbareMarktrollen;
    private final String kapitel;

    /**
     * Compares ten fields with Objects.equals: code, bezeichnung, uebermittlungsweg,
     * uebermittlungsintervall, ausloeser, frist, konfigurationsprioritaet, nutzbarAb, kapitel and
     * bestellbareMarktrollen. fluss is not compared, so two entries that differ only in fluss are
     * equal. Null fields count as equal to each other, and an instance of another class never
     * matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewMessprodukt that = (ViewMessprodukt) o;
        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(bezeichnung, that.bezeichnung)) return false;
        if (!Objects.equals(uebermittlungsweg, that.uebermittlungsweg))
            return false;
        if (!Objects.equals(uebermittlungsintervall, that.uebermittlungsintervall))
            return false;
        if (!Objects.equals(ausloeser, that.ausloeser)) return false;
        if (!Objects.equals(frist, that.frist)) return false;
        if (!Objects.equals(konfigurationsprioritaet, that.konfigurationsprioritaet))
            return false;
        if (!Objects.equals(nutzbarAb, that.nutzbarAb)) return false;
        if (!Objects.equals(kapitel, that.kapitel)) return false;
        return Objects.equals(bestellbareMarktrollen, that.bestellbareMarktrollen);
    }
}
