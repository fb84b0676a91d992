/*
 * Declares exactly two constants, GAS and STROM, with no fields or methods.
 */
package com.pritario.bpo.json.bdew;

public enum Sparte {

    GAS,
    STROM

}
