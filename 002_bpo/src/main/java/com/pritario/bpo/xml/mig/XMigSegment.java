/*
 * JAXB binding of a segment: after the shared group child elements it writes rawName and then a
 * segmentChild list whose entries may be composites or simple elements.
 */
package com.pritario.bpo.xml.mig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigSegment", propOrder = { "rawName", "segmentChild" })
public class XMigSegment extends XMigGroupChild {

	@XmlElement(required = true)
	protected String rawName;
	@XmlElement(required = true)
	protected List<XMigSegmentChild> segmentChild;

	public String getRawName() {
		return rawName;
	}

	public void setRawName(String value) {
		this.rawName = value;
	}

	// Live list made on the first call; it has no setter, so entries are added to it directly.
	public List<XMigSegmentChild> getSegmentChild() {
		if (segmentChild == null) {
			segmentChild = new ArrayList<XMigSegmentChild>();
		}
		return this.segmentChild;
	}
}
