/*
 * Carries one parsed segment with the status of its interchange; the provider sends one per
 * segment separator, and the queue logs the segment number when removing it.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.edifactdata.EdifactSegment;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

public class ProcessSegmentDispatch extends AbstractSegmentDispatch {

    final EdifactSegment segment;

    public ProcessSegmentDispatch(ProcessingStatus processingStatus, EdifactSegment segment) {
        super(processingStatus);
        this.segment = segment;
    }

    public EdifactSegment getSegment() {
        return segment;
    }
}
