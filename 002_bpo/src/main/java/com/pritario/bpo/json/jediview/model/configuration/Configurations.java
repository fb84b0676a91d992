/*
 * Pairs an older and a newer ViewConfiguration and holds the diff indexes between them: a
 * DiffTreeIndex over their messages, an AhbDiffIndex built on that tree, and an EbdDiffIndex over
 * their merged EBD tables. The constructor computes all indexes at once and leaves them null when
 * either side is null. Objects read from JSON skip the constructor, so validateJsonInstance checks
 * them afterwards. The object also serves as its AhbDiffIndex's description provider.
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

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Configurations implements CheckIdentifierDescriptionProvider {
    @Getter
    private final ViewConfiguration oldConfiguration;
    @Getter
    private final ViewConfiguration newConfiguration;
    @Getter
    private final DiffTreeIndex diffTreeIndex;
    @Getter
    private final AhbDiffIndex ahbDiffIndex;
    @Getter
    private final EbdDiffIndex ebdDiffIndex;

    /**
     * ConfigurationFiler passes the lower configuration of a pair as oldConfiguration; the
     * AhbDiffIndex receives this object as its description provider before this constructor
     * finishes.
     */
    Configurations(ViewConfiguration oldConfiguration, ViewConfiguration newConfiguration) {
        this.oldConfiguration = oldConfiguration;
        this.newConfiguration = newConfiguration;
        if (oldConfiguration != null && newConfiguration != null) {
            diffTreeIndex = new DiffTreeIndex(oldConfiguration.getMessage(), newConfiguration.getMessage());
            ahbDiffIndex = new AhbDiffIndex(oldConfiguration, newConfiguration, diffTreeIndex, this);
            final Collection<MergedEbdTable> mergedEbdTables = new EbdDiffTool()
                    .getMergedEbdTables(oldConfiguration.getEbdcDocument(), newConfiguration.getEbdcDocument());
            // Null rather than an empty index when the two EBD documents yield no merged tables,
            // so callers must check for it.
            ebdDiffIndex = mergedEbdTables.isEmpty() ? null : new EbdDiffIndex(oldConfiguration.getLabel(), newConfiguration.getLabel(), mergedEbdTables);
        } else {
            diffTreeIndex = null;
            ahbDiffIndex = null;
            ebdDiffIndex = null;
        }
    }

    /**
     * Empty when either side is missing, so getDescription then finds nothing.
     */
    private List<ViewConfiguration> getConfigurations() {
        if (oldConfiguration != null && newConfiguration != null) {
            return Arrays.asList(oldConfiguration, newConfiguration);
        }
        return Collections.emptyList();
    }

    @Override
    public String getDescription(final String checkIdentifier, final String process) {
        final CheckIdentifier cId = Utils.getCheckIdentifier(getConfigurations(), checkIdentifier, process);
        // Null when neither configuration has the check identifier for the process.
        return cId == null ? null : cId.getDescription();
    }

    /**
     * Requires both configurations and both indexes to be present, as after a successful read; the
     * configurations are validated first, then the diff tree against the two messages, then the
     * AHB index against that tree.
     */
    void validateJsonInstance() {
        oldConfiguration.validateJsonInstance();
        newConfiguration.validateJsonInstance();
        // The TreeSet holds a single message if the two messages compare equal.
        final TreeSet<Message> messages = new TreeSet<>(Arrays.asList(oldConfiguration.getMessage(), newConfiguration.getMessage()));
        diffTreeIndex.validateJsonInstance(messages);
        final Set<AhbMessage> ahbMessages = Stream.of(oldConfiguration, newConfiguration)
                .flatMap(c -> c.getAhbMessages().stream())
                .collect(Collectors.toSet());
        ahbDiffIndex.validateJsonInstance(ahbMessages, diffTreeIndex);
    }
}
