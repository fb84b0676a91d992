/*
 * JAXB binding of an AHB code with field access; elements are written in the order name,
 * description, status, condition.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A code of a simple with its status and conditions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbCode", propOrder = {"name", "description", "status", "condition",})
public class XAhbCode {
    // The schema requires name and status, while description and the condition list may be absent.
    @XmlElement(required = true)
    protected String name;

    protected String description;

    @XmlElement(required = true)
    protected XAhbStatus status;

    // Stays null until getCondition is first called, since no setter exists and callers add
    // conditions to the returned list.
    protected List<String> condition;

    public void setName(String value) {
        this.name = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setStatus(XAhbStatus value) {
        this.status = value;
    }

    public List<String> getCondition() {
        // Replaces a missing list with an empty one, so the result is never null and changes to it
        // are kept.
        if (condition == null) {
            condition = new ArrayList<String>();
        }
        return this.condition;
    }
}
