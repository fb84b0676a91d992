package com.pritario.bpo.rcutil.edifact.common.db;

/**
 * Two constants only. Reordering them changes ordinal() and compareTo results.
 */
public enum Direction {
    IMPORT, EXPORT
}
