/*
 * Builds the top of a diff tree between an old and a new PID document, or a one-sided tree from a
 * single document, and serializes it as pretty-printed JSON with Gson. Business processes are
 * merged by description into sorted MergedBusinessProcess nodes, and their statuses roll up into
 * mergedBusinessProcessesStatus. The two-document constructor also collects, per message type, the
 * configuration change that applies between the two activation dates, together with the
 * identifiers whose checks differ.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.json.jediview.model.Common;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.configuration.Configurations;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class MergedPidDocument {

    final String bdewVersion;

    final Date release;

    final Date activationDate;

    final Boolean isKonsultation;

    final Date oldRelease;

    final String oldBdewVersion;

    final Date oldActivationDate;

    /**
     * Rolled up from the processes' statuses; fixed at SAME for a single document.
     */
    final ViewDiffStatus mergedBusinessProcessesStatus;

    Collection<MergedBusinessProcess> mergedBusinessProcesses;

    /**
     * Filled only by the two-document constructor; the single-document constructor leaves it null,
     * so Gson omits it from the JSON.
     */
    Collection<AhbChanges> ahbChanges;

    /**
     * Header fields come from the new document and the old* fields from the old one; processes are
     * merged first so that their statuses can be rolled up.
     */
    public MergedPidDocument(final ViewPidDocument oldDocument, final ViewPidDocument newDocument,
            final List<Configurations> configurations) {
        this.release = newDocument.getRelease();
        this.activationDate = newDocument.getActivationDate();
        this.bdewVersion = newDocument.getBdewVersion();
        this.isKonsultation = newDocument.getIsKonsultation();
        this.oldRelease = oldDocument.getRelease();
        this.oldBdewVersion = oldDocument.getBdewVersion();
        this.oldActivationDate = oldDocument.getActivationDate();
        final Collection<ViewBusinessProcess> oldBusinessProcesses = oldDocument.getBusinessProcesses();
        generateMergedBusinessProcesses(oldBusinessProcesses, newDocument.getBusinessProcesses());
        this.mergedBusinessProcessesStatus = Common.getStatusFromStatusList(
                mergedBusinessProcesses.stream().map(MergedBusinessProcess::getStatus).collect(Collectors.toList()));
        // Must exist before generateAhbChanges runs, because that method only adds to it.
        ahbChanges = new ArrayList<>();
        generateAhbChanges(configurations, oldDocument.getActivationDate());
    }

    /**
     * One-sided view: the old* fields stay null, and every process and its subtree is marked SAME.
     */
    public MergedPidDocument(final ViewPidDocument document) {
        this.release = document.getRelease();
        this.activationDate = document.getActivationDate();
        this.bdewVersion = document.getBdewVersion();
        this.isKonsultation = document.getIsKonsultation();
        this.oldRelease = null;
        this.oldBdewVersion = null;
        this.oldActivationDate = null;
        this.mergedBusinessProcessesStatus = ViewDiffStatus.SAME;
        generateMergedBusinessProcesses(document.getBusinessProcesses());
    }

    private void generateMergedBusinessProcesses(final Collection<ViewBusinessProcess> list) {
        generateMergedBusinessProcesses(null, list);
    }

    private void generateMergedBusinessProcesses(final Collection<ViewBusinessProcess> oldList,
            final Collection<ViewBusinessProcess> newList) {
        final Comparator<MergedBusinessProcess> comparator = Comparator.comparing(
                MergedBusinessProcess::getDescription);
        if (oldList == null) {
            mergedBusinessProcesses = newList.stream().map(u -> new MergedBusinessProcess(u, ViewDiffStatus.SAME))
                    .sorted(comparator).collect(Collectors.toList());
        } else {
            // Each new process is resolved against the old list, which decides between NEW and a
            // status derived from its children.
            final List<MergedBusinessProcess> mergedList = newList.stream()
                    .map(u -> new MergedBusinessProcess(u, oldList)).collect(Collectors.toList());
            // Old processes with no description match among the new ones are added as DELETED
            // before the combined list is sorted by description.
            mergedList.addAll(oldList.stream().filter(
                    u -> newList.stream().noneMatch(g -> g.getDescription().equals(u.getDescription())))
                    .map(u -> new MergedBusinessProcess(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
            mergedBusinessProcesses = mergedList.stream().sorted(comparator).collect(Collectors.toList());
        }
    }

    /**
     * Adds at most one AhbChanges per message type, skipping gas types, APERAK and CONTRL. For
     * each type, it keeps only configurations whose new activation date equals this document's
     * activation date. Among those, it picks the one whose old activation date is latest without
     * being after the old document's date. For example, candidate old dates D0 < D1 < D3 with an
     * old document date of D1 pick D1, and D3 is excluded.
     */
    private void generateAhbChanges(final List<Configurations> configurations, final Date oldActivationDate) {
        Arrays.stream(Message.Type.values())
                .filter(type -> !Utils.isGasType(type) && !Message.Type.APERAK.equals(type) && !Message.Type.CONTRL.equals(type))
                .forEach(type -> {
                    final List<Configurations> typeSpecificCfg = configurations.stream()
                            .filter(u -> u.getNewConfiguration().getMessage().getType().equals(type))
                            .collect(Collectors.toList());
                    // activationDate here is the field set from the new document, not the
                    // parameter.
                    final List<Configurations> typeAndActivationDateConfigs = typeSpecificCfg.stream()
                            .filter(cfg -> cfg.getNewConfiguration().getActivationDate().equals(activationDate))
                            .collect(Collectors.toList());
                    if (!typeAndActivationDateConfigs.isEmpty()) {
                        // latest old configuration that was active at or before the old activation date
                        typeAndActivationDateConfigs.stream().filter(cfg -> {
                                    final Date oldCfgActivationDate = cfg.getOldConfiguration().getActivationDate();
                                    // The comparison is inclusive, so an old configuration
                                    // activated exactly on the old document's date qualifies.
                                    return oldCfgActivationDate.equals(oldActivationDate) || oldCfgActivationDate.before(
                                            oldActivationDate);
                                }).max(Comparator.comparing(cfg -> cfg.getOldConfiguration().getActivationDate()))
                                .ifPresent(
                                        cfg -> ahbChanges.add(new AhbChanges(cfg.getOldConfiguration().getKey(),
                                                cfg.getNewConfiguration().getKey(), getPisWithChanges(cfg))));
                    }
                });
    }

    /**
     * Lists the identifiers of every merged check that the diff index reports as new, deleted or
     * changed, dropping unchanged checks; the order follows getMergedIdentifiers.
     */
    private List<String> getPisWithChanges(final Configurations cfg) {
        final AhbDiffIndex ahbDiffIndex = cfg.getAhbDiffIndex();
        return ahbDiffIndex.getMergedIdentifiers().stream()
                .filter(
                        checkIdentifier -> ahbDiffIndex.isNew(checkIdentifier) || ahbDiffIndex.isDeleted(checkIdentifier)
                                || ahbDiffIndex.isChanged(checkIdentifier)).map(CheckIdentifier::getIdentifier)
                .collect(Collectors.toList());
    }

    /**
     * Gson serializes the fields reflectively, so the whole nested tree is written, with null
     * fields omitted.
     */
    public final String toJson() {
        final GsonBuilder gb = new GsonBuilder();
        final Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public final void toJson(final File file) throws IOException {
        final GsonBuilder gb = new GsonBuilder();
        final Gson gson = gb.setPrettyPrinting().create();
        // Files.newOutputStream creates or truncates the file; the text is UTF-8, and both writers
        // close when the block ends, even on failure.
        try (final Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
                final BufferedWriter bw = new BufferedWriter(out)) {
            gson.toJson(this, bw);
        }
    }
}
