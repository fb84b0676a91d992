package com.pritario.bpo.json.jediview.model;

/**
 * Result of comparing one entity between base and delta.
 */
public enum ViewDiffStatus {

    /**
     * Entity is not present in base side
     */
    NEW,
    /**
     * Entity is not present in delta side
     */
    DELETED,
    /**
     * Entity is present on both sides but fields are different
     */
    DIFFERENT,
    /**
     * Entity is present on both sides
     */
    SAME
}
