/*
 * JAXB binding of a whole message: three header strings and the top-level group, written in
 * propOrder sequence. Unlike JMigMessage it has no release date field.
 */
package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigMessage", propOrder = { "type", "edifactVersion", "bdewVersion", "groupZero" })

public class XMigMessage {

	@XmlElement(required = true)
	protected String type;
	@XmlElement(required = true)
	protected String edifactVersion;
	@XmlElement(required = true)
	protected String bdewVersion;
	// Marked required, so the schema expects a groupZero element; its nested groupChild lists
	// carry the rest of the tree.
	@XmlElement(required = true)
	protected XMigGroup groupZero;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getEdifactVersion() {
		return edifactVersion;
	}

	public void setEdifactVersion(String value) {
		this.edifactVersion = value;
	}

	public String getBdewVersion() {
		return bdewVersion;
	}

	public void setBdewVersion(String value) {
		this.bdewVersion = value;
	}

	public XMigGroup getGroupZero() {
		return groupZero;
	}

	public void setGroupZero(XMigGroup value) {
		this.groupZero = value;
	}

}
