package com.pritario.bpo.rcutil.edifact.importer.valuerecord;

/**
 * Grundtyp eines Wertedatenobjekts, z.B. eines {@link ValueSegment} oder eines {@link ValueRecord}.
 */
public interface ValueContainer {
}
