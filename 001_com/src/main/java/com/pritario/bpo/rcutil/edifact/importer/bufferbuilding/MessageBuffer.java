/*
 * Holds one message's XML text with the header values stored alongside it: interchange, format,
 * sender and recipient, reference number, identifier and date. Every field is set once in the
 * constructor. BufferBuilderImpl fills identifier and date from the first top-level BGM and DTM,
 * so either can be null.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormat;

public class MessageBuffer {

    private final Interchange interchange;
    private final MessageFormat messageFormat;
    private final BufferPartner sender;
    private final BufferPartner recipient;
    private final String referenceNumber;
    private final String identifier;
    private final BufferDateTime date;
    private final String xmlData;

    /**
     * The XML and the partners are left out. The date prints as value:code, or as null when it is
     * absent.
     */
    @Override
    public String toString() {
        return MessageBuffer.class.getSimpleName() + "(referenceNumber: " + referenceNumber + ", identifier: " + identifier
                + ", date: " + (date != null ? date.getValue() + ":" + date.getCode() : null) + ")";
    }

    public MessageBuffer(final Interchange interchange, final MessageFormat messageFormat,
                         final BufferPartner sender, final BufferPartner recipient,
                         final String referenceNumber, final String identifier,
                         final BufferDateTime date, final String xmlData) {
        this.interchange = interchange;
        this.messageFormat = messageFormat;
        this.sender = sender;
        this.recipient = recipient;
        this.referenceNumber = referenceNumber;
        this.identifier = identifier;
        this.date = date;
        this.xmlData = xmlData;
    }

    public Interchange getInterchange() {
        return interchange;
    }

    public MessageFormat getMessageFormat() {
        return messageFormat;
    }

    public BufferPartner getSender() {
        return sender;
    }

    public BufferPartner getRecipient() {
        return recipient;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getIdentifier() {
        return identifier;
    }

    public BufferDateTime getDate() {
        return date;
    }

    public String getXmlData() {
        return xmlData;
    }

    /**
     * BufferBuilderImpl fills emitterCode with the partner's qualifier.
     */
    public static class BufferPartner {

        private final String identifier;
        private final String emitterCode;

        public BufferPartner(final String identifier, final String emitterCode) {
            this.identifier = identifier;
            this.emitterCode = emitterCode;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getEmitterCode() {
            return emitterCode;
        }
    }

    /**
     * value comes from the DTM value element and code from the DTM format element.
     */
    public static class BufferDateTime {

        private final String value;
        private final String code;

        public BufferDateTime(final String value, final String code) {
            this.value = value;
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public String getCode() {
            return code;
        }
    }
}
