/*
 * Identifies a partner by a persisted identification and qualifier, with in-memory lookup fields
 * and an own-organisation flag that are never stored.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
@lombok.Getter
@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
@lombok.ToString
public class Partner {
	
	/**
	 * Shared initial value for sender and recipient fields; setting its transient fields affects
	 * every holder that still uses it.
	 */
	public static final Partner DUMMY_PARTNER = new Partner(null, null);
	
	private String identification = null;
	private String qualifier = null;

	@lombok.Setter
	@Transient private transient Object ewsid = null;
	@lombok.Setter
	@Transient private boolean ownOrganisation = false;
	@lombok.Setter
	@Transient private transient Object alternateEwsid = null;

	public Partner(String identification, String qualifier) {
		this.identification = identification;
		this.qualifier = qualifier;
	}

}
