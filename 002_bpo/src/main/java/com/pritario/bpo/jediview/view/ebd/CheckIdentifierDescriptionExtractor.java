/*
 * Looks up a check identifier in the configuration given at construction and returns its
 * description, applying Utils.nullSafe to the lookup result before calling getDescription.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.tools.Utils;

public class CheckIdentifierDescriptionExtractor {

	private final AbstractConfiguration<?, ?> configuration;

	public String getDescription(String checkIdentifier) {
		return Utils.nullSafe(Utils.getCheckIdentifier(configuration, checkIdentifier), CheckIdentifier::getDescription);
	}

	public CheckIdentifierDescriptionExtractor(AbstractConfiguration<?, ?> configuration) {
		this.configuration = configuration;
	}
}
