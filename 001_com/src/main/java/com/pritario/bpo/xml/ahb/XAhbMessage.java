/*
 * Binds one message: its identifier, message type and document version strings, followed by its
 * mixed sequence of groups and segments. XAhbWriter fills the three strings from the source
 * message and appends each converted child to the list in source order.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbMessage", propOrder = {"id", "messageType", "documentVersion", "groupOrSegment",})
public class XAhbMessage {

    @XmlElement(required = true)
    protected String id;

    @XmlElement(required = true)
    protected String messageType;

    @XmlElement(required = true)
    protected String documentVersion;

    // Typed to the abstract base, so one list keeps groups and segments interleaved in their
    // original order.
    @XmlElement(required = true)
    protected List<XAhbGroupOrSegment> groupOrSegment;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String value) {
        this.messageType = value;
    }

    public String getDocumentVersion() {
        return documentVersion;
    }

    public void setDocumentVersion(String value) {
        this.documentVersion = value;
    }

    // Returns the live list; there is no setter, so adding to this list is the only way to fill
    // it.
    public List<XAhbGroupOrSegment> getGroupOrSegment() {
        if (groupOrSegment == null) {
            groupOrSegment = new ArrayList<XAhbGroupOrSegment>();
        }
        return this.groupOrSegment;
    }

}
