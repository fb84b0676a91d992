/*
 * Holds what all kinds of parsed data share: the owning segment, a persisted code and a
 * configuration that lives only in memory.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationData;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Data extends DBObject {
	
	@ManyToOne
	private Segment segment;
	private String code;
	
	@Transient
	private transient ConfigurationData configurationData;
	
	/**
	 * The code is copied out because the configuration is transient and stays null on entities
	 * loaded through the protected constructor; a null argument throws NullPointerException here.
	 */
	public Data(ConfigurationData configurationData) {
		this.configurationData = configurationData;
		this.code = configurationData.getCode();
	}

	protected Data() {}
	
	public Segment getSegment() {
		return segment;
	}

	public String getCode() {
		return code;
	}
	
	public ConfigurationData getConfigurationData() {
		return configurationData;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}

	
}
