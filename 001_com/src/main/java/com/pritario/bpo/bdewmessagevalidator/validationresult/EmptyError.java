/*
 * Reports an entry whose value is empty. The name from the entry's definition fills the first
 * quoted slot of the message. addTo adds the error only when detection bit 8 is set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;

import java.util.Collection;

public final class EmptyError extends ValidationError<String> {

    private static final int CODE = 8;
    private static final String TEMPLATE = "Wert ist leer: '%s'. Name: '%s'. Segment: '%s'.";

    public EmptyError(JBdewDataEntry bdewDataEntry) {
        // The first argument is read from getEntry().getName() rather than from getValue().
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), bdewDataEntry.getEntry().getName());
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

    public static void addTo(Collection<ValidationError> errors, int detectionLevel, JBdewDataEntry dataEntry) {
        if (isActive(detectionLevel)) {
            errors.add(new EmptyError(dataEntry));
        }
    }

}
