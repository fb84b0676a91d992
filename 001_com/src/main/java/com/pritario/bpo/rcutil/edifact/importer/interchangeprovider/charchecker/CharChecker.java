package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker;

/**
 * Prüft, ob ein Zeichen zum Zeichensatz der Syntaxebene (UNB+UNOx) gehört.
 */
public interface CharChecker {

    boolean isAllowed(char c);
}
