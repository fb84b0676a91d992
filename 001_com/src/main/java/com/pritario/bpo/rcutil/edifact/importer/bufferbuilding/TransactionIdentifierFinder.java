/*
 * Function from a Part to its transaction identifier string; findIdentifier is a named alias that
 * delegates to apply.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Part;

import java.util.function.Function;

/**
 * Ermittelt den Identifikator für Transaktionen.
 */
interface TransactionIdentifierFinder extends Function<Part, String> {
    default String findIdentifier(Part part) {
        return apply(part);
    }
}
