/*
 * Turns an AHB validation error into display strings for code, description and segment. It also
 * keeps the BDEW entry and data entry the error refers to. All values are fixed in the constructor
 * and only read through the getters.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.bdewmessagevalidator.validationresult.ValidationError;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

/**
 * View model class of an AHB message error.
 */
public class AhbErrorData implements JEdiViewResource {

    private final String code;
    private final String description;
    private final String segment;
    private final JBdewEntry bdewEntry;
    private final JBdewDataEntry<?> bdewDataEntry;

    /**
     * Initializes the instance.
     *
     * @param error The AHB message error.
     */
    public AhbErrorData(ValidationError<?> error) {
        // The error's class simple name is appended to its code. For example, code 7 on class
        // pkg.SomeError gives "7 - SomeError". Without a dot, lastIndexOf returns -1, so the whole
        // name is used.
        code = error.getCode() + " - " + error.getClass().getName().substring(error.getClass().getName().lastIndexOf('.') + 1);
        description = error.getText();
        // This local variable shadows the field, so the assignment below needs this.segment.
        JBdewEntry segment = error.getBdewEntry().getSegment();
        this.segment = segment.getName() + " - " + segment.getDescription();
        bdewEntry = error.getBdewEntry();
        bdewDataEntry = error.getBdewDataEntry();
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSegment() {
        return segment;
    }

    public JBdewEntry getBdewEntry() {
        return bdewEntry;
    }

    public JBdewDataEntry<?> getBdewDataEntry() {
        return bdewDataEntry;
    }
}
