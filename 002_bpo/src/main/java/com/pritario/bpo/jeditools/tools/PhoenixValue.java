package com.pritario.bpo.jeditools.tools;

import java.util.function.Supplier;

/**
 * Wert, der beim ersten Lesen berechnet und bis zum Verbrennen ({@link #burn()}) gehalten wird;
 * danach entsteht er beim nächsten Lesen neu.
 */
public class PhoenixValue<T> {
	private final Supplier<T> supplier;
	private T value;
	private boolean present;

	public PhoenixValue(final Supplier<T> supplier) {
		this.supplier = supplier;
	}

	public synchronized T get() {
		if (!present) {
			value = supplier.get();
			present = true;
		}
		return value;
	}

	public synchronized void burn() {
		value = null;
		present = false;
	}
}
