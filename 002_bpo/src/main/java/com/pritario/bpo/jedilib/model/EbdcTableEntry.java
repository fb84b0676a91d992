/*
 * Marker interface that lets EbdcTable keep EbdcCode, EbdcPruefschritt and EbdcText objects in one
 * list.
 */
package com.pritario.bpo.jedilib.model;

public interface EbdcTableEntry {
}
