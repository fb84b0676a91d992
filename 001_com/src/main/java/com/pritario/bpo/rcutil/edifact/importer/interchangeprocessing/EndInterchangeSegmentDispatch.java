/*
 * Signals the end of an interchange; the provider sets cancel when parsing stopped early, on an
 * abort or a missing final segment separator.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

public class EndInterchangeSegmentDispatch extends AbstractSegmentDispatch {

    final boolean cancel;

    public EndInterchangeSegmentDispatch(ProcessingStatus processingStatus, boolean cancel) {
        super(processingStatus);
        this.cancel = cancel;
    }

    /**
     * @return true wenn die verarbeitung des Interchanges abgebrochen wurde.
     */
    public boolean isCancel() {
        return cancel;
    }
}
