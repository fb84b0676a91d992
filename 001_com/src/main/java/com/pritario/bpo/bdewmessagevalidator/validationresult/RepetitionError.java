/*
 * Reports a wrong repetition count for an entry and holds the count found as an Integer param. It
 * overrides getParams to supply the five values its template needs: count, entry name and
 * description, segment name and description. addTo adds it only when bit 2 of the detection level
 * is set.
 */
package com.pritario.bpo.bdewmessagevalidator.validationresult;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class RepetitionError extends ValidationError<Integer> {

    private static final int CODE = 2;
    private static final String TEMPLATE = "Anzahl Wiederholungen inkorrekt: Gefunden: '%s'. Name: '%s-%s'. Segment: '%s-%s'.";

    /**
     * The int count is boxed to Integer to match the type parameter.
     */
    public RepetitionError(JBdewDataEntry bdewDataEntry, int wrongRepetition) {
        super(bdewDataEntry.getEntry(), bdewDataEntry, bdewDataEntry.getParent(), wrongRepetition);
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


    @Override
    protected List<Object> getParams() {
        JBdewEntry segment = getBdewEntry().getSegment();
        // The base three-value list would leave placeholders unfilled, so all five values are
        // given here. With count 3, the text begins "Anzahl Wiederholungen inkorrekt: Gefunden:
        // '3'. Name: '", followed by the entry name, a hyphen and its description.
        return Arrays.<Object>asList(getParam(), getBdewEntry().getName(), getBdewEntry().getDescription(), segment.getName(), segment.getDescription());
    }

    public static void addTo(Collection<ValidationError> errors, int detectionLevel, JBdewDataEntry dataEntry, int wrongRepetition) {
        if (isActive(detectionLevel)) {
            errors.add(new RepetitionError(dataEntry, wrongRepetition));
        }
    }

}
