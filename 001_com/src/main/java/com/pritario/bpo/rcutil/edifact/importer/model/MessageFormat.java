package com.pritario.bpo.rcutil.edifact.importer.model;

/**
 * Identifies a message format by a type plus version and release strings.
 */
public interface MessageFormat {

	public String getType();
	
	public String getEdifactVersion();
	
	public String getEdifactRelease();
	
	public String getBdewRelease();
	
}
