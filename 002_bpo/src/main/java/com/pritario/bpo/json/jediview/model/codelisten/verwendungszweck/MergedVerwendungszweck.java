/*
 * Turns one entry of the new usage-purpose list into a diff row by comparing it with its
 * counterpart from the old list. The current values always come from the given view. The status is
 * either passed in by the caller or derived by looking up the same code in the old collection.
 * When a counterpart exists, only the old values that differ are kept, so a non-null old field
 * marks a changed column. The status is set once during construction and there is no public
 * setter.
 */
package com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MergedVerwendungszweck {
    private ViewDiffStatus status;
    private final String code;
    private final String bezeichnung;
    private final String erlaeuterung;
    private final Boolean malo;
    private final Boolean tranche;
    private final Boolean nelo;
    private final Boolean nb;
    private final Boolean lf;
    private final Boolean uenb;
    /**
     * These fields are written only by setOldData. They stay null for unchanged fields and for
     * every row built with an explicit status.
     */
    private String oldBezeichnung;
    private String oldErlaeuterung;
    private Boolean oldMalo;
    private Boolean oldTranche;
    private Boolean oldNelo;
    private Boolean oldNb;
    private Boolean oldLf;
    private Boolean oldUenb;

    /**
     * The old collection must be non-null, and each of its entries needs a non-null code, because
     * getCode().equals is called on every old entry during the lookup.
     */
    public MergedVerwendungszweck(ViewVerwendungszweck view, Collection<ViewVerwendungszweck> verwendungszwecke) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.erlaeuterung = view.getErlaeuterung();
        this.malo = view.getMalo();
        this.tranche = view.getTranche();
        this.nelo = view.getNelo();
        this.nb = view.getNb();
        this.lf = view.getLf();
        this.uenb = view.getUenb();
        // This call must come after all current fields are assigned, because setStatus compares
        // them against the old entry.
        setStatus(verwendungszwecke);
    }

    /**
     * Used where no comparison is needed, such as rows for a list without a predecessor or rows
     * for deleted entries; all old fields stay null.
     */
    public MergedVerwendungszweck(ViewVerwendungszweck view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.erlaeuterung = view.getErlaeuterung();
        this.malo = view.getMalo();
        this.tranche = view.getTranche();
        this.nelo = view.getNelo();
        this.nb = view.getNb();
        this.lf = view.getLf();
        this.uenb = view.getUenb();
        this.status = status;
    }

    private void setStatus(Collection<ViewVerwendungszweck> verwendungszwecke) {
        // If the old list holds several entries with the same code, findAny may return any one of
        // them.
        ViewVerwendungszweck oldVerwendungszweck = verwendungszwecke
                .stream()
                .filter(u -> u.getCode().equals(this.code))
                .findAny()
                .orElse(null);
        // Example: the new code "X" does not occur in the old list, so the row becomes NEW and no
        // old fields are set.
        if (oldVerwendungszweck == null) {
            this.status = ViewDiffStatus.NEW;
        } else {
            setOldData(oldVerwendungszweck);
            // SAME only when every field equals the value of the old entry. An old value of null
            // against a new non-null value leaves its old field null but still counts as a change.
            if (Objects.equals(this.bezeichnung, oldVerwendungszweck.getBezeichnung()) && Objects.equals(this.erlaeuterung, oldVerwendungszweck.getErlaeuterung()) && Objects.equals(this.malo, oldVerwendungszweck.getMalo()) && Objects.equals(this.tranche, oldVerwendungszweck.getTranche()) && Objects.equals(this.nelo, oldVerwendungszweck.getNelo()) && Objects.equals(this.nb, oldVerwendungszweck.getNb()) && Objects.equals(this.lf, oldVerwendungszweck.getLf()) && Objects.equals(this.uenb, oldVerwendungszweck.getUenb())) {
                this.status = ViewDiffStatus.SAME;
            } else {
                this.status = ViewDiffStatus.DIFFERENT;
            }
        }
    }

    /**
     * Example: the new bezeichnung is "A" and the old one is "B", so oldBezeichnung becomes "B";
     * malo is true in both, so oldMalo stays null.
     */
    private void setOldData(ViewVerwendungszweck old) {
        if (!Objects.equals(this.bezeichnung, old.getBezeichnung())) {
            this.oldBezeichnung = old.getBezeichnung();
        }
        if (!Objects.equals(this.erlaeuterung, old.getErlaeuterung())) {
            this.oldErlaeuterung = old.getErlaeuterung();
        }
        if (!Objects.equals(this.malo, old.getMalo())) {
            this.oldMalo = old.getMalo();
        }
        if (!Objects.equals(this.tranche, old.getTranche())) {
            this.oldTranche = old.getTranche();
        }
        if (!Objects.equals(this.nelo, old.getNelo())) {
            this.oldNelo = old.getNelo();
        }
        if (!Objects.equals(this.nb, old.getNb())) {
            this.oldNb = old.getNb();
        }
        if (!Objects.equals(this.lf, old.getLf())) {
            this.oldLf = old.getLf();
        }
        if (!Objects.equals(this.uenb, old.getUenb())) {
            this.oldUenb = old.getUenb();
        }
    }
}
