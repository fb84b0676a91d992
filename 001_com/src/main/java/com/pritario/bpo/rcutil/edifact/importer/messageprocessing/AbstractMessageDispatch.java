/*
 * Base for the dispatch events of one message: it stores the message's processing status given at
 * construction and returns it unchanged to handlers.
 */
package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

/**
 * Holds the per-message status the dispatch belongs to.
 */
public abstract class AbstractMessageDispatch implements MessageDispatch {

    private final MessageProcessingStatus messageProcessingStatus;

    public AbstractMessageDispatch(MessageProcessingStatus messageProcessingStatus) {
        this.messageProcessingStatus = messageProcessingStatus;
    }

    @Override
    public MessageProcessingStatus getMessageProcessingStatus() {
        return messageProcessingStatus;
    }
}
