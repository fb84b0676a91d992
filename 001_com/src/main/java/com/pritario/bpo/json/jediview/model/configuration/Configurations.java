/*
 * Holds an old and a new view configuration together with the diff indexes built from them: a
 * message tree diff, an AHB diff built on that tree, and an EBD diff of their merged EBD tables.
 * When an instance is built in code, the constructor computes the indexes. After a Gson read the
 * indexes come from JSON, and validateJsonInstance reconnects them to the loaded messages. As
 * description provider it looks up check identifiers in both configurations.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffTool;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configurations implements CheckIdentifierDescriptionProvider {
    private static final Logger log = LoggerFactory.getLogger(Configurations.class);

    private final ViewConfiguration oldConfiguration;
    private final ViewConfiguration newConfiguration;
    private final DiffTreeIndex diffTreeIndex;
    private final AhbDiffIndex ahbDiffIndex;
    /**
     * Null when the two EBD documents yield no merged tables, or when either configuration is
     * missing.
     */
    private final EbdDiffIndex ebdDiffIndex;

    /**
     * Package-private; ConfigurationFiler builds instances for writing and, with two nulls, as the
     * result of a failed read. The AHB index receives the tree index and this instance as its
     * description provider, so the tree index must be built first.
     */
    Configurations(ViewConfiguration oldConfiguration, ViewConfiguration newConfiguration) {
        this.oldConfiguration = oldConfiguration;
        this.newConfiguration = newConfiguration;
        if (oldConfiguration != null && newConfiguration != null) {
            this.diffTreeIndex = new DiffTreeIndex(oldConfiguration.getMessage(), newConfiguration.getMessage());
            this.ahbDiffIndex = new AhbDiffIndex(oldConfiguration, newConfiguration, diffTreeIndex, this);
            Collection<MergedEbdTable> mergedEbdTables = new EbdDiffTool().getMergedEbdTables(oldConfiguration
                                                                                                      .getEbdcDocument(),
                                                                                              newConfiguration
                                                                                                      .getEbdcDocument());
            this.ebdDiffIndex = mergedEbdTables.isEmpty() ? null : new EbdDiffIndex(oldConfiguration.getLabel(),
                                                                                    newConfiguration.getLabel(),
                                                                                    mergedEbdTables);
        } else {
            this.diffTreeIndex = null;
            this.ahbDiffIndex = null;
            this.ebdDiffIndex = null;
        }
    }

    /**
     * Empty unless both sides are present, so descriptions are only found for complete pairs.
     */
    private List<ViewConfiguration> getConfigurations() {
        if (oldConfiguration != null && newConfiguration != null) {
            return Arrays.asList(oldConfiguration, newConfiguration);
        }
        return Collections.emptyList();
    }

    @Override
    public String getDescription(String checkIdentifier, String bdewVersion) {
        CheckIdentifier cId = Utils.getCheckIdentifier(getConfigurations(), checkIdentifier, bdewVersion);
        return cId == null ? null : cId.getDescription();
    }

    /**
     * Requires both configurations and indexes to be present, as after a successful Gson read. The
     * configurations are validated first, so their keys and AHB message links are restored before
     * the indexes receive them.
     */
    void validateJsonInstance() {
        oldConfiguration.validateJsonInstance();
        newConfiguration.validateJsonInstance();

        // The TreeSet orders the two messages by their natural order; if they compare as 0 it
        // holds a single entry.
        TreeSet<Message> messages = new TreeSet<>(Arrays.asList(oldConfiguration.getMessage(),
                                                                newConfiguration.getMessage()));
        diffTreeIndex.validateJsonInstance(messages);

        // Union of both sides' AHB messages, with duplicates by equals merged.
        Set<AhbMessage> ahbMessages = Stream.of(oldConfiguration, newConfiguration)
                .flatMap(c -> c.getAhbMessages().stream()).collect(Collectors.toSet());
        ahbDiffIndex.validateJsonInstance(ahbMessages, diffTreeIndex);
    }

    public ViewConfiguration getOldConfiguration() {
        return oldConfiguration;
    }

    public ViewConfiguration getNewConfiguration() {
        return newConfiguration;
    }

    public DiffTreeIndex getDiffTreeIndex() {
        return diffTreeIndex;
    }

    public AhbDiffIndex getAhbDiffIndex() {
        return ahbDiffIndex;
    }

    public EbdDiffIndex getEbdDiffIndex() {
        return ebdDiffIndex;
    }
}
