package com.pritario.bpo.json.jediview.model.codelisten.artikel;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

/**
 * ist ein einzelner Satz eines MergedDocuments.
 * Der Status wird beim Anlegen gesetzt. Ist ein Attribut {@link #oldBezeichnung} ...
 * nicht null, unterscheidet es sich vom alten Satz.
 */
@Getter
public class MergedArtikelid {
    /**
     * Not final, because the comparing constructor sets it in setStatus after the fields have been
     * copied.
     */
    private ViewDiffStatus status;
    private final String artikelid;
    private final String bezeichnung;
    private final String einheit;
    private final Boolean utilmd;
    private final Boolean pricat;
    private final Boolean invoic;
    private final Boolean quotes;
    /**
     * Filled only on DIFFERENT records, and only where that value changed. Otherwise these fields
     * stay null.
     */
    private String oldBezeichnung;
    private String oldEinheit;
    private Boolean oldUtilmd;
    private Boolean oldPricat;
    private Boolean oldInvoic;
    private Boolean oldQuotes;

    /**
     * Ein Satz des neuen Documents, der Status wird durch Vergleich mit der alten Liste ermittelt
     *
     * @param view         der aktuelle Satz
     * @param artikelList  die Liste der alten Sätze
     */
    public MergedArtikelid(ViewArtikelid view, Collection<ViewArtikelid> artikelList) {
        this.artikelid = view.getArtikelid();
        this.bezeichnung = view.getBezeichnung();
        this.einheit = view.getEinheit();
        this.utilmd = view.getUtilmd();
        this.pricat = view.getPricat();
        this.invoic = view.getInvoic();
        this.quotes = view.getQuotes();
        // Must run after the fields are assigned, because setStatus and setOldData compare against
        // them.
        setStatus(view, artikelList);
    }

    /**
     * Der Constructor mit vorgegebenem Status, ohne Vergleich mit alten Sätzen.
     *
     * @param view         der aktuelle Satz
     * @param status       der zu setzende Status
     */
    public MergedArtikelid(ViewArtikelid view, ViewDiffStatus status) {
        this.artikelid = view.getArtikelid();
        this.bezeichnung = view.getBezeichnung();
        this.einheit = view.getEinheit();
        this.utilmd = view.getUtilmd();
        this.pricat = view.getPricat();
        this.invoic = view.getInvoic();
        this.quotes = view.getQuotes();
        this.status = status;
    }

    private void setStatus(ViewArtikelid artikel, Collection<ViewArtikelid> artikelList) {
        // existiert überhaupt ein Satz mit gleichem Artikelid?
        ViewArtikelid oldArtikelid = artikelList.stream().filter(u -> u.getArtikelid().equals(artikelid)).findAny().orElse(null);
        // wenn nicht existiert der Satz noch gar nicht und ist neu
        if (oldArtikelid == null) {
            status = ViewDiffStatus.NEW;
        } else {
            // ist in der Liste keine 100% gleicher Satz
            if (artikelList.stream().noneMatch(u -> u.equals(artikel))) {
                setOldData(oldArtikelid);
                // der Satz existiert und hat unterschiedliche Daten
                status = ViewDiffStatus.DIFFERENT;
            } else {
                // der Satz existiert in der gleichen Ausprägung in der Vergangenheit bereits
                status = ViewDiffStatus.SAME;
            }
        }
    }

    /**
     * Only differing fields receive an old value. If the old value itself was null, the old field
     * stays null even though the value changed.
     */
    private void setOldData(ViewArtikelid old) {
        if (!Objects.equals(bezeichnung, old.getBezeichnung()))
            oldBezeichnung = old.getBezeichnung();
        if (!Objects.equals(einheit, old.getEinheit()))
            oldEinheit = old.getEinheit();
        if (!Objects.equals(utilmd, old.getUtilmd()))
            oldUtilmd = old.getUtilmd();
        if (!Objects.equals(pricat, old.getPricat()))
            oldPricat = old.getPricat();
        if (!Objects.equals(invoic, old.getInvoic()))
            oldInvoic = old.getInvoic();
        if (!Objects.equals(quotes, old.getQuotes()))
            oldQuotes = old.getQuotes();
    }

}
