/*
 * Writes the fixture configurations with the fixture key and reads them back through each
 * ConfigWriter reader, checking counts and diff states. Each codelist document list must hold two
 * documents; the second one carries the merged rows, whose code=status pairs must read exactly
 * CHANGES in their stored order. The API EBD summary is checked for its document count and for the
 * table states of its first diff index.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import static com.pritario.bpo.json.jediview.model.configuration.JvwFixture.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelid;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelnummer;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsStruktur;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedKonfigurationsprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktPositionCode;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedProduktcode;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVerwendungszweck;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitreihentyp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocumentSummary;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigWriterTest {

    /**
     * Every merged codelist in the fixture has codes 1 to 4 with these states, in this order; code
     * 3 is listed after 4.
     */
    private static final String CHANGES = "1=SAME 2=DIFFERENT 4=NEW 3=DELETED";

    @Test
    void writtenCodelistsAreReadBackWithTheirChanges() throws Exception {
        // Writing first makes the test independent of whatever configuration files earlier tests
        // left behind.
        JvwFixture.writeAll();
        // Ten summary configurations are read back with the same key.
        assertEquals(10, ConfigWriter.readSummaryConfigurations(KEY).size());
        final MergedArtikelDocument artikel = last(ConfigWriter.readMergedArtikelDocumentConfigurations(KEY));
        assertEquals(CHANGES, states(artikel.getMergedArtikelnummern(), MergedArtikelnummer::getBdewArtikelnummer, MergedArtikelnummer::getStatus));
        assertEquals(CHANGES, states(artikel.getMergedArtikelids(), MergedArtikelid::getArtikelid, MergedArtikelid::getStatus));
        final MergedMessproduktDocument mess = last(ConfigWriter.readMergedMessproduktDocumentConfigurations(KEY));
        assertEquals(CHANGES, states(mess.getMergedMessprodukte(), MergedMessprodukt::getCode, MergedMessprodukt::getStatus));
        assertEquals(CHANGES, states(mess.getMergedMessproduktPositionCodes(), MergedMessproduktPositionCode::getCode, MergedMessproduktPositionCode::getStatus));
        assertEquals(CHANGES, states(mess.getMergedKonfigurationsprodukte(), MergedKonfigurationsprodukt::getCode, MergedKonfigurationsprodukt::getStatus));
        assertEquals(CHANGES, states(mess.getMergedProduktcodes(), MergedProduktcode::getCode, MergedProduktcode::getStatus));
        assertEquals(CHANGES, states(last(ConfigWriter.readMergedLokationDocumentConfigurations(KEY)).getMergedLokationsStrukturen(),
                MergedLokationsStruktur::getCode, MergedLokationsStruktur::getStatus));
        assertEquals(CHANGES, states(last(ConfigWriter.readMergedVwzDocumentConfigurations(KEY)).getMergedVerwendungszwecke(),
                MergedVerwendungszweck::getCode, MergedVerwendungszweck::getStatus));
        assertEquals(CHANGES, states(last(ConfigWriter.readMergedZeitDocumentConfigurations(KEY)).getMergedZeitreihentypen(),
                MergedZeitreihentyp::getCode, MergedZeitreihentyp::getStatus));

        // Unlike the other readers, this one returns a single summary holding both documents and
        // their diff indexes.
        final ApiEbdDocumentSummary api = ConfigWriter.readApiEbdDocumentSummary(KEY);
        assertEquals(2, api.getEbdDocuments().size());
        // getMergedEbdTables(true) yields the four fixture tables with one state each: same,
        // changed, removed and new.
        assertEquals("E_0401=SAME E_0402=DIFFERENT E_0403=DELETED E_0404=NEW", api.getEbdDiffIndexes().get(0).getEbdDiffIndex()
                .getMergedEbdTables(true).stream().map(t -> t.getTableName() + "=" + t.getStatus()).collect(Collectors.joining(" ")));
    }

    private static <T> T last(List<T> documents) {
        // Fails unless exactly two documents were read, then returns the second.
        assertEquals(2, documents.size());
        return documents.get(1);
    }

    private static <T> String states(Collection<T> rows, Function<T, String> code, Function<T, Object> status) {
        // Joins "code=status" pairs in the collection's own order, so a change in row order fails
        // the comparison just as a wrong status does.
        return rows.stream().map(r -> code.apply(r) + "=" + status.apply(r)).collect(Collectors.joining(" "));
    }
}
