/*
 * Signals an interchange start; the provider sends one before any segment, once the separators are
 * settled.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

public class BeginInterchangeSegmentDispatch extends AbstractSegmentDispatch {
    public BeginInterchangeSegmentDispatch(ProcessingStatus processingStatus) {
        super(processingStatus);
    }
}
