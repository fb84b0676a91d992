package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker;

/**
 * Syntax levels C, D and E (UNOC, UNOD, UNOE = ISO 8859-1, -2, -5): the graphic characters
 * 0x20-0x7E and 0xA0-0xFF, each char taken as an ISO 8859-1 byte.
 */
public class LevelCDECharChecker implements CharChecker {

    @Override
    public boolean isAllowed(char c) {
        return c >= 0x20 && c <= 0x7E || c >= 0xA0 && c <= 0xFF;
    }
}
