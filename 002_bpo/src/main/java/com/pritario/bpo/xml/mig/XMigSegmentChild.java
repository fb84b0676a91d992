/*
 * Abstract JAXB base with no elements of its own; XmlSeeAlso brings XMigComposite and XMigSimple
 * into any context that binds it.
 */
package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigSegmentChild")
@XmlSeeAlso({ XMigComposite.class, XMigSimple.class })
public abstract class XMigSegmentChild {

}
