/*
 * Bundles the labels of the two compared configurations with their merged EBD tables, the old
 * configuration as left and the new one as right.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class EbdDiffIndex {
    private final String leftLabel;
    private final String rightLabel;
    private final Collection<MergedEbdTable> mergedEbdTables;

    public EbdDiffIndex(String oldConfigurationLabel, String newConfigurationLabel, Collection<MergedEbdTable> mergedEbdTables) {
        this.leftLabel = oldConfigurationLabel;
        this.rightLabel = newConfigurationLabel;
        // The tables are copied into an unmodifiable list, so later changes to the passed
        // collection do not show through; a null collection throws a NullPointerException.
        this.mergedEbdTables = Collections.unmodifiableList(new ArrayList<>(mergedEbdTables));
    }

    public String getLeftLabel() {
        return this.leftLabel;
    }

    public String getRightLabel() {
        return this.rightLabel;
    }

    public Collection<MergedEbdTable> getMergedEbdTables() {
        return this.mergedEbdTables;
    }
}
