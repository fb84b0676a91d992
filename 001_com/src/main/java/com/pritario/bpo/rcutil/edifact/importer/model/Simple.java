package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSimple;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * Single data element that can be assigned to an edifact name.<br>
 * (compare to edifact specification)
 */
@Entity
public class Simple extends Data {

    /**
     * A ConfigurationSimple which should be used for unknown/not found simple value configurations.
     */
    public static final ConfigurationSimple NoConfigurationSimple = new ConfigurationSimple();

    /**
     * The component which the simple belongs to or null if it is a stand-alone element.
     */
    @ManyToOne
    protected Composite composite;
    
    /**
     * the value of the element
     */
    private String value;
    
    /**
     * the position of the simple value within its segment
     */
    private int index;
    
    /**
     * if this is a component of a composite, this is its position within it
     */
    private int subIndex;

    /**
     * Link to a simple element definition that matches this simple element (at least in basic structure).
     */
    @Transient
    private SimpleDefinition simpleDefinition;
    
    
    
    /**
     * Custom c'tor.
     */
    public Simple(String value, ConfigurationSimple configurationElement, int postion, int subposition) {
        // postion is the position within the segment, and subposition the position within a
        // composite.
        super(configurationElement);        
        this.value = value;
        this.index = postion;
        this.subIndex = subposition;
    }

    /**
     * Returns the surrounding configuration element.
     * 
     * @return the surrounding configuration element.
     */
    public ConfigurationSimple getConfigurationElement() {
        // The cast holds because the constructor only receives a ConfigurationSimple.
        return (ConfigurationSimple) getConfigurationData();
    }

    /**
     * Reserved for JPA.
     */
    protected Simple() {
        // do nothing
    }

    /**
     * @return the Composite which the simple belongs to or null if it is a stand-alone element.
     */
    public Composite getComposite() {
        return composite;
    }

    /**
     * @return the value of the element
     */
    public String getValue() {
        return value;
    }
    
    /**
     * @return the position of the simple value within its segment
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return if this is a component of a composite, this is its position within it
     */
    public int getSubIndex() {
        return subIndex;
    }

    /**
     * @return the simpleDefinition
     */
    public SimpleDefinition getSimpleDefinition() {
        // The definition is @Transient, so it is not stored and stays null on loaded entities
        // until set again.
        return simpleDefinition;
    }

    /**
     * @param composite the Composite which the simple belongs to or null if it is a stand-alone element.
     */
    public void setComposite(Composite composite) {
        // Only this side of the link is set; the composite's own content is not touched.
        this.composite = composite;
    }

    /**
     * @param value the value of the element
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param simpleDefinition the simpleDefinition to set
     */
    public void setSimpleDefinition(SimpleDefinition simpleDefinition) {
        this.simpleDefinition = simpleDefinition;
    }
}
