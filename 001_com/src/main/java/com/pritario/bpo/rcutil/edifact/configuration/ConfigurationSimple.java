/*
 * Configuration entry for a simple data element. It adds its ValueDefinition to the code,
 * mandatory flag and repeat of ConfigurationData, and toString labels it Element.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;

public class ConfigurationSimple extends ConfigurationData {

    private ValueDefinition definition;

	@Override
    public String toString() {
		return "Element(code=" + this.getCode() + ", mandatory=" + this.isMandatory() + ", repeat=" + this.getRepeat() + ", definition=" + this.getDefinition() + ')';
	}

    public ValueDefinition getDefinition() {
        return this.definition;
    }

    public void setDefinition(ValueDefinition definition) {
        this.definition = definition;
    }
}
