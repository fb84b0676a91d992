/*
 * Immutable code entry of an EbdcTable: it turns empty expression and conditions into null, checks
 * that code and description are filled, and maps its state to a one-letter marker.
 */
package com.pritario.bpo.jedilib.model;

import lombok.Getter;

@Getter
public class EbdcCode implements EbdcTableEntry {
    private final String code;
    private final String description;
    private final StatusEnum state;
    private final String expression;
    private final String conditions;

    public EbdcCode(String code, String description, StatusEnum state, String expression, String conditions) {
        this.code = code;
        this.description = description;
        this.state = state;
        // Empty strings are stored as null, so other code only has to test for null.
        this.expression = expression == null || expression.isEmpty() ? null : expression;
        this.conditions = conditions == null || conditions.isEmpty() ? null : conditions;
    }

    public boolean isValid() {
        return getCode() != null && getDescription() != null && !getCode().isEmpty() && !getDescription().isEmpty();
    }

    public String getAhbState() {
        // A missing state counts as Required and yields "X"; Optional yields "O".
        if (state == null)
            return "X";
        switch (state) {
            case Required:
                return "X";
            case Optional:
                return "O";
        }
        return "";
    }

    public enum StatusEnum {Optional, Required}

}
