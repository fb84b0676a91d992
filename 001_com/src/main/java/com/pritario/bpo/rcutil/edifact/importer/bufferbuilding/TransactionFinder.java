package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Part;

import java.util.function.Function;

/**
 * Überprüft, ob es sich bei dem übergebenen Teil um eine Transaktion handelt.
 */
interface TransactionFinder extends Function<Part, Boolean> {
    /**
     * Delegates to apply, so it returns null if the implementation returns null.
     */
    default Boolean isTransaction(Part part) {
        return apply(part);
    }
}
