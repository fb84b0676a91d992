/*
 * Base for parsed parts that may belong to a segment group and carry a configuration held only in
 * memory; subclasses share a joined table layout.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationPart;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Inheritance(strategy = InheritanceType.JOINED)
@Entity
public abstract class Part extends DBObject {
	
	@ManyToOne(optional = true)
	private SegmentGroup segmentGroup;
	/**
	 * Not persisted, so it is null on parts loaded from the database.
	 */
	@Transient
	private transient ConfigurationPart configurationPart;
	
	public Part(SegmentGroup segmentGroup, ConfigurationPart configurationPart) {
		this.segmentGroup = segmentGroup;
		this.configurationPart = configurationPart;
	}

	protected Part() {}

	public SegmentGroup getSegmentGroup() {
		return segmentGroup;
	}

	public ConfigurationPart getConfigurationPart() {
		return configurationPart;
	}

}
