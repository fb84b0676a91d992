/*
 * A Value made of an ordered list of other values, grown through chained add calls. getValues
 * returns a read-only view of the same list, so it reflects later additions. Equality, hashing and
 * toString all follow the list contents in order.
 */
package com.pritario.bpo.rcutil.edifact.common.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class MultiValue implements Value {
    private final Collection<Value> modifiableValues = new ArrayList<>();
    private final Collection<Value> values = Collections.unmodifiableCollection(modifiableValues);

    public MultiValue(Value... values) {
        modifiableValues.addAll(Arrays.asList(values));
    }

    public MultiValue add(Value value) {
        modifiableValues.add(value);
        return this;
    }

    @Override
    public int hashCode() {
        return modifiableValues.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Only the exact same class compares equal, so a subclass instance never equals a plain
        // MultiValue.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }
        Collection<Value> otherValues = ((MultiValue) obj).modifiableValues;
        if (modifiableValues.size() != otherValues.size()) {
            return false;
        }
        return modifiableValues.equals(otherValues);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Value value : modifiableValues) {
            // Separates rendered members with '#', so members rendering as a and b give a#b.
            if (sb.length() != 0) {
                sb.append('#');
            }
            sb.append(value.toString());
        }
        return sb.toString();
    }

    public Collection<Value> getValues() {
        return values;
    }
}
