/*
 * Holds the entries that write stores as Data.jvw and readSummaryConfigurations returns.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class Summary {
    private final List<SummaryConfiguration> configurations;
}
