/*
 * Identifier pairing an ebd and a code with a description and a cluster, ordered by code then ebd
 * and rendered as code:ebd labels.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import lombok.Getter;

@Getter
public class EdbcCodeIdentifier implements Comparable<EdbcCodeIdentifier> {

    private final String ebd;
    private final String code;
    private final String description;
    private final String cluster;

    public EdbcCodeIdentifier(String edb, String code, String description, String cluster) {
        this.ebd = edb;
        this.code = code;
        this.description = description;
        this.cluster = cluster;
    }

    @Override
    public int compareTo(final EdbcCodeIdentifier that) {
        // The sort key is code concatenated with ebd, so code "A01" and ebd "E_0003" give
        // "A01E_0003".
        return Utils.nvl((getCode() + getEbd()), "").compareTo(Utils.nvl((that.getCode() + that.getEbd()), ""));
    }


    public String getLabel() {
        return getEbdCode() + " - " + Utils.nvl(getDescription(), "");
    }

    public String getEbdCode() {
        // Example: code "A01" and ebd "E_0003" give "A01:E_0003", and getLabel appends " - " and
        // the description.
        return Utils.nvl(code, "") + ":" + Utils.nvl(ebd, "");
    }
}
