package com.pritario.bpo.json.jediview.model.codelisten.zeitreihen;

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
 * Diff of two versions of the time-series code list. Release and BDEW version always come from the
 * new document, so newDocument must not be null.
 */
public class MergedZeitDocument {

    @Getter
    final Date release;

    @Getter
    final String bdewVersion;

    @Getter
    final ViewDiffStatus mergedZeitreihenStatus;

    @Getter
    final Collection<MergedZeitreihentyp> mergedZeitreihentypen;

    /**
     * Compares specific elements of both versions and sets the corresponding information in the child {@link MergedZeitreihentyp}
     *
     * @param oldDocument old JSON file
     * @param newDocument new JSON file
     */
    public MergedZeitDocument(ViewZeitDocument oldDocument, ViewZeitDocument newDocument) {

        this.release = newDocument.getRelease();
        this.bdewVersion = newDocument.getBdewVersion();

        // Without an old version nothing can be compared, so the document and every item are
        // marked SAME.
        if (oldDocument == null) {
            this.mergedZeitreihenStatus = ViewDiffStatus.SAME;
            this.mergedZeitreihentypen = generateMergedZeitreihentyp(newDocument.getZeitreihentypen());
        } else {
            // generate output
            this.mergedZeitreihentypen = generateMergedZeitreihentyp(oldDocument.getZeitreihentypen(), newDocument.getZeitreihentypen());

            // generate overall status from the new values
            this.mergedZeitreihenStatus = Common.getStatusFromStatusList(mergedZeitreihentypen.stream().map(MergedZeitreihentyp::getStatus).collect(Collectors.toList()));
        }
    }

    /**
     * Passes a null old list so that every item is marked SAME. getZeitreihentypen never returns
     * null, so this is the only way to reach that branch.
     */
    private Collection<MergedZeitreihentyp> generateMergedZeitreihentyp(Collection<ViewZeitreihentyp> list) {
        return generateMergedZeitreihentyp(null, list);
    }

    /**
     * Items are matched by code only. The result lists the new version's items first, in their
     * order, then the deleted ones in the old order. Each item is searched for in the other list,
     * so cost grows with the product of both sizes.
     */
    private Collection<MergedZeitreihentyp> generateMergedZeitreihentyp(Collection<ViewZeitreihentyp> oldList, Collection<ViewZeitreihentyp> newList) {

        if (oldList == null) {
            return newList.stream().map((zeitreihentyp) -> new MergedZeitreihentyp(zeitreihentyp, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }

        // generate the list of the new items (incl. setting of new and differing items)
        Collection<MergedZeitreihentyp> mergedList = newList.stream().map((zeitreihentyp) -> new MergedZeitreihentyp(zeitreihentyp, oldList)).collect(Collectors.toList());

        // add deleted items
        mergedList.addAll(oldList.stream() // take the items from the old version
                .filter((oldZeitreihentyp) -> newList.stream().noneMatch(newZeitreihentyp -> newZeitreihentyp.getCode().equals(oldZeitreihentyp.getCode()))) // filter for items missing in the new version
                .map((oldZeitreihentyp) -> new MergedZeitreihentyp(oldZeitreihentyp, ViewDiffStatus.DELETED)) // map them to MergedZeitreihentyp
                .collect(Collectors.toList()));

        return mergedList;
    }

    /**
     * Print the current document as JSON-String
     *
     * @return JSON String
     */
    public final String toJson() {
        // Gson leaves out null fields by default, so unchanged old* values of the items do not
        // appear in the output.
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Print the current document as JSON file
     *
     * @param file JSON file
     * @throws IOException if the JSON file cannot be written
     */
    public final void toJson(File file) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        // Written as UTF-8 whatever the platform default is. An existing file is truncated.
        // Closing the BufferedWriter flushes the buffered text before the stream closes.
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(out)) {
            gson.toJson(this, bw);
        }
    }
}
