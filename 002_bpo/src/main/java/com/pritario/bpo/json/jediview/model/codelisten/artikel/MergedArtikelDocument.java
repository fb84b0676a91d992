package com.pritario.bpo.json.jediview.model.codelisten.artikel;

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
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * alle Artikelnummern und Artikelids des neuen Documents, verglichen mit dem alten Document.
 */
@Getter
public class MergedArtikelDocument {

    final Date release;
    final String bdewVersion;

    /**
     * Wird aus der Liste der Stati der einzeln MergedArtikelnummer-Sätze ermittelt
     */
    final ViewDiffStatus mergedArtikelnummernStatus;
    /**
     * Wird aus der Liste der Stati der einzeln MergedArtikelid-Sätze ermittelt
     */
    final ViewDiffStatus mergedArtikelidsStatus;
    final Collection<MergedArtikelnummer> mergedArtikelnummern;
    final Collection<MergedArtikelid> mergedArtikelids;

    /**
     * Release and BDEW version always come from the new document. A null old document marks every
     * record SAME, not NEW. An old document with empty lists marks every new record NEW instead.
     */
    public MergedArtikelDocument(ViewArtikelDocument oldDocument, ViewArtikelDocument newDocument) {
        this.release = newDocument.getRelease();
        this.bdewVersion = newDocument.getBdewVersion();
        if (oldDocument == null) {
            this.mergedArtikelnummernStatus = ViewDiffStatus.SAME;
            this.mergedArtikelidsStatus = ViewDiffStatus.SAME;
            this.mergedArtikelnummern = generateMergedArtikelnummern(newDocument.getArtikelnummern());
            this.mergedArtikelids = generateMergedArtikelids(newDocument.getArtikelids());
        } else {
            // The merged lists are built before the overall statuses, because those statuses are
            // derived from the per-record statuses.
            this.mergedArtikelnummern = generateMergedArtikelnummern(oldDocument.getArtikelnummern(), newDocument.getArtikelnummern());
            this.mergedArtikelids = generateMergedArtikelids(oldDocument.getArtikelids(), newDocument.getArtikelids());
            this.mergedArtikelnummernStatus = Common.getStatusFromStatusList(
                    this.mergedArtikelnummern.stream().map(MergedArtikelnummer::getStatus).collect(Collectors.toList()));
            this.mergedArtikelidsStatus = Common.getStatusFromStatusList(
                    this.mergedArtikelids.stream().map(MergedArtikelid::getStatus).collect(Collectors.toList()));
        }
    }

    private Collection<MergedArtikelid> generateMergedArtikelids(Collection<ViewArtikelid> list) {
        return generateMergedArtikelids(null, list);
    }

    /**
     * Result order: first the new records in new-list order, then the old records whose artikelid
     * is missing from the new list, marked DELETED. The deletion scan compares every old record
     * against the whole new list.
     */
    private Collection<MergedArtikelid> generateMergedArtikelids(Collection<ViewArtikelid> oldList, Collection<ViewArtikelid> newList) {
        // Es gibt keine Liste um neue Sätze mit alten Daten zu vergleichen
        if (oldList == null) {
            return newList.stream().map(u -> new MergedArtikelid(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }
        // Vergleich von alter und neuer Liste
        Collection<MergedArtikelid> mergedList = newList.stream()
                .map(u -> new MergedArtikelid(u, oldList)).collect(Collectors.toList());
        // alle in dieser Liste als gelöscht markieren die nicht in der neuen Liste vorhanden sind
        mergedList.addAll(oldList.stream()
                .filter(u -> newList.stream().noneMatch(g -> g.getArtikelid().equals(u.getArtikelid())))
                .map(u -> new MergedArtikelid(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }

    private Collection<MergedArtikelnummer> generateMergedArtikelnummern(Collection<ViewArtikelnummer> list) {
        return generateMergedArtikelnummern(null, list);
    }

    /**
     * Same scheme as for Artikelids, but records are keyed by bdewArtikelnummer. The Integer
     * artikelnummer plays no part in the match.
     */
    private Collection<MergedArtikelnummer> generateMergedArtikelnummern(Collection<ViewArtikelnummer> oldList, Collection<ViewArtikelnummer> newList) {
        // Es gibt keine Liste um neue Sätze mit alten Daten zu vergleichen
        if (oldList == null) {
            return newList.stream().map(u -> new MergedArtikelnummer(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }
        // Vergleich von alter und neuer Liste
        List<MergedArtikelnummer> mergedList = newList.stream()
                .map(u -> new MergedArtikelnummer(u, oldList)).collect(Collectors.toList());
        // alle in dieser Liste als gelöscht markieren die nicht in der neuen Liste vorhanden sind
        mergedList.addAll(oldList.stream()
                .filter(u -> newList.stream().noneMatch(g -> g.getBdewArtikelnummer().equals(u.getBdewArtikelnummer())))
                .map(u -> new MergedArtikelnummer(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }

    /**
     * Gson skips null fields by default, so old* values appear in the JSON only where a record
     * actually changed.
     */
    public final String toJson() {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Replaces any existing file content and always writes UTF-8, whatever the platform default
     * charset is.
     */
    public final void toJson(File file) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        try (
                Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
                BufferedWriter bw = new BufferedWriter(out)
        ) {
            gson.toJson(this, bw);
        }
    }
}
