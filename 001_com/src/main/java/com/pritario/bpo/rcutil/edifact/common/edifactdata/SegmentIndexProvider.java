/*
 * Identifies a position as an element index plus a composite index, where -1 means no composite
 * position; matches checks both parts exactly.
 */
package com.pritario.bpo.rcutil.edifact.common.edifactdata;

import lombok.Getter;

@Getter
public class SegmentIndexProvider {

    private final int index;
    private final int compositeIndex;

    SegmentIndexProvider(final int index) {
        this(index, -1);
    }

    /**
     * Only a provider without a composite index matches here: (3, -1) matches 3, but (3, 0) does
     * not.
     */
    public boolean matches(final int index) {
        return matches(index, -1);
    }

    public boolean matches(final int index, final int compositeIndex) {
        return this.index == index && this.compositeIndex == compositeIndex;
    }

    public SegmentIndexProvider(final int index, final int compositeIndex) {
        this.index = index;
        this.compositeIndex = compositeIndex;
    }

}
