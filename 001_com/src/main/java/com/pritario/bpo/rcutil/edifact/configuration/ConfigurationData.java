/*
 * Base configuration entry for a data element, holding its code, whether it is mandatory and its
 * repeat count; composite and simple entries extend it.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

public class ConfigurationData {

    private String code;
    private boolean mandatory;
    private int repeat;

	/**
	 * Leaves code null, mandatory false and repeat 0.
	 */
	public ConfigurationData() {
	}

	public ConfigurationData(String code, boolean mandatory, int repeat) {
		this.code = code;
		this.mandatory = mandatory;
		this.repeat = repeat;
	}

    public String getCode() {
        return this.code;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public int getRepeat() {
        return this.repeat;
    }

	@Override
    public String toString() {
		return "ConfigurationData(code=" + this.getCode() + ", mandatory=" + this.isMandatory() + ", repeat=" + this.getRepeat() + ")";
	}
}
