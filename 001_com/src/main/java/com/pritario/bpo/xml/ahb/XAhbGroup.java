/*
 * Binds a segment group: it inherits name, status and conditions from the common base and adds an
 * ordered list of member segments, written after the inherited fields.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbGroup", propOrder = {"segment",})
public class XAhbGroup extends XAhbGroupOrSegment {

    @XmlElement(required = true)
    protected List<XAhbSegment> segment;

    // Creates the list on first use, so callers add to the returned live list and never receive
    // null.
    public List<XAhbSegment> getSegment() {
        if (segment == null) {
            segment = new ArrayList<XAhbSegment>();
        }
        return this.segment;
    }

}
