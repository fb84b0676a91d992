/*
 * Immutable code and label pair for one product property, with Lombok getters and a two-field
 * constructor; equality compares both fields and accepts nulls, which lets ViewProduktcode compare
 * its property collections element by element.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewProdukteigenschaft {
    private final String code;
    private final String bezeichnung;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewProdukteigenschaft that = (ViewProdukteigenschaft) o;
        if (!Objects.equals(code, that.code)) return false;
        return Objects.equals(bezeichnung, that.bezeichnung);
    }
}
