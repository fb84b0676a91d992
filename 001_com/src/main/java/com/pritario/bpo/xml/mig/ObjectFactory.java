package com.pritario.bpo.xml.mig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.pritario.bpo.xml.mig package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {
    private static final QName _Simple_QNAME       = new QName("http://pritario.com/bpo/mig", "simple");

    private static final QName _GroupChild_QNAME   = new QName("http://pritario.com/bpo/mig",
                                                            "groupChild");

    private static final QName _XMigMessage_QNAME  = new QName("http://pritario.com/bpo/mig",
                                                            "xMigMessage");

    private static final QName _Group_QNAME        = new QName("http://pritario.com/bpo/mig", "group");

    private static final QName _Composite_QNAME    = new QName("http://pritario.com/bpo/mig",
                                                            "composite");

    private static final QName _SegmentChild_QNAME = new QName("http://pritario.com/bpo/mig",
                                                            "segmentChild");

    private static final QName _Segment_QNAME      = new QName("http://pritario.com/bpo/mig",
                                                            "segment");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.pritario.bpo.xml.mig
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link XMigComposite }
     * 
     */
    public XMigComposite createXMigComposite() {
        return new XMigComposite();
    }

    /**
     * Create an instance of {@link XMigSegment }
     * 
     */
    public XMigSegment createXMigSegment() {
        return new XMigSegment();
    }

    /**
     * Create an instance of {@link XMigSimple }
     * 
     */
    public XMigSimple createXMigSimple() {
        return new XMigSimple();
    }

    /**
     * Create an instance of {@link XMigMessage }
     * 
     */
    public XMigMessage createXMigMessage() {
        return new XMigMessage();
    }

    /**
     * Create an instance of {@link XMigGroup }
     * 
     */
    public XMigGroup createXMigGroup() {
        return new XMigGroup();
    }

    /**
     * Create an instance of {@link XMigCode }
     * 
     */
    public XMigCode createXMigCode() {
        return new XMigCode();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigSimple }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "simple", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "segmentChild")
    public JAXBElement<XMigSimple> createSimple(final XMigSimple value) {
        // A null scope makes this a global element. Through the substitution group, a simple
        // element may appear wherever segmentChild is expected.
        return new JAXBElement<XMigSimple>(_Simple_QNAME, XMigSimple.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigGroupChild }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "groupChild")
    public JAXBElement<XMigGroupChild> createGroupChild(final XMigGroupChild value) {
        // Marshals under the name groupChild even for a segment or group value. Use createSegment
        // or createGroup to get those names. XMigGroupChild is abstract, so the value is always a
        // subclass instance.
        return new JAXBElement<XMigGroupChild>(_GroupChild_QNAME, XMigGroupChild.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigMessage }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "xMigMessage")
    public JAXBElement<XMigMessage> createXMigMessage(final XMigMessage value) {
        // Standalone element that belongs to no substitution group.
        return new JAXBElement<XMigMessage>(_XMigMessage_QNAME, XMigMessage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigGroup }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "group", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "groupChild")
    public JAXBElement<XMigGroup> createGroup(final XMigGroup value) {
        // A group element may replace groupChild. This allows groups to nest groups and segments.
        return new JAXBElement<XMigGroup>(_Group_QNAME, XMigGroup.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigComposite }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "composite", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "segmentChild")
    public JAXBElement<XMigComposite> createComposite(final XMigComposite value) {
        // Like simple, composite may replace a segmentChild element.
        return new JAXBElement<XMigComposite>(_Composite_QNAME, XMigComposite.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigSegmentChild }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "segmentChild")
    public JAXBElement<XMigSegmentChild> createSegmentChild(final XMigSegmentChild value) {
        // Head of the substitution group that simple and composite belong to.
        return new JAXBElement<XMigSegmentChild>(_SegmentChild_QNAME, XMigSegmentChild.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link XMigSegment }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://pritario.com/bpo/mig", name = "segment", substitutionHeadNamespace = "http://pritario.com/bpo/mig", substitutionHeadName = "groupChild")
    public JAXBElement<XMigSegment> createSegment(final XMigSegment value) {
        // A segment element may replace groupChild, like group.
        return new JAXBElement<XMigSegment>(_Segment_QNAME, XMigSegment.class, null, value);
    }

}
