/*
 * Immutable record of a code list type, its version string and its release date.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CodelistenSummaryConfiguration {

    @Getter
    private final ViewCodelisten.Type type;

    @Getter
    private final String bdewVersion;

    @Getter
    private final Date release;
}
