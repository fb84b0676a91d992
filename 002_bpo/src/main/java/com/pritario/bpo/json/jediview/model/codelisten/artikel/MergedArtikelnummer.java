/*
 * One record of the merged Artikelnummer list. It copies every attribute of a record from the new
 * document and then either takes a given status or works out NEW, DIFFERENT or SAME. To do that it
 * looks up the old list by BDEW-Artikelnummer and then checks for a fully equal old record. For
 * DIFFERENT it also stores the previous value of each changed attribute in the matching old field.
 * MergedArtikelDocument creates these records: one per new record with the list constructor, and
 * with the status constructor for SAME when there is no old document and for DELETED old records.
 */
package com.pritario.bpo.json.jediview.model.codelisten.artikel;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

/**
 * ist ein einzelner Satz eines MergedDocuments.
 * Der Status wird beim Anlegen gesetzt. Ist ein Attribut {@link #oldArtikel}, {@link #oldArtikelnummer},
 * {@link #oldHinweise}... nicht null, unterscheidet es sich vom alten Satz.
 */
@Getter
public class MergedArtikelnummer {
    /**
     * Not final because setStatus assigns it after the attribute fields are filled. It is set
     * exactly once in either constructor.
     */
    private ViewDiffStatus status;
    private final String artikel;
    private final Integer artikelnummer;
    private final String bdewArtikelnummer;
    private final String hinweise;
    private final Boolean gpkeA;
    private final Boolean geliA;
    private final Boolean gpkeB;
    private final Boolean geliB;
    private final Boolean mabis;
    private final Boolean wim;
    private final Boolean wimH;
    private final Boolean mmm;
    private final Boolean kapazitaet;
    private final Boolean geraeteuebernahme;
    private final Boolean auslaufend;
    private final String mengeEnergetisch;
    private final String mengeZeitlich;
    /**
     * These old fields are filled only when the status is DIFFERENT, and only for attributes whose
     * old value differs. An unchanged attribute therefore leaves its old field null, and so does a
     * changed attribute whose old value was null. MergedArtikelDocument.toJson builds Gson without
     * null serialization, so old fields that stay null are left out of the JSON.
     */
    private String oldArtikel;
    private Integer oldArtikelnummer;
    private String oldBdewArtikelnummer;
    private String oldHinweise;
    private Boolean oldGpkeA;
    private Boolean oldGeliA;
    private Boolean oldGpkeB;
    private Boolean oldGeliB;
    private Boolean oldMabis;
    private Boolean oldWim;
    private Boolean oldWimH;
    private Boolean oldMmm;
    private Boolean oldKapazitaet;
    private Boolean oldGeraeteuebernahme;
    private Boolean oldAuslaufend;
    private String oldMengeEnergetisch;
    private String oldMengeZeitlich;

    /**
     * Ein Satz des neuen Documents, der Status wird durch Vergleich mit der alten Liste ermittelt
     *
     * @param view         der aktuelle Satz
     * @param artikelList  die Liste der alten Sätze
     */
    public MergedArtikelnummer(ViewArtikelnummer view, Collection<ViewArtikelnummer> artikelList) {
        // All attributes must be copied before setStatus runs. setStatus reads the
        // bdewArtikelnummer field for the lookup, and setOldData compares against the copied
        // fields.
        this.artikel = view.getArtikel();
        this.artikelnummer = view.getArtikelnummer();
        this.bdewArtikelnummer = view.getBdewArtikelnummer();
        this.hinweise = view.getHinweise();
        this.gpkeA = view.getGpkeA();
        this.geliA = view.getGeliA();
        this.gpkeB = view.getGpkeB();
        this.geliB = view.getGeliB();
        this.mabis = view.getMabis();
        this.wim = view.getWim();
        this.wimH = view.getWimH();
        this.mmm = view.getMmm();
        this.kapazitaet = view.getKapazitaet();
        this.geraeteuebernahme = view.getGeraeteuebernahme();
        this.auslaufend = view.getAuslaufend();
        this.mengeEnergetisch = view.getMengeEnergetisch();
        this.mengeZeitlich = view.getMengeZeitlich();
        setStatus(view, artikelList);
    }

