/*
 * Reports a value that fails a rule, with the rejected value passed in by the caller as param.
 * addTo creates it only when bit 32 of the detection level is set, and getCode reports that same
 * 32.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public class GlobalRuleError extends ValidationError<String> {

    private static final int CODE = 32;
    private static final String TEMPLATE = "Regel für den Wert nicht erfüllt: '%s'. Name: '%s'. Segment: '%s'.";

    public GlobalRuleError(JBdewDataEntry bdewDataEntry, String wrongCode) {
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), wrongCode);
    }

    /**
     * A level of 33 (32 + 1) passes this test; a level of 31 does not, since 31 & 32 = 0.
     */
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
            errors.add(new GlobalRuleError(dataEntry, wrongCode));
        }
    }

}
