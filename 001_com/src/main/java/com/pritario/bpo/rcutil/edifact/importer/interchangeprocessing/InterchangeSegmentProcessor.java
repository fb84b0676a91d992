/*
 * Consumer of dispatches; the queue implements it and also wraps one.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

public interface InterchangeSegmentProcessor {
    void process(SegmentDispatch segmentDispatch);
}
