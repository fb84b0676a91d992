/*
 * Abstract JAXB base for groups and segments, holding their five shared string elements.
 * XmlSeeAlso adds XMigGroup and XMigSegment to the JAXB context whenever this class is bound, so
 * lists typed as XMigGroupChild can hold either subclass.
 */
package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigGroupChild", propOrder = { "bez", "stdSt", "bdewSt", "bdewMaxWdh", "name" })

@XmlSeeAlso({ XMigGroup.class, XMigSegment.class })
public abstract class XMigGroupChild {

	@XmlElement(required = true)
	protected String bez;
	@XmlElement(required = true)
	protected String stdSt;
	@XmlElement(required = true)
	protected String bdewSt;
	@XmlElement(required = true)
	protected String bdewMaxWdh;
	@XmlElement(required = true)
	protected String name;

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

	public String getBdewMaxWdh() {
		return bdewMaxWdh;
	}

	public void setBdewMaxWdh(String value) {
		this.bdewMaxWdh = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
