/*
 * Table entry carrying a single immutable text, readable as a field or through a getter.
 */
package com.pritario.bpo.jedilib.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class EbdcText implements EbdcTableEntry {
    public final String text;
}
