/*
 * A code entry of a table with an optional status. appendStatus stores the given status only when
 * its enum value is set; otherwise the earlier status stays.
 */
package com.pritario.bpo.json.ebdc;

public final class JEbdcCode implements JEbdcTableCode {
    private final String code;
    private final String description;
    private JEbdcStatus status;

    public JEbdcCode(String code, String description, JEbdcStatus status) {
        this.code = code;
        this.description = description;
        appendStatus(status);
    }

    public JEbdcCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public void appendStatus(JEbdcStatus status) {
        // The argument must not be null, since its getStatus is called directly.
        if (status.getStatus() != null) {
            this.status = status;
        }
    }

    /**
     * matches is a full-string regex match, so only exactly "X" gives Required and only exactly
     * "O" gives Optional. "x", " X", any other text and null all yield null.
     */
    public static JEbdcStatusEnum getStatus(String state) {
        if (state == null)
            return null;

        if (state.matches("X"))
            return JEbdcStatusEnum.Required;

        if (state.matches("O"))
            return JEbdcStatusEnum.Optional;

        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public JEbdcStatus getStatus() {
        return status;
    }
}
