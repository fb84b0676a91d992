package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Basisklasse für alle Gruppen-Kind-Elemente, also für Segmente und
 * Segmentgruppen.
 * 
 * <p>
 * Java class for xMigGroupChild complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="xMigGroupChild">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="bez" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="stdSt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="bdewSt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="bdewMaxWdh" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xMigGroupChild", propOrder = { "bez", "stdSt", "bdewSt", "bdewMaxWdh", "name" })
@XmlSeeAlso({ XMigSegment.class, XMigGroup.class })
public abstract class XMigGroupChild {

    // With field access, JAXB reads and writes these fields directly and bypasses getters and
    // setters. The field names are the element names, and propOrder fixes their order: bez, stdSt,
    // bdewSt, bdewMaxWdh, name. Renaming a field means updating propOrder too.
    @XmlElement(required = true)
    protected String bez;
    // required = true marks each element as mandatory in the schema derived from this class.
    @XmlElement(required = true)
    protected String stdSt;
    @XmlElement(required = true)
    protected String bdewSt;
    @XmlElement(required = true)
    protected String bdewMaxWdh;
    // Written last, after bdewMaxWdh, because of propOrder.
    @XmlElement(required = true)
    protected String name;

    /**
     * Gets the value of the bez property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBez() {
        // Returns null until the value is set or unmarshalled.
        return bez;
    }

    /**
     * Sets the value of the bez property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBez(final String value) {
        // Stores the value unchecked, null included.
        this.bez = value;
    }

    /**
     * Gets the value of the stdSt property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStdSt() {
        return stdSt;
    }

    /**
     * Sets the value of the stdSt property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStdSt(final String value) {
        this.stdSt = value;
    }

    /**
     * Gets the value of the bdewSt property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBdewSt() {
        return bdewSt;
    }

    /**
     * Sets the value of the bdewSt property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBdewSt(final String value) {
        this.bdewSt = value;
    }

    /**
     * Gets the value of the bdewMaxWdh property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBdewMaxWdh() {
        return bdewMaxWdh;
    }

    /**
     * Sets the value of the bdewMaxWdh property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBdewMaxWdh(final String value) {
        this.bdewMaxWdh = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(final String value) {
        this.name = value;
    }

}
