/*
 * Configuration entry for a composite element. It adds the ordered list of its simple elements to
 * the code, mandatory flag and repeat of ConfigurationData, and toString shows them all.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import java.util.List;

public class ConfigurationComposite extends ConfigurationData {

    private List<ConfigurationSimple> simples;

	@Override
    public String toString() {
		return "Composite(code=" + this.getCode() + ", mandatory=" + this.isMandatory() + ", repeat=" + this.getRepeat() + ", simples=" + this.simples + ")";
	}

    public List<ConfigurationSimple> getSimples() {
        return this.simples;
    }

	public void setSimples(List<ConfigurationSimple> simples) {
		this.simples = simples;
	}
}
