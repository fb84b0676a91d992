/*
 * Binds the document's top level, a list of messages, which is marshalled wrapped in the
 * xAhbMessages element from ObjectFactory.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbMessages", propOrder = {"message",})
public class XAhbMessages {

    protected List<XAhbMessage> message;

    // Lazy, live list with no setter; XAhbWriter fills it by adding here.
    public List<XAhbMessage> getMessage() {
        if (message == null) {
            message = new ArrayList<XAhbMessage>();
        }
        return this.message;
    }

}
