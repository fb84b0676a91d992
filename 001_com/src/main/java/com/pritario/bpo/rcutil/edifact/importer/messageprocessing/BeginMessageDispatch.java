package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

/**
 * Sent once per message, before its first segment.
 */
public class BeginMessageDispatch extends AbstractMessageDispatch {
    public BeginMessageDispatch(MessageProcessingStatus messageProcessingStatus) {
        super(messageProcessingStatus);
    }
}
