/*
 * Four location kinds, as plain constants without fields or behaviour.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

public enum Lokation {
    MARKTLOKATION,
    MESSLOKATION,
    MARKT_UND_MESSLOKATION,
    MARKTLOKATION_OR_TRANCHE
}
