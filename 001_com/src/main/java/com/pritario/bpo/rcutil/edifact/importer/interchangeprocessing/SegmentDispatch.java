package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

/**
 * Segment Verarbeitungsobjekt für die asynchone Bearbeitung.
 */
public interface SegmentDispatch {

    /**
     * On abort the queue compares this status's protocol entry to drop the rest of the same
     * interchange.
     */
    ProcessingStatus getProcessingStatus();

}
