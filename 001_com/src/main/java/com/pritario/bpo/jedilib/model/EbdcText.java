/*
 * Immutable free-text entry that can sit among a table's entries.
 */
package com.pritario.bpo.jedilib.model;

public class EbdcText implements EbdcTableEntry {

	public final String text;

	public String getText() {
		return text;
	}

	public EbdcText(String text) {
		this.text = text;
	}
}
