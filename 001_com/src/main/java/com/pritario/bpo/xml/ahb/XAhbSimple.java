/*
 * Binds a simple data element within a segment: name bez, optional description, required status, a
 * list of permitted codes and a list of condition strings, written in that order. It does not
 * extend the group/segment base, so it declares bez, status and condition itself.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbSimple", propOrder = {"bez", "description", "status",
        "code", "condition",})
public class XAhbSimple {

    @XmlElement(required = true)
    protected String bez;

    // Left null by XAhbWriter when the source description is null or empty, so no description
    // element is written in either case.
    protected String description;

    @XmlElement(required = true)
    protected XAhbStatus status;

    protected List<XAhbCode> code;

    protected List<String> condition;

    public String getBez() {
        return bez;
    }

    public void setBez(String value) {
        this.bez = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public XAhbStatus getStatus() {
        return status;
    }

    public void setStatus(XAhbStatus value) {
        this.status = value;
    }

    public List<XAhbCode> getCode() {
        if (code == null) {
            code = new ArrayList<XAhbCode>();
        }
        return this.code;
    }

    public List<String> getCondition() {
        if (condition == null) {
            condition = new ArrayList<String>();
        }
        return this.condition;
    }
}
