package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

import com.pritario.bpo.rcutil.edifact.importer.model.Segment;

/**
 * Dispatch für ein Nachrichtensegment.
 * Es enthält zusätzlich zu den MessageDispatch-Daten einen Verweis auf das zu verarbeitende
 * bdew-Segment
 * 
 */
public class MessageSegmentDispatch extends AbstractMessageDispatch {

    /**
     * Segment and index are fixed at construction and passed on unchanged to processors.
     */
    final Segment segment;
    final int segmentIndex;

    public MessageSegmentDispatch(MessageProcessingStatus messageProcessingStatus, Segment segment, int segmentIndex) {
        super(messageProcessingStatus);
        this.segment = segment;
        this.segmentIndex = segmentIndex;
    }

    public Segment getSegment() {
        return segment;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }
}
