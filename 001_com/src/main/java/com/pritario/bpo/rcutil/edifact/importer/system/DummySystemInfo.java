/*
 * Fixed-answer SystemInfo that hands out numeric ewsid values from an in-memory map and answers
 * every flag query with a constant. getPartnerInfo resolves the ewsid through retreiveEwsid and
 * wraps it in a PartnerInfo that always reports the own organisation, while getLastImportedTime
 * always returns null.
 */
package com.pritario.bpo.rcutil.edifact.importer.system;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class DummySystemInfo implements SystemInfo {
	/**
	 * Accepts exactly thirteen digits and nothing else.
	 */
	private static final Pattern PARTNER_IDENTIFICATION_PATTERN = Pattern.compile("\\d{13}");

	private final Map<String, Integer> ewsids = new HashMap<>();
	private final AtomicInteger ewsidCounter = new AtomicInteger(1);

	/**
	 * A known identification returns its cached value. An unknown one that matches the pattern
	 * gets the next counter value, and the first new one gets 2 because the counter starts at 1
	 * and is incremented before use. Anything else returns null and is not cached.
	 */
	public Object retreiveEwsid(String partnerIdentification) {
		Integer ewsid = ewsids.get(partnerIdentification);
		if (ewsid == null && PARTNER_IDENTIFICATION_PATTERN.matcher(partnerIdentification).matches()) {
			ewsid = ewsidCounter.incrementAndGet();
			ewsids.put(partnerIdentification, ewsid);
		}

		return ewsid;
	}

	@Override
	public Date getLastImportedTime(String controlReference, Object senderEwsid, Object recipientEwsid) {
		return null;
	}

	@Override
	public PartnerInfo getPartnerInfo(String partnerIdentification) {
		// The value is captured once, so the returned PartnerInfo keeps returning it, including
		// null for a non-matching identification.
		final Object ewsid = retreiveEwsid(partnerIdentification);
		return new PartnerInfo() {
			@Override
			public Object getEwsid() {
				return ewsid;
			}

			@Override
			public boolean isOwnOrganisation() {
				return true;
			}
		};
	}

	@Override
	public boolean isObisSummenlastgang(String obisCode) {
		return false;
	}

	@Override
	public boolean isAbortOnSummenlastgang() {
		return false;
	}

	@Override
	public boolean isImportMabisLastgang() {
		return true;
	}

	@Override
	public boolean isMigration() {
		return false;
	}

	@Override
	public boolean isEditorModus() {
		return false;
	}

	@Override
	public boolean isMsconsWeiterleitung() {
		return false;
	}

	@Override
	public boolean isCurrentFormatVersion(String messageType, String edifactVersion, String edifactRelease,
										  String bdewVersion) {
		return true;
	}
}
