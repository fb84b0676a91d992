/*
 * Reports a data-format failure and keeps the caller's offending string as param, so the message
 * shows it beside the entry and segment descriptions. addTo creates the error only when bit 32 of
 * the detection level is set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public class FormatError extends ValidationError<String> {

    private static final int CODE = 32;
    private static final String TEMPLATE = "Datenformatfehler: '%s'. Name: '%s'. Segment: '%s'.";

    /**
     * The caller supplies wrongCode separately instead of it being read from the entry, so it need
     * not equal the entry's getValue.
     */
    public FormatError(JBdewDataEntry bdewDataEntry, String wrongCode) {
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), wrongCode);
    }

    public static boolean isActive(int detectionLevel) {
        return (detectionLevel & CODE) == CODE;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getTemplate() {
        return TEMPLATE;
    }

    public static void addTo(Collection<ValidationError> errors, int detectionLevel, JBdewDataEntry dataEntry, String wrongCode) {
        if (isActive(detectionLevel)) {
            errors.add(new FormatError(dataEntry, wrongCode));
        }
    }

}
