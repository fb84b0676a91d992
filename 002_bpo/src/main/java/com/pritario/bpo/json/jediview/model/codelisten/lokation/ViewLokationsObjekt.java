/*
 * Immutable location object whose full-field equality decides whether an object with an unchanged
 * code counts as SAME or DIFFERENT in the diff.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lokationsobjekt
 */
@Getter
@AllArgsConstructor
public class ViewLokationsObjekt {

    private final String code;
    private final String objekt;
    private final String richtung;
    private final String ebene;
    private final String flexibilitaet;
    private final String anzahl;
    private final String referenzMelo;
    private final String referenzNelo;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ViewLokationsObjekt that = (ViewLokationsObjekt) o;
        // All eight fields including code take part, compared null-safely; a field left out of
        // this comparison would not make two objects unequal, so its changes would not show in the
        // diff.
        return Objects.equals(code, that.code)
                && Objects.equals(objekt, that.objekt)
                && Objects.equals(richtung, that.richtung)
                && Objects.equals(ebene, that.ebene)
                && Objects.equals(flexibilitaet, that.flexibilitaet)
                && Objects.equals(anzahl, that.anzahl)
                && Objects.equals(referenzMelo, that.referenzMelo)
                && Objects.equals(referenzNelo, that.referenzNelo);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hash codes in
        // hash-based collections.
        return Objects.hash(code, objekt, richtung, ebene, flexibilitaet, anzahl, referenzMelo, referenzNelo);
    }
}
