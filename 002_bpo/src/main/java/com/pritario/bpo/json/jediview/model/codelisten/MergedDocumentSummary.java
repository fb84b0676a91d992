/*
 * Holds the merged result lists for each code-list kind: Artikel, Messprodukt, Zeitreihen,
 * Lokation and Verwendungszweck. Lombok generates the getters and a constructor that takes all
 * five lists. The fields are final, but the lists are stored exactly as passed in.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelDocument;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationDocument;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktDocument;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVwzDocument;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitDocument;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Die Collections aller mergedDocuments.
 */
@Getter
@AllArgsConstructor
public class MergedDocumentSummary {
    /**
     * Lombok builds the constructor parameters in field declaration order, so reordering these
     * fields changes the constructor signature for every caller.
     */
    private final List<MergedArtikelDocument> mergedArtikelDocuments;

    private final List<MergedMessproduktDocument> mergedMessproduktDocuments;

    private final List<MergedZeitDocument> mergedZeitDocuments;

    private final List<MergedLokationDocument> mergedLokationDocument;

    private final List<MergedVwzDocument> mergedVwzDocument;
}
