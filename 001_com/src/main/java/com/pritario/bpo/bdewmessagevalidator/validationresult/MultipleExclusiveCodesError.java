/*
 * Reports an exclusive code that is not used exclusively, quoting the entry's current value. addTo
 * adds it only when detection bit 16 is set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public final class MultipleExclusiveCodesError extends ValidationError<String> {

    private static final int CODE = 16;
    private static final String TEMPLATE = "Exklusiver Code wird nicht exklusiv benutzt: '%s'. Name: '%s'. Segment: '%s'.";

    public MultipleExclusiveCodesError(JBdewDataEntry bdewDataEntry) {
        // The first placeholder shows getValue, the code actually present in the data entry.
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), bdewDataEntry.getValue());
    }

    /**
     * A level of 24 (16 + 8) enables this error; a level of 15 gives 15 & 16 = 0 and does not.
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
            errors.add(new MultipleExclusiveCodesError(dataEntry));
        }
    }

}
