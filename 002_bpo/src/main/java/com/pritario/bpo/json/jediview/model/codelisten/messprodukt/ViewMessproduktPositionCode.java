/*
 * Holds one measurement product position code; MergedMessproduktPositionCode uses its equality to
 * tell changed entries from unchanged ones.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewMessproduktPositionCode {
    private final String code;
    private final String bezeichnung;
    private final String groesse;
    private final String einheit;
    private final String kapitel;

    /**
     * Compares all five fields with Objects.equals. An entry with the same code but a different
     * groesse is therefore unequal and is marked DIFFERENT when merged.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewMessproduktPositionCode that = (ViewMessproduktPositionCode) o;
        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(bezeichnung, that.bezeichnung)) return false;
        if (!Objects.equals(groesse, that.groesse)) return false;
        if (!Objects.equals(kapitel, that.kapitel)) return false;
        return Objects.equals(einheit, that.einheit);
    }
}
