package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker;

/**
 * Syntax level B (UNOB): level A plus lower case letters.
 */
public class LevelBCharChecker extends LevelACharChecker {

    @Override
    public boolean isAllowed(char c) {
        return c >= 'a' && c <= 'z' || super.isAllowed(c);
    }
}
