/*
 * JAXB binding of a group: the shared group child fields plus a groupChild list that may hold
 * groups or segments.
 */
package com.pritario.bpo.xml.mig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigGroup", propOrder = { "groupChild" })

public class XMigGroup extends XMigGroupChild {

	@XmlElement(required = true)
	protected List<XMigGroupChild> groupChild;

	// Live list created on the first call; with no setter, callers add to it directly.
	public List<XMigGroupChild> getGroupChild() {
		if (groupChild == null) {
			groupChild = new ArrayList<XMigGroupChild>();
		}
		return this.groupChild;
	}
}
