/*
 * Holds what groups and segments share: a name element bez, a required status and a list of
 * condition strings, written in that order. @XmlSeeAlso makes JAXB bind both subclasses whenever
 * this abstract type is bound, so a list typed to it can carry either kind.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbGroupOrSegment", propOrder = {"bez", "status", "condition",})
@XmlSeeAlso({XAhbSegment.class, XAhbGroup.class})
public abstract class XAhbGroupOrSegment {

    @XmlElement(required = true)
    protected String bez;

    @XmlElement(required = true)
    protected XAhbStatus status;

    protected List<String> condition;

    public String getBez() {
        return bez;
    }

    public void setBez(String value) {
        this.bez = value;
    }

    public XAhbStatus getStatus() {
        return status;
    }

    public void setStatus(XAhbStatus value) {
        this.status = value;
    }

    // Lazily created, so the getter never returns null and strings added to the result go straight
    // into this object.
    public List<String> getCondition() {
        if (condition == null) {
            condition = new ArrayList<String>();
        }
        return this.condition;
    }

}
