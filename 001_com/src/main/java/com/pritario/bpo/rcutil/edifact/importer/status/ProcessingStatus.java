/*
 * Holds the mutable state of one EDIFACT import run: the interchange, the current message status,
 * segment group and segment number, position flags, reference numbers already seen, and a shared
 * error collection. The status manager and the error collection are fixed at construction, and the
 * caller sets everything else as parsing advances. Setting a new interchange also clears the
 * current message status, which marks the message as ignored until that flag is reset.
 */
package com.pritario.bpo.rcutil.edifact.importer.status;

import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Enthält alle Daten eines Edifactimports, die während des Imports gesammelt werden.
 */
public class ProcessingStatus {

    private final DataError.Errors errors = new DataError.Errors();
    private final StatusManager statusManager;

    private Interchange interchange = null;
    private MessageProcessingStatus currentMessageProcessingStatus = null;
    private SegmentGroup currentSegmentGroup = null;
    /**
     * Stays at -1 until setCurrentSegmentNumber is called for a first segment.
     */
    private int currentSegmentNumber = -1;
    private boolean inInterchange = false;
    private boolean inMessage = false;
    private boolean ignoreMessage = false;
    private boolean foundInterchangeData = false;
    private boolean foundUNB = false;

    /**
     * Because this is a set, adding the same reference number twice keeps one entry, and lookups
     * match the exact string.
     */
    private Set<String> referenceNumbers = new HashSet<>();

    public ProcessingStatus(Interchange interchange, StatusManager statusManager) {
        this.interchange = interchange;
        this.statusManager = statusManager;
    }

    public void setCurrentMessageProcessingStatus(MessageProcessingStatus messageProcessingStatus) {
        currentMessageProcessingStatus = messageProcessingStatus;
        // The OR makes the flag sticky: a null status sets it, and a later non-null status leaves
        // it true. For example, null followed by a valid status still gives true, and only
        // setIgnoreMessage(false) clears it.
        ignoreMessage |= currentMessageProcessingStatus == null;
    }

    public void setInterchange(Interchange interchange) {
        this.interchange = interchange;
        // Goes through the setter so the old message status is dropped and ignoreMessage becomes
        // true.
        setCurrentMessageProcessingStatus(null);
    }

    public void addReferenceNumber(String referenceNumber) {

        referenceNumbers.add(referenceNumber);

    }

    public boolean containsReferenceNumber(String referenceNumber) {

        return referenceNumbers.contains(referenceNumber);

    }

    public void setFailed() {
        // Needs a non-null interchange with a protocol entry, and the failure is recorded there,
        // not in this object.
        interchange.getProtocolEntry().setFailed();
    }

    public void foundUNB() {
        // One-way flag: nothing in this class resets it to false.
        foundUNB = true;
    }

    public boolean hasFoundUNB() {
        return foundUNB;
    }

    public void foundInterchangeData() {
        foundInterchangeData = true;
    }

    public boolean hasFoundInterchangeData() {
        return foundInterchangeData;
    }

    public DataError.Errors getErrors() {
        return errors;
    }

    public StatusManager getStatusManager() {
        return statusManager;
    }

    public Interchange getInterchange() {
        return interchange;
    }

    public MessageProcessingStatus getCurrentMessageProcessingStatus() {
        return currentMessageProcessingStatus;
    }

    public SegmentGroup getCurrentSegmentGroup() {
        return currentSegmentGroup;
    }

    public int getCurrentSegmentNumber() {
        return currentSegmentNumber;
    }

    public boolean isInInterchange() {
        return inInterchange;
    }

    public boolean isInMessage() {
        return inMessage;
    }

    public boolean isIgnoreMessage() {
        return ignoreMessage;
    }

    /**
     * Returns the live set, so changes made by the caller affect containsReferenceNumber.
     */
    public Set<String> getReferenceNumbers() {
        return referenceNumbers;
    }

    public void setCurrentSegmentGroup(SegmentGroup currentSegmentGroup) {
        this.currentSegmentGroup = currentSegmentGroup;
    }

    public void setCurrentSegmentNumber(int currentSegmentNumber) {
        this.currentSegmentNumber = currentSegmentNumber;
    }

    public void setInInterchange(boolean inInterchange) {
        this.inInterchange = inInterchange;
    }

    public void setInMessage(boolean inMessage) {
        this.inMessage = inMessage;
    }

    public void setIgnoreMessage(boolean ignoreMessage) {
        this.ignoreMessage = ignoreMessage;
    }

    public void setReferenceNumbers(Set<String> referenceNumbers) {
        this.referenceNumbers = referenceNumbers;
    }

}
