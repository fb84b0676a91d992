/*
 * Immutable code entry of an EbdcTable with description, status, expression and condition text,
 * and it turns its status into an AHB state code.
 */
package com.pritario.bpo.jedilib.model;

import lombok.Getter;

@Getter
public class EbdcCode implements EbdcTableEntry {

    public enum StatusEnum {
        Optional,
        Required;
    }

    private final String code;
    private final String description;
    private final StatusEnum state;
    private final String expression;
    private final String conditions;

    public boolean isValid() {
        // Code and description must be non-null, since isEmpty is called on both.
        return !getCode().isEmpty() && !getDescription().isEmpty();
    }

    public String getAhbState() {
        // A missing status counts as required; "X" and "O" are the codes of AhbState.Required and
        // AhbState.Optional, and neither current constant reaches the default branch.
        if (state == null) return "X";
        switch (state) {
            case Required:
                return "X";
            case Optional:
                return "O";
            default:
                return "";
        }
    }

    public EbdcCode(String code, String description, StatusEnum state, String expression, String conditions) {
        this.code = code;
        this.description = description;
        this.state = state;
        this.expression = expression;
        this.conditions = conditions;
    }
}
