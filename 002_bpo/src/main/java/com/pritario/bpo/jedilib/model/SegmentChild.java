package com.pritario.bpo.jedilib.model;

/**
 * <p>Generic {@link Segment}s children.</p>
 */
public interface SegmentChild extends Item {

    /**
     * Get a reference to the {@link Segment} that is the root-parent of this segment child.
     *
     * @return the segment
     */
    Segment getSegment();
}
