/*
 * Lists the two supply sectors, gas and electricity.
 */
package com.pritario.bpo.json.bdew.exporter;

public enum Sparte{
	GAS, STROM;
}
