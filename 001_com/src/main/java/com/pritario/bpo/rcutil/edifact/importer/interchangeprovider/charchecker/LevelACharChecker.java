package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker;

/**
 * Syntax level A (UNOA): upper case letters, digits, space and the punctuation of ISO 9735 level A.
 */
public class LevelACharChecker implements CharChecker {

    private static final String OTHER_CHARS = " .,-()/='+:?!\"%&*;<>";

    @Override
    public boolean isAllowed(char c) {
        return c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || OTHER_CHARS.indexOf(c) >= 0;
    }
}