    /**
     * Der Constructor mit vorgegebenem Status, ohne Vergleich mit alten Sätzen.
     *
     * @param view         der aktuelle Satz
     * @param status       der zu setzende Status
     */
    public MergedArtikelnummer(ViewArtikelnummer view, ViewDiffStatus status) {
        // Nothing is compared here, so every old field stays null regardless of the given status.
        this.artikel = view.getArtikel();
        this.artikelnummer = view.getArtikelnummer();
        this.bdewArtikelnummer = view.getBdewArtikelnummer();
        this.hinweise = view.getHinweise();
        this.gpkeA = view.getGpkeA();
        this.geliA = view.getGeliA();
        this.gpkeB = view.getGpkeB();
        this.geliB = view.getGeliB();
        this.mabis = view.getMabis();
        this.wim = view.getWim();
        this.wimH = view.getWimH();
        this.mmm = view.getMmm();
        this.kapazitaet = view.getKapazitaet();
        this.geraeteuebernahme = view.getGeraeteuebernahme();
        this.auslaufend = view.getAuslaufend();
        this.mengeEnergetisch = view.getMengeEnergetisch();
        this.mengeZeitlich = view.getMengeZeitlich();
        this.status = status;
    }


    /**
     * The parameter artikel shadows the String field artikel, so inside the noneMatch lambda it is
     * the whole ViewArtikelnummer. The SAME/DIFFERENT decision therefore rests on
     * ViewArtikelnummer.equals. Every old record must have a non-null BDEW-Artikelnummer, because
     * equals is called on it. If several old records share the number, findAny may return any one
     * of them for setOldData, while noneMatch still checks them all.
     */
    private void setStatus(ViewArtikelnummer artikel, Collection<ViewArtikelnummer> artikelList) {
        // existiert überhaupt ein Satz mit gleicher BDEW-Artikelnummer?
        ViewArtikelnummer oldArtikelnummer = artikelList.stream().filter(u -> u.getBdewArtikelnummer().equals(bdewArtikelnummer)).findAny().orElse(null);
        // wenn nicht existiert der Satz noch gar nicht und ist neu
        if (oldArtikelnummer == null) {
            status = ViewDiffStatus.NEW;
        } else {
            // ist in der Liste keine 100% gleicher Satz
            if (artikelList.stream().noneMatch(u -> u.equals(artikel))) {
                // For example, suppose an old record and a new record share BDEW-Artikelnummer "X"
                // and are otherwise identical, except that hinweise is "a" in the old one and "b"
                // in the new one. No old record equals the new one, so only oldHinweise becomes
                // "a" and the status is DIFFERENT.
                setOldData(oldArtikelnummer);
                // der Satz existiert und hat unterschiedliche Daten
                status = ViewDiffStatus.DIFFERENT;
            } else {
                // der Satz existiert in der gleichen Ausprägung in der Vergangenheit bereits
                status = ViewDiffStatus.SAME;
            }
        }
    }

    private void setOldData(ViewArtikelnummer old) {
        if (!Objects.equals(artikel, old.getArtikel()))
            oldArtikel = old.getArtikel();
        if (!Objects.equals(artikelnummer, old.getArtikelnummer()))
            oldArtikelnummer = old.getArtikelnummer();
        // When reached through setStatus, this never assigns anything, because the old record was
        // found by an equal BDEW-Artikelnummer.
        if (!Objects.equals(bdewArtikelnummer, old.getBdewArtikelnummer()))
            oldBdewArtikelnummer = old.getBdewArtikelnummer();
        if (!Objects.equals(hinweise, old.getHinweise()))
            oldHinweise = old.getHinweise();
        if (!Objects.equals(gpkeA, old.getGpkeA()))
            oldGpkeA = old.getGpkeA();
        if (!Objects.equals(geliA, old.getGeliA()))
            oldGeliA = old.getGeliA();
        if (!Objects.equals(gpkeB, old.getGpkeB()))
            oldGpkeB = old.getGpkeB();
        if (!Objects.equals(geliB, old.getGeliB()))
            oldGeliB = old.getGeliB();
        if (!Objects.equals(mabis, old.getMabis()))
            oldMabis = old.getMabis();
        if (!Objects.equals(wim, old.getWim()))
            oldWim = old.getWim();
        if (!Objects.equals(wimH, old.getWimH()))
            oldWimH = old.getWimH();
        if (!Objects.equals(mmm, old.getMmm()))
            oldMmm = old.getMmm();
        if (!Objects.equals(kapazitaet, old.getKapazitaet()))
            oldKapazitaet = old.getKapazitaet();
        if (!Objects.equals(geraeteuebernahme, old.getGeraeteuebernahme()))
            oldGeraeteuebernahme = old.getGeraeteuebernahme();
        if (!Objects.equals(auslaufend, old.getAuslaufend()))
            oldAuslaufend = old.getAuslaufend();
        if (!Objects.equals(mengeEnergetisch, old.getMengeEnergetisch()))
            oldMengeEnergetisch = old.getMengeEnergetisch();
        if (!Objects.equals(mengeZeitlich, old.getMengeZeitlich()))
            oldMengeZeitlich = old.getMengeZeitlich();
    }
}
