package de.miroria.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Speichert und retourniert die Positionen von Werten in Sammlungen.
 */
public class Indexer {
	/**
	 * Keys are matched by equals and hashCode. A null element is a valid key.
	 */
	private final Map<Object, Integer> indexMap = new HashMap<Object, Integer>();
	private final Map<Object, Integer> lastIndexMap = new HashMap<Object, Integer>();

	/**
	 * Initialisiert eine neue Instanz der {@link Indexer}-Klasse.
	 */
	public Indexer(final Object[] objects) {
		this(Arrays.asList(objects));
	}

	/**
	 * Initialisiert eine neue Instanz der {@link Indexer}-Klasse.
	 */
	public Indexer(final Collection collection) {
		int i = 0;

		for (final Object o : collection) {
			// Only the first occurrence is kept here, while lastIndexMap is overwritten each time.
			// For example, [a, b, a] gives indexOf(a) 0 and lastIndexOf(a) 2.
			if (!indexMap.containsKey(o)) {
				indexMap.put(o, i);
			}

			lastIndexMap.put(o, i);
			i++;
		}
	}

	/**
	 * Liefert die kleinste Indexposition des Werts.
	 */
	public int indexOf(final Object o) {
		final Integer index = indexMap.get(o);
		// Absent values give -1.
		return index != null ? index.intValue() : -1;
	}

	/**
	 * Liefert die größte Indexposition des Werts.
	 */
	public int lastIndexOf(final Object o) {
		final Integer index = lastIndexMap.get(o);
		return index != null ? index.intValue() : -1;
	}
}
