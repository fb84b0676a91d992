/*
 * Immutable value holder for one article id entry with its description, unit and four Boolean
 * flags; Lombok generates the getters and a constructor taking all fields in declaration order.
 */
package com.pritario.bpo.json.jediview.model.codelisten.artikel;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewArtikelid {

    private final String artikelid;
    private final String bezeichnung;
    private final String einheit;
    private final Boolean utilmd;
    private final Boolean pricat;
    private final Boolean invoic;
    private final Boolean quotes;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ViewArtikelid that = (ViewArtikelid) o;
        // Equal only when all seven fields match; Objects.equals treats two nulls as equal, so a
        // flag left null differs from one set to false.
        return Objects.equals(artikelid, that.artikelid)
                && Objects.equals(einheit, that.einheit)
                && Objects.equals(bezeichnung, that.bezeichnung)
                && Objects.equals(utilmd, that.utilmd)
                && Objects.equals(pricat, that.pricat)
                && Objects.equals(invoic, that.invoic)
                && Objects.equals(quotes, that.quotes);
    }
}
