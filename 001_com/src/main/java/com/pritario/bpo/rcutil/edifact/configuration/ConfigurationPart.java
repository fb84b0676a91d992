/*
 * Abstract base for layout parts such as segments and groups, carrying whether the part is
 * mandatory and its repeat count.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

public abstract class ConfigurationPart
{
    private boolean mandatory;
    private int repeat;

    public ConfigurationPart() {
    }

    public ConfigurationPart(boolean mandatory, int repeat) {
		this.mandatory = mandatory;
		this.repeat = repeat;
	}

    public boolean isMandatory() {
        return this.mandatory;
    }

    public int getRepeat() {
        return this.repeat;
    }
}
