/*
 * Contract for sources that feed an interchange's dispatches to a segment processor; the abstract
 * provider's parsing sends begin, segment and end dispatches in that order.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

/**
 * Liefert die Interchange Inhalte zurück.
 *
 */
public interface InterchangeProvider {

    void process(ProcessingStatus processingStatus, InterchangeSegmentProcessor segmentProcessor);

}
