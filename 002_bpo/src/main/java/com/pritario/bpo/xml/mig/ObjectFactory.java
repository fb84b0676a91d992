/*
 * JAXB registry for the XML message model. The no-argument create methods return fresh empty
 * instances of each bound class. The JAXBElement methods wrap a value with its element name, all
 * in one shared namespace. The element declarations place group and segment in the substitution
 * group of groupChild, and composite and simple in that of segmentChild, so each concrete element
 * may appear wherever its head element is allowed.
 */
package com.pritario.bpo.xml.mig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	/**
	 * Element names used by the JAXBElement factories below; each must match the name in the
	 * matching XmlElementDecl.
	 */
	private final static QName _XMigMessage_QNAME = new QName("http://pritario.com/bpo/mig", "xMigMessage");
	private final static QName _GroupChild_QNAME = new QName("http://pritario.com/bpo/mig", "groupChild");
	private final static QName _Group_QNAME = new QName("http://pritario.com/bpo/mig", "group");
	private final static QName _Segment_QNAME = new QName("http://pritario.com/bpo/mig", "segment");
	private final static QName _SegmentChild_QNAME = new QName("http://pritario.com/bpo/mig", "segmentChild");
	private final static QName _Composite_QNAME = new QName("http://pritario.com/bpo/mig", "composite");
	private final static QName _Simple_QNAME = new QName("http://pritario.com/bpo/mig", "simple");

	public ObjectFactory() {
	}

	public XMigMessage createXMigMessage() {
		return new XMigMessage();
	}

	public XMigGroup createXMigGroup() {
		return new XMigGroup();
	}
	public XMigSegment createXMigSegment() {
		return new XMigSegment();
	}

	public XMigComposite createXMigComposite() {
		return new XMigComposite();
	}
	public XMigSimple createXMigSimple() {
		return new XMigSimple();
	}
	
	public XMigCode createXMigCode() {
		return new XMigCode();
	}

	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "xMigMessage")
	public JAXBElement<XMigMessage> createXMigMessage(XMigMessage value) {
		return new JAXBElement<XMigMessage>(_XMigMessage_QNAME, XMigMessage.class, null, value);
	}

	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "groupChild")
	public JAXBElement<XMigGroupChild> createGroupChild(XMigGroupChild value) {
		return new JAXBElement<XMigGroupChild>(_GroupChild_QNAME, XMigGroupChild.class, null, value);
	}

	/**
	 * As a substitute for groupChild, a group element can stand in any position declared as
	 * groupChild; segment below follows the same rule.
	 */
	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "group", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "groupChild")
	public JAXBElement<XMigGroup> createGroup(XMigGroup value) {
		return new JAXBElement<XMigGroup>(_Group_QNAME, XMigGroup.class, null, value);
	}

	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "segment", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "groupChild")
	public JAXBElement<XMigSegment> createSegment(XMigSegment value) {
		return new JAXBElement<XMigSegment>(_Segment_QNAME, XMigSegment.class, null, value);
	}

	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "segmentChild")
	public JAXBElement<XMigSegmentChild> createSegmentChild(XMigSegmentChild value) {
		return new JAXBElement<XMigSegmentChild>(_SegmentChild_QNAME, XMigSegmentChild.class, null, value);
	}

	/**
	 * Composite and simple both substitute for segmentChild, matching the two subclasses named in
	 * the XmlSeeAlso of XMigSegmentChild.
	 */
	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "composite", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "segmentChild")
	public JAXBElement<XMigComposite> createComposite(XMigComposite value) {
		return new JAXBElement<XMigComposite>(_Composite_QNAME, XMigComposite.class, null, value);
	}

	@XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "simple", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "segmentChild")
	public JAXBElement<XMigSimple> createSimple(XMigSimple value) {
		return new JAXBElement<XMigSimple>(_Simple_QNAME, XMigSimple.class, null, value);
	}

}
