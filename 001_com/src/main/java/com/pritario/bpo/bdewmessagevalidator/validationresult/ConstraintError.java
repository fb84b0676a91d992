/*
 * Reports a data entry that breaks a constraint, using the entry's own value as the first template
 * argument. addTo adds it to the caller's collection only when bit 64 of the detection level is
 * set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public class ConstraintError extends ValidationError<String> {

    private static final int CODE = 64;
    private static final String TEMPLATE = "Constraint verletzt: '%s'. Name: '%s'. Segment: '%s'.";

    /**
     * The param comes from getValue, so the message repeats the offending value itself.
     */
    public ConstraintError(JBdewDataEntry bdewDataEntry) {
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), bdewDataEntry.getValue());
    }

    /**
     * A level of 96 (64 + 32) enables this error; a level of 32 gives 32 & 64 = 0 and does not.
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

    public static void addTo(Collection<ValidationError> errors, int detectionLevel, JBdewDataEntry dataEntry) {
        if (isActive(detectionLevel)) {
            errors.add(new ConstraintError(dataEntry));
        }
    }

}
