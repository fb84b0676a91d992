/*
 * Holds the list of entries that ConfigurationFiler writes to and reads from the summary file as
 * JSON.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import java.util.List;

public class Summary {

    private final List<SummaryConfiguration> configurations;

    public Summary(List<SummaryConfiguration> configurations) {
        this.configurations = configurations;
    }

    public List<SummaryConfiguration> getConfigurations() {
        return configurations;
    }
}
