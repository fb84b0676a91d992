/*
 * Identifies a check by a code and a description; equality, hashing and ordering use only the
 * identifier, and a null identifier is ordered as an empty string.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(of = "identifier")
public class CheckIdentifier implements Comparable<CheckIdentifier> {

    public CheckIdentifier(final String identifier, final String description) {
        super();
        this.identifier = identifier;
        this.description = description;
    }

    private final String identifier;
    private final String description;

    @Override
    public int compareTo(final CheckIdentifier that) {
        return Utils.nvl(this.getIdentifier(), "").compareTo(Utils.nvl(that.getIdentifier(), ""));
    }

    public String getLabel() {
        // Identifiers starting with A or C show only the description. Others show both, so "12"
        // and "Length" give "12 - Length", and a null identifier shows as 0.
        if (identifier != null && (identifier.startsWith("A") || identifier.startsWith("C"))) {
            return getDescription();
        }
        return Utils.nvl(getIdentifier(), "0") + " - " + Utils.nvl(getDescription(), "");
    }

}
