/*
 * Pairs a date or date-time object with its text form, so both take part in equality while
 * printing yields only the text.
 */
package com.pritario.bpo.rcutil.edifact.common.value;

import java.util.Objects;

/**
 * Date or date-time object (e.g. LocalDate, LocalDateTime) together with its text form; toString
 * gives the text form.
 */
public class DateValue implements Value {
    private final Object value;
    private final String stringValue;

    public DateValue(Object value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public int hashCode() {
        // Hashes both fields to match equals, so the same date object with different text counts
        // as a different key.
        return Objects.hash(value, stringValue);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another DateValue can be equal, compared field by field with null-safe equals.
        return obj instanceof DateValue && Objects.equals(value, ((DateValue) obj).value)
                && Objects.equals(stringValue, ((DateValue) obj).stringValue);
    }

    @Override
    public String toString() {
        // Returns null when the value was built with null text.
        return stringValue;
    }
}
