/*
 * Marker type for values with no members; ValueUtils renders its concrete kinds as text.
 */
package com.pritario.bpo.rcutil.edifact.common.value;

public interface Value {
}
