/*
 * Holds the state for processing one message. Errors, the interchange and aborts are forwarded to
 * the shared ProcessingStatus. It also owns a CurrentGroupStatus that is bound to the message at
 * construction, a deque of value records, and a flag that marks the message as ignored.
 */
package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;

import java.util.Deque;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Globale Daten, die während einer Transaktion gebraucht werden.
 * 
 */
public class MessageProcessingStatus {

    private final static Logger log = LoggerFactory.getLogger(MessageProcessingStatus.class);
    private final ProcessingStatus processingStatus;
    private final Message message;
    /**
     * Created per instance and given the message in the constructor, so group errors carry this
     * message's description and segment numbering.
     */
    private final CurrentGroupStatus currentGroupStatus = new CurrentGroupStatus();
    /**
     * Handed out as is, so callers push and pop records on this deque directly.
     */
    private final Deque<ValueRecord> currentValueRecords = new LinkedList<>();
    private boolean ignoreMessage = false;
    
    public MessageProcessingStatus(ProcessingStatus processingStatus, Message message) {
        this.processingStatus = processingStatus;
        this.message = message;
        currentGroupStatus.setMessage(message);
    }
    
    /**
     * Errors go into the collection of the shared ProcessingStatus rather than one per message.
     */
    public DataError.Errors getErrors() {
        return processingStatus.getErrors();
    }
    
    public Interchange getInterchange() {
        return processingStatus.getInterchange();
    }
    
    /**
     * Sets the flag, marks the interchange's protocol entry as having ignored messages and logs
     * the reason; nothing in this class resets the flag.
     */
    public void ignoreMessage(String reason) {
        ignoreMessage = true;
        getInterchange().getProtocolEntry().setHasIgnoredMessages();
        log.info("Nachricht wird ignoriert: " + reason);
    }
    
    /**
     * Aborts the whole interchange of this message through the shared status manager, passing on
     * the reason and exception.
     */
    public void abortInterchange(String reason, Exception e) {
        processingStatus.getStatusManager().abortInterchange(getInterchange(), reason, e);
    }

    public ProcessingStatus getProcessingStatus() {
        return processingStatus;
    }

    public Message getMessage() {
        return message;
    }

    public CurrentGroupStatus getCurrentGroupStatus() {
        return currentGroupStatus;
    }

    public Deque<ValueRecord> getCurrentValueRecords() {
        return currentValueRecords;
    }

    public boolean isIgnoreMessage() {
        return ignoreMessage;
    }    
}
