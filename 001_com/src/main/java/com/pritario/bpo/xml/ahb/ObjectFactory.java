/*
 * Serves JAXB as the registry for this package's XML tree. The no-argument methods hand out empty
 * bean instances, and the value-taking methods wrap a bean in a JAXBElement that carries its
 * element name. XAhbWriter's converter builds every node through these methods, and a JAXBContext
 * created from the package name finds the bindings through this class. Group and segment elements
 * are declared as substitutes for the abstract groupOrSegment element, so either may stand where
 * that element is allowed.
 */
package com.pritario.bpo.xml.ahb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The literal is split in two, but the pieces join into the same namespace string the other
     * three names use, so all four elements share one namespace.
     */
    private final static QName _Group_QNAME = new QName("http://pritario" +
            ".com/bpo/ahb", "group");
    private final static QName _XAhbMessages_QNAME = new QName("http://pritario.com/bpo/ahb", "xAhbMessages");
    private final static QName _GroupOrSegment_QNAME = new QName("http://pritario" + ".com/bpo/ahb", "groupOrSegment");
    private final static QName _Segment_QNAME = new QName("http://pritario.com/bpo/ahb", "segment");

    public ObjectFactory() {
    }

    public XAhbSegment createXAhbSegment() {
        return new XAhbSegment();
    }

    public XAhbGroup createXAhbGroup() {
        return new XAhbGroup();
    }

    public XAhbMessages createXAhbMessages() {
        return new XAhbMessages();
    }

    public XAhbSimple createXAhbSimple() {
        return new XAhbSimple();
    }

    public XAhbStatus createXAhbStatus() {
        return new XAhbStatus();
    }

    public XAhbCode createXAhbCode() {
        return new XAhbCode();
    }

    public XAhbMessage createXAhbMessage() {
        return new XAhbMessage();
    }

    @XmlElementDecl(namespace = "http://pritario.com/bpo/ahb", name = "group", substitutionHeadNamespace = "http" + "://pritario.com/bpo/ahb", substitutionHeadName = "groupOrSegment")
    public JAXBElement<XAhbGroup> createGroup(XAhbGroup value) {
        return new JAXBElement<XAhbGroup>(_Group_QNAME, XAhbGroup.class,
                null, value);
    }

    /**
     * XAhbMessages has no root-element annotation, so marshalling it as a whole document needs
     * this wrapper to supply the element name.
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/ahb", name = "xAhbMessages")
    public JAXBElement<XAhbMessages> createXAhbMessages(XAhbMessages value) {
        return new JAXBElement<XAhbMessages>(_XAhbMessages_QNAME, XAhbMessages.class, null, value);
    }

    @XmlElementDecl(namespace = "http://pritario.com/bpo/ahb", name = "groupOrSegment")
    public JAXBElement<XAhbGroupOrSegment> createGroupOrSegment(XAhbGroupOrSegment value) {
        return new JAXBElement<XAhbGroupOrSegment>(_GroupOrSegment_QNAME, XAhbGroupOrSegment.class, null, value);
    }

    @XmlElementDecl(namespace = "http://pritario.com/bpo/ahb", name = "segment", substitutionHeadNamespace = "http" +
            "://pritario.com/bpo/ahb", substitutionHeadName = "groupOrSegment")
    public JAXBElement<XAhbSegment> createSegment(XAhbSegment value) {
        return new JAXBElement<XAhbSegment>(_Segment_QNAME, XAhbSegment.class, null, value);
    }

}
