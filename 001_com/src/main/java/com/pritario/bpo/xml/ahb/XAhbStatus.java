/*
 * Binds a status value as a required status string plus an optional expression string; XAhbWriter
 * builds one for each group, segment, simple and code it converts.
 */
package com.pritario.bpo.xml.ahb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbStatus", propOrder = {"status", "expression",})
public class XAhbStatus {
    @XmlElement(required = true)
    protected String status;

    // Left null when the source expression is null or empty, so the element is then omitted.
    protected String expression;

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

}
