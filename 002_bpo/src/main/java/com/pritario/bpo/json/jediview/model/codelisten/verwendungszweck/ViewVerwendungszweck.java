/*
 * Immutable view of one usage-purpose entry: a code, two texts and six Boolean flags, any of which
 * may be null. Lombok supplies the getters and a constructor taking the fields in declaration
 * order, so reordering the fields changes that constructor's parameter order. Equality compares
 * all nine fields and accepts nulls.
 */
package com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ViewVerwendungszweck {
    private final String code;
    private final String bezeichnung;
    private final String erlaeuterung;
    /**
     * Boxed Booleans keep null distinct from false, so MergedVerwendungszweck reports a change
     * from null to false as DIFFERENT.
     */
    private final Boolean malo;
    private final Boolean tranche;
    private final Boolean nelo;
    private final Boolean nb;
    private final Boolean lf;
    private final Boolean uenb;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewVerwendungszweck that = (ViewVerwendungszweck) o;

        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(bezeichnung, that.bezeichnung))
            return false;
        if (!Objects.equals(erlaeuterung, that.erlaeuterung))
            return false;
        if (!Objects.equals(malo, that.malo))
            return false;
        if (!Objects.equals(tranche, that.tranche))
            return false;
        if (!Objects.equals(nelo, that.nelo))
            return false;
        if (!Objects.equals(nb, that.nb))
            return false;
        if (!Objects.equals(lf, that.lf))
            return false;
        return Objects.equals(uenb, that.uenb);
    }
}
