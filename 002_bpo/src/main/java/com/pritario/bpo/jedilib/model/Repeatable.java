package com.pritario.bpo.jedilib.model;

/**
 * <p>Something that can repeat.</p>
 */
public interface Repeatable {

    /**
     * Opposed to EDIFACT repetitions, this special
     * kind of interpretation of the BDEW repetition
     * cases an item to be repetitive, if the occurrence count is greater
     * than 1.
     * <p>
     * E.g. {@link /UNH/9/5036} is "relevant", but can "only occur once" per segment. So, it's not BDEW-repetitive.
     * {@link /UNH/C043} is also relevant, but there can be
     * <i>n</i> temporary-responsible-entities, thus this element has some kind
     * of BDEW index and is therefore BDEW-repetitive.
     * </p>
     *
     * @return true if this group/composite/simple can have multiple occurrences.
     */
    boolean isRepeatable();

    /**
     * Get the BDEW-specific index/position/repetition-count.
     *
     * @return the repetition count
     */
    int getRepetitionCount();
}
