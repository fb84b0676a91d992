/*
 * Immutable holder for a list of code list summary configurations.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CodelistenSummary {

    @Getter
    private final List<CodelistenSummaryConfiguration> configurations;

}
