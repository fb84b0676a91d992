/*
 * Status levels with display text; JEbdcCode.getStatus maps "X" and "O" onto Required and
 * Optional.
 */
package com.pritario.bpo.json.ebdc;

public enum JEbdcStatusEnum {
    Optional("Optional"), Required("Required"), Must("Must");

    private final String text;
    private JEbdcStatusEnum(final String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }
}
