package de.miroria.tools;

/**
 * Container für Werte, die nur für einen bestimmten Gültigkeitszeitraum gesetzt sind. Sobald der
 * Gültigkeitszeitraum abgelaufen ist, wird der Wert nicht mehr retourniert.
 */
public class FleetingValue<T> {
	private T value;
	/**
	 * Absolute time in epoch milliseconds. The default constructor sets it to now, so its value
	 * counts as expired at once.
	 */
	private long validUntil;

	/**
	 * Initialisiert eine neue Instanz der {@link FleetingValue}-Klasse.
	 */
	public FleetingValue() {
		this(null, 0);
	}

	/**
	 * Initialisiert eine neue Instanz der {@link FleetingValue}-Klasse.
	 */
	public FleetingValue(final T value, final int timeToLive) {
		set(value, timeToLive);
	}

	/**
	 * Setzt den neuen Wert und sein Gültigkeitszeitraum.
	 */
	public final void set(final T value, final int timeToLive) {
		this.value = value;
		// timeToLive is in milliseconds, so 5000 keeps the value for 5 seconds. Zero or negative
		// expires it immediately.
		this.validUntil = System.currentTimeMillis() + timeToLive;
	}

	/**
	 * Liefert, ob der Wert noch gültig ist.
	 */
	public final boolean isValid() {
		return System.currentTimeMillis() < validUntil;
	}

	/**
	 * Liefert den Wert, solange die Gültigkeitsfrist noch nicht abgelaufen ist.
	 */
	public final T get() {
		// Returns null both when expired and when null was stored. Use isValid to tell these
		// apart.
		return isValid() ? value : null;
	}
}
