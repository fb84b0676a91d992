/*
 * Builds the comparison of two usage-purpose documents and writes it as pretty-printed JSON with
 * Gson. The release date and version always come from the new document. Without an old document,
 * every entry and the overall status are SAME. With one, each new entry is diffed against the old
 * list, entries found only in the old list are appended as DELETED, and
 * Common.getStatusFromStatusList reduces all row statuses to the overall status. Gson serializes
 * the fields by reflection, so their names become the JSON keys.
 */
package com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck;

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

@Getter
public class MergedVwzDocument {
    final Date release;
    final String bdewVersion;
    final ViewDiffStatus mergedVerwendungszweckeStatus;
    Collection<MergedVerwendungszweck> mergedVerwendungszwecke;

    /**
     * The new document must be non-null; the old one may be null.
     */
    public MergedVwzDocument(ViewVwzDocument oldDocument, ViewVwzDocument newDocument) {
        this.release = newDocument.getRelease();
        this.bdewVersion = newDocument.getBdewVersion();
        if (oldDocument == null) {
            this.mergedVerwendungszweckeStatus = ViewDiffStatus.SAME;
            generateMergedVerwendungszwecke(newDocument.getVerwendungszwecke());
        } else {
            // The list has to exist before the next statement streams over it; swapping the two
            // steps would throw a NullPointerException.
            generateMergedVerwendungszwecke(oldDocument.getVerwendungszwecke(), newDocument.getVerwendungszwecke());
            this.mergedVerwendungszweckeStatus =
                    Common.getStatusFromStatusList(mergedVerwendungszwecke.stream().map(MergedVerwendungszweck::getStatus).collect(Collectors.toList()));
        }
    }

    private void generateMergedVerwendungszwecke(Collection<ViewVerwendungszweck> list) {
        this.generateMergedVerwendungszwecke(null, list);
    }

    /**
     * Example: old codes {A, B} and new codes {A, C} give A as SAME or DIFFERENT, C as NEW, and B
     * appended as DELETED. New entries keep their order and deleted ones follow them. Each old
     * entry scans the whole new list.
     */
    private void generateMergedVerwendungszwecke(Collection<ViewVerwendungszweck> oldList, Collection<ViewVerwendungszweck> newList) {
        if (oldList == null) {
            this.mergedVerwendungszwecke = newList.stream()
                    .map(u -> new MergedVerwendungszweck(u, ViewDiffStatus.SAME))
                    .collect(Collectors.toList());
        } else {
            Collection<MergedVerwendungszweck> mergedList = newList.stream()
                    .map(u -> new MergedVerwendungszweck(u, oldList))
                    .collect(Collectors.toList());
            // entries only present in the old list are marked as deleted
            mergedList.addAll(oldList.stream()
                    .filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode())))
                    .map(u -> new MergedVerwendungszweck(u, ViewDiffStatus.DELETED))
                    .collect(Collectors.toList()));
            this.mergedVerwendungszwecke = mergedList;
        }
    }

    public final String toJson() {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Files.newOutputStream with no options creates the file or truncates an existing one. Closing
     * the BufferedWriter flushes it before the underlying UTF-8 writer closes.
     */
    public final void toJson(File file) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();

        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            try (BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(this, bw);
            }
        }
    }
}
