/*
 * Compares one current position code against an older list of position codes and records whether
 * it is new, changed or unchanged. The list-based constructor copies the current values and then
 * derives the status by looking up an old entry with the same code. When that entry differs, only
 * the fields whose values changed are kept in the old fields. The status-based constructor takes a
 * status from the caller and leaves all old fields null.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MergedMessproduktPositionCode {

    /**
     * Not final so that setStatus can assign it after the final fields are set; the Lombok
     * all-args constructor takes it first, followed by the other fields in declaration order.
     */
    private ViewDiffStatus status;

    private final String code;
    private final String bezeichnung;
    private final String groesse;
    private final String einheit;
    private final String kapitel;

    /**
     * These stay null unless the status is DIFFERENT and the matching field of the old entry holds
     * another value.
     */
    private String oldBezeichnung;
    private String oldGroesse;
    private String oldEinheit;
    private String oldKapitel;

    public MergedMessproduktPositionCode(ViewMessproduktPositionCode view, Collection<ViewMessproduktPositionCode> positionCodes) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.groesse = view.getGroesse();
        this.einheit = view.getEinheit();
        this.kapitel = view.getKapitel();

        setStatus(view, positionCodes);
    }

    public MergedMessproduktPositionCode(ViewMessproduktPositionCode view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.groesse = view.getGroesse();
        this.einheit = view.getEinheit();
        this.kapitel = view.getKapitel();

        this.status = status;
    }

    /**
     * Needs code to be set first, which both constructors do before calling it. Each entry in
     * positionCodes must have a non-null code, because getCode().equals is called on it. The code
     * match finds the old entry, and a whole-object equals over the list then picks DIFFERENT or
     * SAME. For example, old "A" with bezeichnung "x" against current "A" with "y" gives DIFFERENT
     * with oldBezeichnung "x".
     */
    private void setStatus(ViewMessproduktPositionCode positionCode, Collection<ViewMessproduktPositionCode> positionCodes) {
        ViewMessproduktPositionCode oldPositionCode = positionCodes.stream()
                .filter(u -> u.getCode().equals(code))
                .findAny()
                .orElse(null);

        if (oldPositionCode == null)
            this.status = ViewDiffStatus.NEW;
        else if (positionCodes.stream().noneMatch(u -> u.equals(positionCode))) {
            setOldData(oldPositionCode);
            this.status = ViewDiffStatus.DIFFERENT;
        } else
            this.status = ViewDiffStatus.SAME;
    }

    private void setOldData(ViewMessproduktPositionCode old) {
        if (!Objects.equals(bezeichnung, old.getBezeichnung())) {
            this.oldBezeichnung = old.getBezeichnung();
        }

        if (!Objects.equals(groesse, old.getGroesse())) {
            this.oldGroesse = old.getGroesse();
        }

        if (!Objects.equals(einheit, old.getEinheit())) {
            this.oldEinheit = old.getEinheit();
        }

        if (!Objects.equals(kapitel, old.getKapitel())) {
            this.oldKapitel = old.getKapitel();
        }
    }

}
