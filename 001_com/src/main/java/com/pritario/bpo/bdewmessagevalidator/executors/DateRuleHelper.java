package com.pritario.bpo.bdewmessagevalidator.executors;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads EDIFACT date values (formats 304, 303, 204, 203 and 102) in German legal time.
 */
final class DateRuleHelper {

    private static final String[] PATTERNS = {"yyyyMMddHHmmssX", "yyyyMMddHHmmX", "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMdd"};

    /**
     * Returns null when the whole value matches none of the formats.
     */
    static Date convertToDate(final String value) {
        if (value == null) return null;
        for (String pattern : PATTERNS) {
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            final ParsePosition position = new ParsePosition(0);
            final Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) return date;
        }
        return null;
    }
}
