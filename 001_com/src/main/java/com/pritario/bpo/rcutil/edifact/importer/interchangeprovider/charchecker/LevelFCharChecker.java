package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker;

/**
 * Syntax level F (UNOF = ISO 8859-7): the graphic characters 0x20-0x7E and 0xA0-0xFE without the
 * positions 0xA4, 0xA5, 0xAA, 0xAE and 0xD2 left undefined there, each char taken as an ISO 8859-1
 * byte.
 */
public class LevelFCharChecker implements CharChecker {

    private static final String UNDEFINED_CHARS = "\u00A4\u00A5\u00AA\u00AE\u00D2";

    @Override
    public boolean isAllowed(char c) {
        return (c >= 0x20 && c <= 0x7E || c >= 0xA0 && c <= 0xFE) && UNDEFINED_CHARS.indexOf(c) < 0;
    }
}
