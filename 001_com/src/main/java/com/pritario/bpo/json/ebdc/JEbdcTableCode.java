package com.pritario.bpo.json.ebdc;

/**
 * Entry of an EBD message that is either a table or a code; the JSON shape tells which.
 */
public interface JEbdcTableCode {
}
