/*
 * Configuration part for one segment, holding its segment name, the list of data entries it
 * contains and a groupTrigger flag.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import java.util.List;

public class ConfigurationSegment extends ConfigurationPart {

    private String segment;
    private List<? extends ConfigurationData> data;
    private boolean groupTrigger = false;

    /**
     * Leaves data null until setData is called; groupTrigger starts as false.
     */
    public ConfigurationSegment(String segment, boolean mandatory, int repeat) {
        super(mandatory, repeat);
        this.segment = segment;
    }

	public ConfigurationSegment() {
	}

	public String getSegment() {
        return this.segment;
    }

    public List<? extends ConfigurationData> getData() {
        return this.data;
    }

    public boolean isGroupTrigger() {
        return this.groupTrigger;
    }

	public void setData(List<? extends ConfigurationData> data) {
		this.data = data;
	}

	public void setGroupTrigger(boolean groupTrigger) {
		this.groupTrigger = groupTrigger;
	}
}
