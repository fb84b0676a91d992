/*
 * JAXB binding of a composite: four string elements followed by its list of simple elements,
 * written in propOrder sequence. Fields are bound directly, not through the accessors.
 */
package com.pritario.bpo.xml.mig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigComposite", propOrder = { "bez", "stdSt", "bdewSt", "name", "simple" })

public class XMigComposite extends XMigSegmentChild {

	@XmlElement(required = true)
	protected String bez;
	@XmlElement(required = true)
	protected String stdSt;
	@XmlElement(required = true)
	protected String bdewSt;
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected List<XMigSimple> simple;

	public String getBez() {
		return bez;
	}

	public void setBez(String value) {
		this.bez = value;
	}

	public String getStdSt() {
		return stdSt;
	}

	public void setStdSt(String value) {
		this.stdSt = value;
	}

	public String getBdewSt() {
		return bdewSt;
	}

	public void setBdewSt(String value) {
		this.bdewSt = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
	// Returns the live list, created on the first call; there is no setter, so callers fill it by
	// adding to this list, and an empty list writes no simple elements.
	public List<XMigSimple> getSimple() {
		if (simple == null) {
			simple = new ArrayList<XMigSimple>();
		}
		return this.simple;
	}
}
