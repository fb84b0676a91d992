/*
 * Represents one location object in a diff: the current field values, a status and, for changed
 * objects, the previous values of exactly the fields that changed. One constructor derives the
 * status by looking the object up by code in the old list. The other takes a status from the
 * caller, used when a whole list is NEW, SAME or DELETED.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MergedLokationsObjekt {

    private ViewDiffStatus status;
    private final String code;
    private final String objekt;
    private final String richtung;
    private final String ebene;
    private final String flexibilitaet;
    private final String anzahl;
    private final String referenzMelo;
    private final String referenzNelo;
    /**
     * The old* fields stay null unless the object is DIFFERENT and that field changed; a field
     * whose old value was null also stays null, so null alone does not show whether it changed.
     */
    private String oldObjekt;
    private String oldRichtung;
    private String oldEbene;
    private String oldFlexibilitaet;
    private String oldAnzahl;
    private String oldReferenzMelo;
    private String oldReferenzNelo;

    public MergedLokationsObjekt(ViewLokationsObjekt view, Collection<ViewLokationsObjekt> lokationsObjekte) {
        this.code = view.getCode();
        this.objekt = view.getObjekt();
        this.richtung = view.getRichtung();
        this.ebene = view.getEbene();
        this.flexibilitaet = view.getFlexibilitaet();
        this.anzahl = view.getAnzahl();
        this.referenzMelo = view.getReferenzMelo();
        this.referenzNelo = view.getReferenzNelo();
        // Must run after code is assigned, since the lookup filters the old list by this.code.
        setStatus(view, lokationsObjekte);
    }

    public MergedLokationsObjekt(ViewLokationsObjekt view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.objekt = view.getObjekt();
        this.richtung = view.getRichtung();
        this.ebene = view.getEbene();
        this.flexibilitaet = view.getFlexibilitaet();
        this.anzahl = view.getAnzahl();
        this.referenzMelo = view.getReferenzMelo();
        this.referenzNelo = view.getReferenzNelo();
        this.status = status;
    }

    private void setStatus(ViewLokationsObjekt lokationsObjekt, Collection<ViewLokationsObjekt> lokationsObjekte) {
        ViewLokationsObjekt oldLokationsObjekt = lokationsObjekte.stream().filter(u -> u.getCode().equals(code)).findAny().orElse(null);
        if (oldLokationsObjekt == null) {
            status = ViewDiffStatus.NEW;
        } else if (lokationsObjekte.stream().noneMatch(u -> u.equals(lokationsObjekt))) {
            setOldData(oldLokationsObjekt);
            status = ViewDiffStatus.DIFFERENT;
        } else {
            status = ViewDiffStatus.SAME;
        }

    }

    private void setOldData(ViewLokationsObjekt old) {
        if (!Objects.equals(objekt, old.getObjekt())) {
            // Example: old richtung "X", new "Y", everything else equal gives oldRichtung "X"
            // while the other old* fields remain null.
            oldObjekt = old.getObjekt();
        }
        if (!Objects.equals(richtung, old.getRichtung())) {
            oldRichtung = old.getRichtung();
        }
        if (!Objects.equals(ebene, old.getEbene())) {
            oldEbene = old.getEbene();
        }
        if (!Objects.equals(flexibilitaet, old.getFlexibilitaet())) {
            oldFlexibilitaet = old.getFlexibilitaet();
        }
        if (!Objects.equals(anzahl, old.getAnzahl())) {
            oldAnzahl = old.getAnzahl();
        }
        if (!Objects.equals(referenzMelo, old.getReferenzMelo())) {
            oldReferenzMelo = old.getReferenzMelo();
        }
        if (!Objects.equals(referenzNelo, old.getReferenzNelo())) {
            oldReferenzNelo = old.getReferenzNelo();
        }

    }
}
