/*
 * Checks how merged code-list documents derive their statuses. It builds view records in memory
 * and compares the merged getters with expected strings. The cases are article documents with and
 * without a predecessor, location structures whose change lies only in their objects, and three
 * record kinds where a field was null on the old side and set on the new side. Two helpers build
 * the article-number and structure records, so each test varies only the fields it compares.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelnummer;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelid;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.ViewArtikelnummer;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsStruktur;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationsObjekt;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.ViewLokationsStruktur;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVerwendungszweck;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.ViewVerwendungszweck;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitreihentyp;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.ViewZeitreihentyp;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class MergedCodelistenDocumentsTest {

    @Test
    void listStatusesFollowTheRecordsAndOldValuesOnlyTheChangedFields() {
        // The same ID list goes to both documents, so the ID-list status must stay SAME while only
        // the number list changes.
        final List<ViewArtikelid> ids = List.of(new ViewArtikelid("1", "Zähler", "Stück", true, false, true, false));
        final ViewArtikelDocument old = new ViewArtikelDocument(new Date(0), "1.0", List.of(nummer("Zähler", 1)), ids);
        // same BDEW number, other article text and number: one changed record
        final ViewArtikelDocument neu = new ViewArtikelDocument(new Date(1), "1.1", List.of(nummer("Zähler neu", 2)), ids);

        // Without an old document nothing can differ, so both list statuses and the single
        // record's status are expected as SAME.
        final MergedArtikelDocument first = new MergedArtikelDocument(null, neu);
        assertEquals("SAME SAME SAME", first.getMergedArtikelnummernStatus() + " " + first.getMergedArtikelidsStatus() + " "
                + first.getMergedArtikelnummern().iterator().next().getStatus());
        final MergedArtikelDocument merged = new MergedArtikelDocument(old, neu);
        final MergedArtikelnummer changed = merged.getMergedArtikelnummern().iterator().next();
        // The record differs in article text and number, so the list status and the record status
        // are DIFFERENT. Only those two fields keep old values ("Zähler", 1); the unchanged BDEW
        // number "9901" and the unchanged GPKE field give null.
        assertEquals(Arrays.asList("DIFFERENT", "SAME", "DIFFERENT", "Zähler", 1, null, null), Arrays.asList(merged.getMergedArtikelnummernStatus().name(),
                merged.getMergedArtikelidsStatus().name(), changed.getStatus().name(), changed.getOldArtikel(), changed.getOldArtikelnummer(),
                changed.getOldBdewArtikelnummer(), changed.getOldGpkeA()));

        // a structure with its own fields unchanged differs through a changed object
        final MergedLokationsStruktur struktur = new MergedLokationsStruktur(struktur("MaLo"), List.of(struktur("MeLo")));
        // Both sides carry id "1" and "Bündel", so the old designation is null. The object "MaLo"
        // against "MeLo" still makes the object list, and with it the structure, DIFFERENT.
        assertEquals("DIFFERENT DIFFERENT null", struktur.getStatus() + " " + struktur.getMergedLokationsObjekteStatus() + " " + struktur.getOldBezeichnung());
    }

    @Test
    void aValueSetWhereTheOldEntryHadNoneIsAChange() {
        // The old structure has a null designation and the new one "Bündel"; a value appearing
        // where there was none must count as a change.
        final MergedLokationsStruktur struktur = new MergedLokationsStruktur(struktur("MaLo"),
                List.of(new ViewLokationsStruktur("1", null, struktur("MaLo").getLokationsObjekte())));
        // Only the third field differs: null on the old side and "neu" on the new.
        final MergedVerwendungszweck zweck = new MergedVerwendungszweck(new ViewVerwendungszweck("Z01", "Netz", "neu", true, false, false, true, true, false),
                List.of(new ViewVerwendungszweck("Z01", "Netz", null, true, false, false, true, true, false)));
        // Here the old type lacks both its designation and its last field, while the code and the
        // list match.
        final MergedZeitreihentyp typ = new MergedZeitreihentyp(new ViewZeitreihentyp("EGS", "Einspeisung", List.of("MABIS"), "Lastgang"),
                List.of(new ViewZeitreihentyp("EGS", null, List.of("MABIS"), null)));
        assertEquals("DIFFERENT DIFFERENT DIFFERENT", struktur.getStatus() + " " + zweck.getStatus() + " " + typ.getStatus());
    }

    /**
     * Fixes every field except the article text and number, so two calls differ only in what a
     * test passes.
     */
    private static ViewArtikelnummer nummer(String artikel, int nummer) {
        return new ViewArtikelnummer(artikel, nummer, "9901", null, true, false, false, false, true, false, false, false, false, false, false, "kWh", "Monat");
    }

    /**
     * One structure with id "1" and designation "Bündel", holding a single object whose second
     * field is the given name.
     */
    private static ViewLokationsStruktur struktur(String objekt) {
        return new ViewLokationsStruktur("1", "Bündel", List.of(new ViewLokationsObjekt("1", objekt, null, null, null, "1", null, null)));
    }
}
