/*
 * A table with a code, description and role that gathers codes and test steps in insertion order.
 * Both lists start null and are created as LinkedLists by the first append, so their getters
 * return null before then.
 */
package com.pritario.bpo.json.ebdc;

import java.util.LinkedList;
import java.util.List;

public final class JEbdcTable implements JEbdcTableCode {
    private final String code;
    private final String description;
    /**
     * No constructor sets this; it stays null unless Gson fills it from JSON.
     */
    private List<String> checkidentifier;
    private final String role;
    private List<JEbdcCode> codes;
    private List<JEbdcPruefschritt> pruefschritt;

    public void appendCodes(JEbdcCode codes) {
        if (this.codes == null) {
            this.codes = new LinkedList<>();
        }
        this.codes.add(codes);
    }

    public void appendPruefschritt(JEbdcPruefschritt schritt) {
        if (this.pruefschritt == null) {
            this.pruefschritt = new LinkedList<>();
        }
        this.pruefschritt.add(schritt);
    }

    public List<JEbdcCode> getCodes() {
        return codes;
    }

    public List<JEbdcPruefschritt> getPruefschritte() {
        return pruefschritt;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getCheckidentifier() {
        return checkidentifier;
    }

    public String getRole() {
        return role;
    }

    /**
     * Returns the same list as getPruefschritte.
     */
    public List<JEbdcPruefschritt> getPruefschritt() {
        return pruefschritt;
    }

    public JEbdcTable(String code, String description, String role) {
        this.code = code;
        this.description = description;
        this.role = role;
    }
}
