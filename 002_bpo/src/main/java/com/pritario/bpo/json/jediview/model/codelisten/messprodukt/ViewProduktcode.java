/*
 * Immutable view of one product code with its text, flags, details and attached product
 * properties. Lombok generates the getters and a constructor taking all ten fields in declaration
 * order. Equality compares every field by value, and null values count as equal.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import java.util.Collection;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewProduktcode {
    private final String code;
    private final String bezeichnung;
    private final String kapitel;
    private final String ebene;
    private final Boolean nb;
    private final Boolean lf;
    private final String wertedetails;
    private final String bestellbarePi;
    private final String erlaeuterung;
    /**
     * Compared with the collection's own equals, so the outcome depends on its runtime type; two
     * lists holding the same properties in a different order are unequal.
     */
    private final Collection<ViewProdukteigenschaft> produkteigenschaften;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewProduktcode that = (ViewProduktcode) o;
        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(bezeichnung, that.bezeichnung)) return false;
        if (!Objects.equals(kapitel, that.kapitel)) return false;
        if (!Objects.equals(ebene, that.ebene)) return false;
        if (!Objects.equals(lf, that.lf)) return false;
        if (!Objects.equals(nb, that.nb)) return false;
        if (!Objects.equals(wertedetails, that.wertedetails)) return false;
        if (!Objects.equals(bestellbarePi, that.bestellbarePi)) return false;
        if (!Objects.equals(erlaeuterung, that.erlaeuterung)) return false;
        return Objects.equals(produkteigenschaften, that.produkteigenschaften);
    }
}
