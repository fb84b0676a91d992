/*
 * Builds the diff between an old and a new location-bundle document and serializes it as JSON.
 * Release and version come from the new document. Each new structure becomes a
 * MergedLokationsStruktur compared against the old list by code. Old structures whose code no
 * longer occurs are appended as DELETED. Common.getStatusFromStatusList collapses the
 * per-structure statuses into one document status.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.json.jediview.model.Common;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Stellt einen Vergleich zweier Lokations-Datein dar.
 */
@Getter
public class MergedLokationDocument {

    final Date release;
    final String bdewVersion;
    final ViewDiffStatus mergedLokationsStrukturenStatus;
    /**
     * Holds the new-side entries first, in their order, followed by the deleted old entries;
     * generateMergedLokationsStruktur assigns it, and the constructor reads it afterwards.
     */
    Collection<MergedLokationsStruktur> mergedLokationsStrukturen;

    /**
     * Konstruktor, befüllt die Collections auf Basis der übergebenen {@link ViewLokationDocument} Dokumente
     *
     * @param oldDocument - Ursprungs-Dokument, welches mit dem Neuen verglichen werden soll
     * @param newDocument - Neu zu vergleichendes Dokument
     */
    public MergedLokationDocument(ViewLokationDocument oldDocument, ViewLokationDocument newDocument) {
        this.release = newDocument.getRelease();
        this.bdewVersion = newDocument.getBdewVersion();

        // Without an old document there is nothing to compare, so the document and every structure
        // are marked SAME rather than NEW; newDocument must not be null in either branch.
        if (oldDocument == null) {
            mergedLokationsStrukturenStatus = ViewDiffStatus.SAME;
            generateMergedLokationsStruktur(newDocument.getLokationsStrukturen());
        } else {
            generateMergedLokationsStruktur(oldDocument.getLokationsStrukturen(), newDocument.getLokationsStrukturen());
            // Runs after the list is built because the aggregate is computed from the statuses of
            // its entries.
            mergedLokationsStrukturenStatus = Common.getStatusFromStatusList(
                    mergedLokationsStrukturen.stream().map(MergedLokationsStruktur::getStatus).collect(Collectors.toList())
            );
        }
    }

    private void generateMergedLokationsStruktur(Collection<ViewLokationsStruktur> list) {
        generateMergedLokationsStruktur(null, list);
    }

    private void generateMergedLokationsStruktur(Collection<ViewLokationsStruktur> oldList, Collection<ViewLokationsStruktur> newList) {
        if (oldList == null) {
            mergedLokationsStrukturen = newList.stream().map(u -> new MergedLokationsStruktur(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        } else {
            Collection<MergedLokationsStruktur> mergedList = newList.stream().map(u -> new MergedLokationsStruktur(u, oldList)).collect(Collectors.toList());
            // Example: old codes A,B and new codes B,C give B compared, C NEW, then A appended as
            // DELETED; each old entry scans the whole new list.
            mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode())))
                    .map(u -> new MergedLokationsStruktur(u, ViewDiffStatus.DELETED)).collect(Collectors.toList())
            );
            this.mergedLokationsStrukturen = mergedList;
        }
    }

    public final String toJson() {
        final GsonBuilder gb = new GsonBuilder();
        final Gson gson = gb.setPrettyPrinting().create();
        // Gson serializes the whole object graph, including nested structures, objects and their
        // old* fields.
        return gson.toJson(this);
    }

    /**
     * Erzeugt ein Json Dokument ({@link File}) welches als String in die Datei geschrieben wird
     *
     * @throws IOException
     */
    public final void toJson(File file) throws IOException {
        final GsonBuilder gb = new GsonBuilder();
        final Gson gson = gb.setPrettyPrinting().create();
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(writer)) {
            // Writes UTF-8 through a buffered writer; Files.newOutputStream without options
            // creates or truncates the file, and try-with-resources closes both writers even when
            // Gson throws.
            gson.toJson(this, bw);
        }
    }
}
