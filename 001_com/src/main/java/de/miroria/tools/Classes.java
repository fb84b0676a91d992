package de.miroria.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

/**
 * Hilfsmethoden für Klassen, Felder und Proxies.
 */
public final class Classes {
	private Classes() {
	}

	/**
	 * Liefert, ob ein Wert der Klasse candidate der Klasse target zugewiesen werden kann.
	 */
	public static boolean compatibleByClass(final Class<?> target, final Class<?> candidate) {
		return ClassUtils.isAssignable(candidate, target, true);
	}

	public static boolean startsWith(final Method method, final String prefix) {
		return method.getName().startsWith(prefix);
	}

	/**
	 * Der Handler erhält nur die Methoden der Schnittstelle; equals, hashCode und toString beantwortet
	 * der Proxy nach Identität, damit Listener-Listen ihn finden und entfernen können.
	 */
	public static <T> T createProxy(final InvocationHandler handler, final Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() != Object.class) {
				return handler.invoke(proxy, method, args);
			}
			final int hash = System.identityHashCode(proxy);
			return "equals".equals(method.getName()) ? proxy == args[0]
					: "hashCode".equals(method.getName()) ? hash : type.getName() + "@" + Integer.toHexString(hash);
		}));
	}

	/**
	 * Liefert alle Felder der Klasse und ihrer Oberklassen.
	 */
	public static List<Field> getAllFields(final Class<?> type) {
		final List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			fields.addAll(List.of(c.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * Liest ein auch privates Feld des Objekts oder seiner Oberklassen; null, wenn es fehlt oder
	 * nicht zugänglich ist.
	 */
	public static Object getFieldValue(final Object target, final String fieldName) {
		for (final Field field : getAllFields(target.getClass())) {
			if (field.getName().equals(fieldName)) {
				try {
					return field.trySetAccessible() ? field.get(target) : null;
				} catch (final IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
