package com.pritario.bpo.rcutil.edifact.common.db;

/**
 * Two constants only. Reordering them changes ordinal() and compareTo results.
 */
public enum Direction {
    IMPORT, EXPORT;

    /**
     * "SST_IMP_X" gives "SST_EXP_X"; other names, e.g. "SST_PROTOKOLL", stay as they are.
     */
    public static String exportizeTablename(String tablename) {
        return tablename.startsWith("SST_IMP_") ? "SST_EXP_" + tablename.substring("SST_IMP_".length()) : tablename;
    }

    /**
     * An import prefix "I.." gives "E..", e.g. "IQH" gives "EQH"; other prefixes, e.g. "PRT", stay.
     */
    public static String exportizePrefix(String prefix) {
        return prefix.startsWith("I") ? "E" + prefix.substring(1) : prefix;
    }
}
