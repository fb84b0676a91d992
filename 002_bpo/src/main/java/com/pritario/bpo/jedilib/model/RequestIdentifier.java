/*
 * Pairs a fixed identifier string with a list of response identifiers, kept sorted by their check
 * identifier whenever a list is set.
 */
package com.pritario.bpo.jedilib.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

/**
 * <p>An identifier which "requests" to check whether it is contained in a segment.</p>
 */
@Data
public class RequestIdentifier {

    private final String identifier;

    private List<ResponseIdentifier> responseIdentifiers;

    public RequestIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<ResponseIdentifier> getResponseIdentifiers() {
        if (responseIdentifiers == null) {
            return Collections.emptyList();
        }
        return responseIdentifiers;
    }

    public void setResponseIdentifiers(List<ResponseIdentifier> responseIdentifiers) {
        // Sorts the caller's list in place before storing it, so the list must be mutable and
        // non-null, or this line throws.
        responseIdentifiers.sort(Comparator.comparing(ResponseIdentifier::getCheckIdentifier));
        this.responseIdentifiers = responseIdentifiers;
    }
}
