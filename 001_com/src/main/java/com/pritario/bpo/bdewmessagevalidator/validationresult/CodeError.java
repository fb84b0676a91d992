/*
 * Records a value whose code is not allowed. The message shows the wrong code, the entry
 * description and the segment description through the German template. Callers pass a
 * detection-level bit mask to addTo, which creates the error only when bit 4 is set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public final class CodeError extends ValidationError<String> {

    private static final int CODE = 4;
    private static final String TEMPLATE = "Code ist nicht zulässig: '%s'. Name: '%s'. Segment: '%s'.";

    public CodeError(JBdewDataEntry bdewDataEntry, String wrongCode) {
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), wrongCode);
    }

    /**
     * For detectionLevel 5 (binary 101), 5 & 4 = 4, so code errors are reported; for 8, 8 & 4 = 0,
     * so they are not.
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
            errors.add(new CodeError(dataEntry, wrongCode));
        }
    }

}
