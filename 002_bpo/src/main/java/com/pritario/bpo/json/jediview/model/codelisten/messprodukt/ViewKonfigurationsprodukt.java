/*
 * Holds one configuration product entry with value equality over all three of its fields.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewKonfigurationsprodukt {
    private final String code;
    private final String bezeichnung;
    private final String bestellbareMarktrollen;

    /**
     * Compares code, bezeichnung and bestellbareMarktrollen with Objects.equals, so two null
     * fields count as equal. Only instances of exactly this class can match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewKonfigurationsprodukt that = (ViewKonfigurationsprodukt) o;
        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(bezeichnung, that.bezeichnung))
            return false;
        return Objects.equals(bestellbareMarktrollen, that.bestellbareMarktrollen);
    }
}
