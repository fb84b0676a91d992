/*
 * Compares a code with a value as a singleton. It uses plain string equality unless
 * AllowedValuesChecker's isNBArtikelIdSimple accepts the simple code, and then tests the code with
 * a predicate built from the value.
 */
package com.pritario.bpo.bdewmessagevalidator;

import com.pritario.bpo.rcutil.edifact.common.edifactdata.AllowedValuesChecker;

public class CodeComparator {

    private static final CodeComparator INSTANCE = new CodeComparator();

    private CodeComparator() {
    }

    public static CodeComparator getInstance() {
        return INSTANCE;
    }

    public boolean equals(final String simpleCode, final String code, final String value) {
        // A null value never matches. On the equality path a null code throws, because equals is
        // called on it.
        if (value == null) {
            return false;
        }

        if (!AllowedValuesChecker.getInstance().isNBArtikelIdSimple(simpleCode)) {
            return code.equals(value);
        }

        return AllowedValuesChecker.getInstance().getPredicateFor(value).test(code);
    }

}
