/*
 * Writes an object as a JSON object whose members always come in the same order, for use as a Gson
 * serializer. The constructor gathers the class's non-static, non-transient fields from
 * Classes.getAllFields once, opens them for reflection and sorts them into a TreeSet. serialize
 * then walks that set and lets the Gson context turn each field value into JSON under the field's
 * name.
 */
package com.pritario.bpo.jeditools.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.miroria.tools.Classes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderedJsonSerializer<T> implements JsonSerializer<T> {

	private static final Logger log = LoggerFactory.getLogger(OrderedJsonSerializer.class);

	private final SortedSet<Field> allFields;
	private final Class<T> clazz;

	public OrderedJsonSerializer(Class<T> clazz) {
		this.clazz = clazz;
		// Sort order: fields with Order go first, by number and then by name. Fields of java.lang
		// types come next, then other types, with Iterable types last; each group is sorted by
		// name. Two fields that compare as 0 are one entry to the TreeSet, so only the first one
		// added is kept. This happens, for example, with same-named fields from a class and its
		// superclass in the same group.
		allFields = new TreeSet<>((a, b) -> {
			String aName = a.getName();
			String bName = b.getName();
			Order aOrder = a.getAnnotation(Order.class);
			Order bOrder = b.getAnnotation(Order.class);

			// Both fields have an order annotation: the number decides. If the number is the same, the field name decides.
			if (aOrder != null && bOrder != null) {
				int c = aOrder.number() - bOrder.number();
				if (c != 0) return c;
				return aName.compareTo(bName);
			}

			// One field with order annotation. This one wins.
			if (aOrder != null) return -1;
			if (bOrder != null) return 1;

			// java.lang types come first
			boolean aLang = a.getType().getTypeName().startsWith("java.lang.");
			boolean bLang = b.getType().getTypeName().startsWith("java.lang.");
			if (aLang && bLang) return aName.compareTo(bName);
			if (aLang) return -1;
			if (bLang) return 1;

			// iterables come last
			boolean aIt = Iterable.class.isAssignableFrom(a.getType());
			boolean bIt = Iterable.class.isAssignableFrom(b.getType());
			if (aIt && bIt) return aName.compareTo(bName);
			if (aIt) return 1;
			if (bIt) return -1;

			return aName.compareTo(bName);
		});
		for (Field field : Classes.getAllFields(clazz)) {
			if ((field.getModifiers() & Modifier.TRANSIENT) != 0) continue; // skip transient
			if ((field.getModifiers() & Modifier.STATIC) != 0) continue; // skip static
			// Needed so that field.get in serialize can read private fields.
			field.setAccessible(true); // grant access to non-public fields
			allFields.add(field);
		}
	}

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		for (Field field : allFields) {
			try {
				object.add(field.getName(), context.serialize(field.get(src), field.getType()));
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				// serialize cannot throw checked exceptions, so the failure is logged and rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
		return object;
	}

	protected Class<T> getClazz() {
		return clazz;
	}

	/**
	 * Runtime retention is required; without it getAnnotation in the comparator would find no
	 * Order and the numbers would be ignored.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Order {
		int number();
	}
}
