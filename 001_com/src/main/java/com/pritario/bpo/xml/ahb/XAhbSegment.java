/*
 * Binds a segment: besides the shared base fields it carries an optional description and an
 * ordered list of simple elements.
 */
package com.pritario.bpo.xml.ahb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xAhbSegment", propOrder = {"description", "simple",})
public class XAhbSegment extends XAhbGroupOrSegment {

    protected String description;

    protected List<XAhbSimple> simple;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // Created on first access; a segment that never gets simples keeps a null field and writes no
    // simple elements.
    public List<XAhbSimple> getSimple() {
        if (simple == null) {
            simple = new ArrayList<XAhbSimple>();
        }
        return this.simple;
    }

}
