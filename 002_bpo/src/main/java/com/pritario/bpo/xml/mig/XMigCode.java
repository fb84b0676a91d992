/*
 * Binds an allowed code of a data element for JAXB, field by field: name is a required element and
 * is written before the optional description, as propOrder sets.
 */
package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An allowed code of a data element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigCode", propOrder = { "name", "description" })
public class XMigCode {

	@XmlElement(required = true)
	protected String name;
	protected String description;

	public void setName(String value) {
		this.name = value;
	}
	public void setDescription(String value) {
		this.description = value;
	}
}
