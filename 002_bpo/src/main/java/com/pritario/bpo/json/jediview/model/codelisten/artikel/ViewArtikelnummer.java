/*
 * Holds one article number entry: a name, an integer number, a BDEW number, notes, eleven Boolean
 * process flags and two quantity strings. Lombok builds a constructor taking all seventeen fields
 * in declaration order, so reordering the fields changes the argument order for every caller. Only
 * getters are generated and the class declares no setters, so the non-final fields cannot be
 * changed from outside after construction.
 */
package com.pritario.bpo.json.jediview.model.codelisten.artikel;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewArtikelnummer {

    private String artikel;
    private final Integer artikelnummer;
    private final String bdewArtikelnummer;
    private String hinweise;
    private Boolean gpkeA;
    private Boolean geliA;
    private Boolean gpkeB;
    private Boolean geliB;
    private Boolean mabis;
    private Boolean wim;
    private Boolean wimH;
    private Boolean mmm;
    private Boolean kapazitaet;
    private Boolean geraeteuebernahme;
    private Boolean auslaufend;
    private String mengeEnergetisch;
    private String mengeZeitlich;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ViewArtikelnummer that = (ViewArtikelnummer) o;
        // Every field takes part, so a change in any flag, the notes or a quantity makes two
        // entries unequal; the Integer number is compared by value, not by reference.
        return Objects.equals(artikel, that.artikel)
                && Objects.equals(artikelnummer, that.artikelnummer)
                && Objects.equals(bdewArtikelnummer, that.bdewArtikelnummer)
                && Objects.equals(hinweise, that.hinweise)
                && Objects.equals(gpkeA, that.gpkeA)
                && Objects.equals(geliA, that.geliA)
                && Objects.equals(gpkeB, that.gpkeB)
                && Objects.equals(geliB, that.geliB)
                && Objects.equals(mabis, that.mabis)
                && Objects.equals(wim, that.wim)
                && Objects.equals(wimH, that.wimH)
                && Objects.equals(mmm, that.mmm)
                && Objects.equals(kapazitaet, that.kapazitaet)
                && Objects.equals(geraeteuebernahme, that.geraeteuebernahme)
                && Objects.equals(auslaufend, that.auslaufend)
                && Objects.equals(mengeEnergetisch, that.mengeEnergetisch)
                && Objects.equals(mengeZeitlich, that.mengeZeitlich);
    }
}
