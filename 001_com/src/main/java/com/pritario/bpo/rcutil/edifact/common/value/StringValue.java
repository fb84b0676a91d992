/*
 * Wraps one string as a Value whose equality, hash and text form all come from that string, null
 * included.
 */
package com.pritario.bpo.rcutil.edifact.common.value;

import java.util.Objects;

/**
 * Unchangeable text value; toString gives the text itself.
 */
public class StringValue implements Value {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        // Two StringValues holding null are equal; an object of any other class is not.
        return obj instanceof StringValue && Objects.equals(value, ((StringValue) obj).value);
    }

    @Override
    public String toString() {
        // Returns null for a null text.
        return value;
    }
}
