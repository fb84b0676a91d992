package com.pritario.bpo.rcutil.edifact.importer.util;

/** Klasse zum Speichern von Daten und zugehörigem Index. */
public class IndexedObject<T> {
	private final int index;
	private final T simple;

	/**
	 * Immutable pairing; the value is kept by reference and may be null.
	 */
	public IndexedObject(int index, T simple) {
		this.index = index;
		this.simple = simple;
	}

	public int getIndex() {
		return index;
	}

	public T getSimple() {
		return simple;
	}
}
