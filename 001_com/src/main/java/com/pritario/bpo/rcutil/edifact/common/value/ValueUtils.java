/*
 * Renders a Value as plain text according to its concrete kind. It returns null for null and
 * throws IllegalStateException for any kind it does not handle.
 */
package com.pritario.bpo.rcutil.edifact.common.value;

public class ValueUtils {

    public static String toString(Value value) {
        if (value == null) {
            return null;
        }
        String stringValue;
        if (value instanceof StringValue) {
            stringValue = ((StringValue) value).getValue();
        } else if (value instanceof DateValue) {
            stringValue = ((DateValue) value).getStringValue();
        } else if (value instanceof MultiValue) {
            // Members of a MultiValue are rendered recursively and joined with '#', so nested
            // multi values flatten into one '#'-separated string.
            StringBuilder sb = new StringBuilder();
            for (Value subValue : ((MultiValue) value).getValues()) {
                if (sb.length() != 0) {
                    sb.append('#');
                }
                sb.append(toString(subValue));
            }
            stringValue = sb.toString();
        } else {
            throw new IllegalStateException("Can not handle Value class '" + value.getClass() + "'");
        }
        return stringValue;
    }
}
