/*
 * JAXB binding of a simple element: five string elements followed by a list of code elements, in
 * propOrder sequence.
 */
package com.pritario.bpo.xml.mig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigSimple", propOrder = { "bez", "stdSt", "bdewSt", "bdewFormat", "name", "code" })

public class XMigSimple extends XMigSegmentChild{

	@XmlElement(required = true)
	protected String bez;
	@XmlElement(required = true)
	protected String stdSt;
	@XmlElement(required = true)
	protected String bdewSt;
	@XmlElement(required = true)
	protected String bdewFormat;
	@XmlElement(required = true)
	protected String name;
	// The only element here without required = true, so a simple element may carry no codes; with
	// field access it is still bound, as repeated code elements.
	protected List<XMigCode> code;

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
	public String getBdewFormat() {
		return bdewFormat;
	}
	public void setBdewFormat(String value) {
		this.bdewFormat = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	// Lazily created live list with no setter; an empty list writes no code elements.
	public List<XMigCode> getCode() {
		if (code == null) {
			code = new ArrayList<XMigCode>();
		}
		return this.code;
	}
}
