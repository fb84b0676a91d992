/*
 * Immutable record of one configuration key change, old to new, with the identifiers whose checks
 * changed between the two.
 */
package com.pritario.bpo.json.jediview.model.pid;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class AhbChanges {

    private final String oldConfigurationKey;

    private final String newConfigurationKey;

    private final List<String> pis;

}
