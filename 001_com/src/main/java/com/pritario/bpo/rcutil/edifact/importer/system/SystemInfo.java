package com.pritario.bpo.rcutil.edifact.importer.system;

import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

/**
 * Schnittstelle, über die auf Systeminformationen zugegriffen wird
 */
public interface SystemInfo {
	/**
	 * Zone used for local times, fixed to Europe/Berlin independently of the JVM default zone.
	 */
	ZoneId TIMEZONE_ID_LOCAL = TimeZone.getTimeZone("Europe/Berlin").toZoneId();

	/**
	 * Partner data looked up by identification. The ewsid has no fixed type; DummySystemInfo
	 * returns an object even for identifications that are not 13 digits, with a null ewsid.
	 */
	interface PartnerInfo {
		Object getEwsid();

		boolean isOwnOrganisation();
	}

	/**
	 * Liest die Zeit der letzten Verarbeitung einer bestimmten Nachricht ein.
	 */
	Date getLastImportedTime(String controlReference, Object senderEwsid, Object recipientEwsid);


	PartnerInfo getPartnerInfo(String partnerIdentification);

	boolean isObisSummenlastgang(String obisCode);

	boolean isAbortOnSummenlastgang();

	/**
	 * Liefert <code>true</code> zurück, wenn MaBiS-Lastgänge importiert werden sollen.
	 */
	boolean isImportMabisLastgang();

	/**
	 * Liefert <code>true</code> zurück, wenn im Migrationsmodus gearbeitet wird
	 */
	boolean isMigration();

	/**
	 * Prüft, ob die Anwendung im Editormodus verwendet wird.
	 */
	boolean isEditorModus();

	/**
	 * Liefert, ob MSCONS weitergeleitet werden soll.
	 */
	boolean isMsconsWeiterleitung();

	/**
	 * Prüft, ob die angegebene Kombination die aktuelle Version der Nachricht ist.
	 */
	boolean isCurrentFormatVersion(String messageType, String edifactVersion, String edifactRelease, String bdewVersion);
}
