package de.miroria.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Hilfsmethoden, die Methoden per Namen und Laufzeittypen der Argumente finden und aufrufen.
 */
public final class Methods {
	private Methods() {
	}

	/**
	 * Liefert die speziellste öffentliche Methode des Namens, die die Argumente annimmt, oder null.
	 * Nur öffentliche Methoden: eine private Hilfsmethode gleichen Namens (etwa
	 * AbstractReflectionTreeModel.getChildren(Object)) darf nicht sich selbst aufrufen.
	 */
	public static Method find(final String name, final Object target, final Object... args) {
		if (target == null || name == null) {
			return null;
		}
		final Object[] arguments = args == null ? new Object[0] : args;
		Method best = null;
		for (final Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && accepts(method.getParameterTypes(), arguments)
					&& (best == null || ClassUtils.isAssignable(method.getParameterTypes(), best.getParameterTypes(), true))) {
				best = method;
			}
		}
		return best;
	}

	public static Object execute(final Method method, final Object target, final Object... args) {
		try {
			return accessible(method, target).invoke(target, args);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (final InvocationTargetException e) {
			final Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
		}
	}

	public static Object execute(final String name, final Object target, final Object... args) {
		final Method method = find(name, target, args);
		if (method == null) {
			throw new IllegalArgumentException("No method " + name + " on " + target);
		}
		return execute(method, target, args);
	}

	/**
	 * Ruft die Methode auf, wenn das Objekt sie hat; sonst null.
	 */
	public static Object executeIfPresent(final String name, final Object target, final Object... args) {
		final Method method = find(name, target, args);
		return method == null ? null : execute(method, target, args);
	}

	/**
	 * Ruft die erste Methode auf, die der Filter annimmt und die Argumente annimmt; sonst null.
	 */
	public static Object executeIfPresent(final Objects.CollectionFilter<Method> filter, final Object target,
			final Object... args) {
		if (target == null) {
			return null;
		}
		final Object[] arguments = args == null ? new Object[0] : args;
		for (final Method method : target.getClass().getMethods()) {
			if (accepts(method.getParameterTypes(), arguments) && filter.accept(method)) {
				return execute(method, target, arguments);
			}
		}
		return null;
	}

	private static boolean accepts(final Class<?>[] types, final Object[] args) {
		return types.length == args.length && ClassUtils.isAssignable(ClassUtils.toClass(args), types, true);
	}

	private static Method accessible(final Method method, final Object target) {
		if (method.canAccess(target) || method.trySetAccessible()) {
			return method;
		}
		final Method publicMethod = MethodUtils.getAccessibleMethod(method);
		return publicMethod != null ? publicMethod : method;
	}
}
