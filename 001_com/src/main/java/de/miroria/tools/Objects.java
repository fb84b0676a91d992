package de.miroria.tools;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Null-tolerante Hilfsmethoden für Objekte und Sammlungen.
 */
public final class Objects {
	/**
	 * Filter, der entscheidet, ob ein Element einer Sammlung ausgewählt wird.
	 */
	@FunctionalInterface
	public interface CollectionFilter<T> {
		boolean accept(T t);
	}

	private Objects() {
	}

	/**
	 * Liefert eine veränderbare Liste der Werte; null ergibt eine leere Liste.
	 */
	@SafeVarargs
	public static <T> List<T> asList(final T... values) {
		return values == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values));
	}

	public static <T> List<T> asList(final Enumeration<T> values) {
		return values == null ? new ArrayList<>() : Collections.list(values);
	}

	/**
	 * Liefert eine veränderbare Menge der Werte in ihrer Reihenfolge; null-Elemente sind erlaubt.
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(final T... values) {
		return values == null ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(values));
	}

	public static boolean equal(final Object a, final Object b) {
		return java.util.Objects.equals(a, b);
	}

	public static boolean isEmpty(final Object[] values) {
		return values == null || values.length == 0;
	}

	public static <T> T first(final Collection<T> values) {
		return values == null || values.isEmpty() ? null : values.iterator().next();
	}

	public static <T> T last(final List<T> values) {
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}

	/**
	 * Liefert die Elemente, die der Filter annimmt, in ihrer Reihenfolge.
	 */
	public static <T> List<T> grep(final Collection<T> values, final CollectionFilter<? super T> filter) {
		final List<T> result = new ArrayList<>();
		if (values != null) {
			for (final T value : values) {
				if (filter.accept(value)) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/**
	 * Liefert die Elemente, die Instanzen der Klasse sind.
	 */
	public static <T> List<T> grep(final Collection<?> values, final Class<T> type) {
		final List<T> result = new ArrayList<>();
		if (values != null) {
			for (final Object value : values) {
				if (type.isInstance(value)) {
					result.add(type.cast(value));
				}
			}
		}
		return result;
	}

	public static <T> boolean contains(final Collection<T> values, final CollectionFilter<? super T> filter) {
		return !grep(values, filter).isEmpty();
	}

	/**
	 * Liefert einen Schlüssel aus den Teilen, der nach ihren Werten gleich ist.
	 */
	public static Object createKey(final Object... parts) {
		return Arrays.asList(parts.clone());
	}

	/**
	 * Kopiert ein Array in ein neues Array des angegebenen Elementtyps.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] copy(final Object array, final Class<T> componentType) {
		final int length = Array.getLength(array);
		final T[] result = (T[]) Array.newInstance(componentType, length);
		System.arraycopy(array, 0, result, 0, length);
		return result;
	}
}
