/*
 * Base dispatch holding the status it was created with; the queue compares that status's
 * interchange protocol entry to drop an aborted interchange's dispatches.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

public class AbstractSegmentDispatch implements SegmentDispatch{

    private final ProcessingStatus processingStatus;

    public AbstractSegmentDispatch(ProcessingStatus processingStatus) {
        this.processingStatus = processingStatus;
    }

    @Override
    public ProcessingStatus getProcessingStatus() {
        return processingStatus;
    }
}
