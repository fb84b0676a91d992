/*
 * Builds a diff view of two ViewMessDocument instances across four entry lists and serializes it
 * as pretty-printed JSON. The constructor takes release and bdewVersion from the new document,
 * then for each list produces merged entries: new entries judged against the old list by code and
 * equality, followed by old entries whose code is missing from the new list, marked DELETED. Each
 * list's entry statuses are reduced to one list-level status via Common.getStatusFromStatusList.
 * Without an old document every entry and every list status is SAME. The object is fully built in
 * the constructor, and toJson reads its fields by reflection.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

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
public class MergedMessproduktDocument {
    /**
     * Both taken from the new document even when an old one is given.
     */
    final Date release;
    final String bdewVersion;

    /**
     * Summary per list; only computed from entry statuses when an old document exists.
     */
    final ViewDiffStatus mergedMessproduktStatus;
    final ViewDiffStatus mergedMessproduktPositionsCodeStatus;
    final ViewDiffStatus mergedKonfigurationsproduktStatus;
    final ViewDiffStatus mergedProduktcodeStatus;

    /**
     * Each holds the new document's entries first, then the DELETED old ones.
     */
    final Collection<MergedMessprodukt> mergedMessprodukte;
    final Collection<MergedMessproduktPositionCode> mergedMessproduktPositionCodes;
    final Collection<MergedKonfigurationsprodukt> mergedKonfigurationsprodukte;
    final Collection<MergedProduktcode> mergedProduktcodes;


    public MergedMessproduktDocument(ViewMessDocument oldDocument, ViewMessDocument newDocument){
        this.release = newDocument.getRelease();
        this.bdewVersion = newDocument.getBdewVersion();

        // A null old document means no comparison: entries are wrapped as SAME rather than NEW.
        if (oldDocument == null){
            this.mergedMessproduktStatus = ViewDiffStatus.SAME;
            this.mergedMessproduktPositionsCodeStatus = ViewDiffStatus.SAME;
            this.mergedKonfigurationsproduktStatus = ViewDiffStatus.SAME;
            this.mergedProduktcodeStatus = ViewDiffStatus.SAME;

            this.mergedMessprodukte = generateMergedMessprodukte(newDocument.getMessprodukte());
            this.mergedMessproduktPositionCodes = generateMergedMessproduktPositionsCodes(newDocument.getMessproduktPositionsCodes());
            this.mergedKonfigurationsprodukte = generateMergedKonfigurationsprodukte(newDocument.getKonfigurationsprodukte());
            this.mergedProduktcodes =  generateMergedProduktcode(newDocument.getProduktcodes());

        } else {
            // The collections must be built before the status lines below, which stream over them.
            this.mergedMessprodukte = generateMergedMessprodukte(oldDocument.getMessprodukte(), newDocument.getMessprodukte());
            this.mergedMessproduktPositionCodes = generateMergedMessproduktPositionsCodes(oldDocument.getMessproduktPositionsCodes(), newDocument.getMessproduktPositionsCodes());
            this.mergedKonfigurationsprodukte = generateMergedKonfigurationsprodukte(oldDocument.getKonfigurationsprodukte(), newDocument.getKonfigurationsprodukte());
            this.mergedProduktcodes = generateMergedProduktcode(oldDocument.getProduktcodes(), newDocument.getProduktcodes());

            this.mergedMessproduktStatus = Common.getStatusFromStatusList(this.mergedMessprodukte.stream().map(MergedMessprodukt::getStatus).collect(Collectors.toList()));
            this.mergedMessproduktPositionsCodeStatus = Common.getStatusFromStatusList(this.mergedMessproduktPositionCodes.stream().map(MergedMessproduktPositionCode::getStatus).collect(Collectors.toList()));
            this.mergedKonfigurationsproduktStatus = Common.getStatusFromStatusList(this.mergedKonfigurationsprodukte.stream().map(MergedKonfigurationsprodukt::getStatus).collect(Collectors.toList()));
            this.mergedProduktcodeStatus = Common.getStatusFromStatusList(this.mergedProduktcodes.stream().map(MergedProduktcode::getStatus).collect(Collectors.toList()));
        }

    }

    /**
     * Passing null routes to the no-comparison branch of the two-list overload.
     */
    private Collection<MergedMessprodukt> generateMergedMessprodukte(Collection<ViewMessprodukt> list){
        return generateMergedMessprodukte(null, list);
    }

    private Collection<MergedMessprodukt> generateMergedMessprodukte(Collection<ViewMessprodukt> oldList, Collection<ViewMessprodukt> newList){
        // Only oldList is null-checked; newList must be non-null in both branches.
        if (oldList == null ){
            return newList.stream().map(u -> new MergedMessprodukt(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }

        Collection<MergedMessprodukt> mergedList = newList.stream().map(u ->  new MergedMessprodukt(u, oldList)).collect(Collectors.toList());
        // Old entries whose code appears nowhere in newList are appended as DELETED; e.g. old [A,
        // B] and new [A, C] give A as SAME or DIFFERENT, C as NEW, then B as DELETED. Each old
        // entry scans the whole new list, so cost grows with the product of the sizes.
        mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode()))).map(u ->  new MergedMessprodukt(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }

    private Collection<MergedMessproduktPositionCode> generateMergedMessproduktPositionsCodes(Collection<ViewMessproduktPositionCode> list){
        return generateMergedMessproduktPositionsCodes(null, list);
    }

    private Collection<MergedMessproduktPositionCode> generateMergedMessproduktPositionsCodes(Collection<ViewMessproduktPositionCode> oldList, Collection<ViewMessproduktPositionCode> newList){
        if (oldList == null ){
            return newList.stream().map(u -> new MergedMessproduktPositionCode(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }

        // Same merge as for Messprodukte: new entries compared against oldList, then old codes
        // absent from newList appended as DELETED.
        Collection<MergedMessproduktPositionCode> mergedList = newList.stream().map(u ->  new MergedMessproduktPositionCode(u, oldList)).collect(Collectors.toList());
        mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode()))).map(u ->  new MergedMessproduktPositionCode(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }

    private Collection<MergedKonfigurationsprodukt> generateMergedKonfigurationsprodukte(Collection<ViewKonfigurationsprodukt> list){
        return  generateMergedKonfigurationsprodukte(null, list);
    }

    private Collection<MergedKonfigurationsprodukt> generateMergedKonfigurationsprodukte(Collection<ViewKonfigurationsprodukt> oldList, Collection<ViewKonfigurationsprodukt> newList){
        if (oldList == null ){
            return newList.stream().map(u -> new MergedKonfigurationsprodukt(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }

        Collection<MergedKonfigurationsprodukt> mergedList = newList.stream().map(u ->  new MergedKonfigurationsprodukt(u, oldList)).collect(Collectors.toList());
        // DELETED entries keep the old entry's values and leave their old fields null.
        mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode()))).map(u ->  new MergedKonfigurationsprodukt(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }

    private Collection<MergedProduktcode>  generateMergedProduktcode(Collection<ViewProduktcode> list){
        return generateMergedProduktcode(null, list);
    }


    private Collection<MergedProduktcode>  generateMergedProduktcode(Collection<ViewProduktcode> oldList, Collection<ViewProduktcode> newList){
        if (oldList == null ){
            return newList.stream().map(u -> new MergedProduktcode(u, ViewDiffStatus.SAME)).collect(Collectors.toList());
        }

        // The Produktcode merge follows the same new-then-DELETED order, so the JSON lists
        // surviving codes before removed ones.
        Collection<MergedProduktcode> mergedList = newList.stream().map(u ->  new MergedProduktcode(u, oldList)).collect(Collectors.toList());
        mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode()))).map(u ->  new MergedProduktcode(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
        return mergedList;
    }


    /**
     * Serializes every field of this object, including the nested merged collections and statuses,
     * with indentation; a fresh Gson is built on each call.
     */
    public final String toJson()
    {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }


    /**
     * Writes the same JSON as toJson() to the file as UTF-8, creating it or replacing its content.
     */
    public final void toJson(File file) throws IOException
    {

        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();

        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            // Closing the BufferedWriter flushes buffered text into the UTF-8 writer before the
            // outer resource closes the file stream.
            try (BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(this, bw);
            }
        }
    }



}
