/*
 * Static helpers shared by the tools package: null and blank handling, loose conversion of values
 * to Integer, Boolean or String, and small collection and string utilities. It also offers
 * wildcard text matching, zip extraction that unpacks nested archives, recursive deletion and
 * in-memory caches. Every cache made by createCache is registered in CACHE_REPO through weak
 * references. This lets clearAllCaches empty all of them, while caches that are no longer held can
 * still be garbage collected.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General tool methods.
 */
public abstract class Tools {

	private static final Logger log = LoggerFactory.getLogger(Tools.class);
	private static final CacheRepo CACHE_REPO = new CacheRepo();

	/**
	 * Returns null if the value is null or empty.
	 *
	 * @param value
	 *            The value to be checked.
	 * @return null if value is null or empty after trimming, else the trimmed value.
	 */
	public static String emptyAsNull(Object value) {
		if (value == null) {
			return null;
		}
		String s = String.valueOf(value).trim();
		return s.isEmpty() ? null : s;
	}

	/**
	 * Returns the first argument if it is not null, else the second argument.
	 *
	 * @param value
	 *            The first choice value.
	 * @param alternative
	 *            The alternative returned if the first argument is null.
	 * @return If value is not null the value, else alternative.
	 */
	public static <T> T nvl(T value, T alternative) {
		return value == null ? alternative : value;
	}

	/**
	 * Converts the object to Integer.
	 *
	 * @param value
	 *            The value to convert.
	 * @return Integer if the conversion succeeded, else null.
	 */
	public static Integer asInt(Object value) {
		if (value == null) {
			return null;
		}
		try {
			if (value instanceof Number) {
				// Fractions are cut off by intValue, so 3.9 becomes 3.
				return ((Number) value).intValue();
			}
			if (value instanceof String) {
				// The string is not trimmed: " 12" fails to parse and ends as null through the
				// catch.
				return Integer.parseInt((String) value);
			}
			if (value instanceof Boolean) {
				return Boolean.TRUE.equals(value) ? 1 : 0;
			}
			return null;
		} catch (NumberFormatException e) {
			log.debug("Error converting type. (" + value + ")");
			return null;
		}
	}

	/**
	 * Converts the object to Boolean.
	 *
	 * @param value
	 *            The value to convert.
	 * @return Boolean if the conversion succeeded, else null.
	 */
	public static Boolean asBoolean(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// The test runs after intValue, so 0.5 becomes 0 and gives false.
			return ((Number) value).intValue() != 0;
		}
		if (value instanceof String) {
			// Matched ignoring case but not trimmed. Any other string, such as "no" or " yes",
			// gives false rather than null.
			return Objects.asList("true", "yes", "ok", "1", "x").contains(((String) value).toLowerCase());
		}
		return null;
	}

	/**
	 * Converts the collection to an typesafe array of type.
	 *
	 * @param collection
	 *            The collection to convert.
	 * @param type
	 *            The target type.
	 * @return An array.
	 */
	public static <T> T[] asArray(Collection<T> collection, Class<T> type) {
		// The array is sized to the collection, so toArray fills and returns this typed array.
		@SuppressWarnings("unchecked")
		T[] a = (T[]) Array.newInstance(type, collection.size());
		return collection.toArray(a);
	}

	/**
	 * Converts the value to type.
	 *
	 * @param value
	 *            The value to convert.
	 * @param clazz
	 *            The type to convert to.
	 * @return Typed object or null.
	 */
	public static <T> T convert(Object value, Class<T> clazz) {
		// A null value passes this test and is returned as null for any target class.
		if (clazz.isInstance(value) || value == null) {
			return clazz.cast(value);
		}
		if (clazz.equals(String.class)) {
			return clazz.cast(String.valueOf(value));
		}
		if (clazz.equals(Integer.class)) {
			return clazz.cast(asInt(value));
		}
		if (clazz.equals(Boolean.class)) {
			return clazz.cast(asBoolean(value));
		}
		// Target classes other than String, Integer and Boolean are not converted.
		return null;
	}

	public static <T> T getSilent(List<T> list, int index) {
		// Out-of-range indexes, negative ones included, give null instead of an exception.
		return index > -1 && index < list.size() ? list.get(index) : null;
	}

	public static <T extends Comparable<T>> int compare(T c1, T c2) {
		// Null sorts before any non-null value, and two nulls are equal.
		return c1 == null ? c2 == null ? 0 : -1 : c2 == null ? 1 : c1.compareTo(c2);
	}

	/**
	 * Returns the position, in iteration order, of the first element the filter accepts, or -1
	 * when none is accepted.
	 */
	public static <T> int indexOf(Collection<T> collection, Objects.CollectionFilter<T> filter) {
		int i = 0;
		for (T t : collection) {
			if (filter.accept(t)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public static String toString(Iterable<String> path) {
		// Every element is followed by a slash, so [a, b] gives "a/b/" and an empty path gives
		// "/".
		return toString(path, "/") + "/";
	}

	public static String toString(Iterable objects, String separator) {
		StringBuilder str = new StringBuilder();
		for (Object o : objects) {
			// A separator goes before every element, and the first one is removed afterwards.
			// Nulls become empty text, so [x, null, y] with "," builds ",x,,y" and returns "x,,y".
			str.append(separator).append(nvl(o, ""));
		}
		return str.toString().replaceFirst(Pattern.quote(separator), "");
	}

	public static <T> Set<T> merge(Set<T> first, Set<T> second) {
		// Copies into a new LinkedHashSet, so neither input is changed. Elements of first keep
		// their order, new elements from second follow, and a null set counts as empty.
		Set<T> result = first == null ? new LinkedHashSet<>() : new LinkedHashSet<>(first);
		if (second != null) {
			result.addAll(second);
		}
		return result;
	}

	/**
	 * Matches searchPattern against searchText ignoring case, where * stands for any run of
	 * characters and the pattern may occur anywhere in the text. A leading ! negates the result,
	 * and an empty pattern matches everything.
	 */
	public static boolean contains(String searchText, String searchPattern) {
		String pattern = nvl(searchPattern, "").toLowerCase();
		// A doubled !! does not negate: "!!ab" leaves not false and searches for the literal
		// "!!ab", while "!!!ab" negates and searches for "!!ab".
		boolean not = pattern.replace("!!", "").startsWith("!");
		if (not) {
			pattern = pattern.substring(1);
		}
		if (!pattern.isEmpty()) {
			String text = nvl(searchText, "").toLowerCase();
			// A pattern made only of asterisks tests whether the text is non-empty: "*" matches
			// any non-empty text, and "!*" matches only empty text.
			if (pattern.replace("*", "").isEmpty()) {
				if (not == !text.isEmpty()) {
					return false;
				}
			} else {
				// all parts between the wildcards must occur in the text in the given order
				LocalMethods.Two<Boolean, String, String> check = (input, search) -> {
					int i = 0;
					// Each part must be found after the end of the previous one. For "a*c" in
					// "abc", a is found at 0, then c is searched from index 1 and found at 2.
					// split drops trailing empty parts, and an empty leading part is found at 0.
					for (String s : search.split("[*]")) {
						i = input.indexOf(s, i);
						if (i < 0) return false;
						i += s.length();
					}
					return true;
				};
				// Fails when the check result equals not, that is when a plain pattern is missing
				// or a negated pattern is present.
				if (not == check.exec(text, pattern).booleanValue()) {
					return false;
				}
			}
		}
		return true;
	}

	public static String toHex(Color color) {
		// The mask drops the alpha byte and keeps only red, green and blue.
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		return "#" + (hex.length() < 6 ? "0" : "") + hex;
	}

	public static <T> T first(Collection<T> collection) {
		if (collection.isEmpty()) return null;
		// Lists are read by index; other collections go through Objects.first.
		return collection instanceof List ? (T) ((List)collection).get(0) : Objects.first(collection);
	}

	public static void unzip(Path zip, Path target) throws IOException {
		// Nothing is extracted when the target directory neither exists nor can be created.
		if (target.toFile().exists() || target.toFile().mkdirs()) {
			try (FileInputStream fis = new FileInputStream(zip.toFile())) {
				unzipStream(target, fis, zip.getFileName().toString());
			}
		}
	}

	private static void unzipStream(Path targetDir, InputStream input, String name) throws IOException {
		// Output goes into a folder named after the archive without its last four characters, so
		// data.zip goes into target/data. Nested archives get their own folder the same way.
		Path dir = targetDir.resolve(name.substring(0, name.length() - 4));
		if (dir.toFile().exists() || dir.toFile().mkdirs()) {
			try (ZipInputStream zipInput = new ZipInputStream(input)) {
				for (ZipEntry entry = zipInput.getNextEntry(); entry != null; entry = zipInput.getNextEntry()) {
					String entryName = entry.getName();
					// skip entries that would end up outside the target directory
					if (!dir.resolve(entryName).normalize().startsWith(dir.normalize())) {
						continue;
					}
					if (entry.isDirectory()) {
						File folder = dir.resolve(entryName).toFile();
						if (!folder.exists()) {
							folder.mkdirs();
						}
					} else {
						// The entry is buffered fully in memory so that a nested archive can be
						// read from its own stream. Closing that stream in the recursive call then
						// leaves zipInput open for the following entries.
						try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
							for (int c = zipInput.read(); c != -1; c = zipInput.read()) {
								baos.write(c);
							}
							try (ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray())) {
								if (entryName.toLowerCase().endsWith(".zip")) {
									unzipStream(dir, bais, entryName);
								} else {
									int slash = entryName.lastIndexOf('/');
									// Splitting at the last slash lets the entry's parent folders
									// be created before copying; a/b/c.txt needs a/b.
									String parentDir = slash < 0 ? "" : entryName.substring(0, slash);
									String leafName = entryName.substring(slash + 1);
									File file = dir.resolve(parentDir).toFile();
									if (file.exists() || file.mkdirs()) {
										Files.copy(bais, dir.resolve(parentDir).resolve(leafName), StandardCopyOption.REPLACE_EXISTING);
									}
								}
							}
						}
					}
					zipInput.closeEntry();
				}
			}
		}
	}

	public static void delTree(Path path) throws IOException {
		// Links are not followed, so a link to a directory is deleted as a link and its target is
		// left alone. Children are removed first, so each directory is empty when it is deleted.
		if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
				for (Path p : stream) {
					delTree(p);
				}
			}
		}
		try {
			// Deletion errors are ignored, so the tree is removed as far as possible. Errors from
			// listing a directory still propagate.
			Files.deleteIfExists(path);
		} catch (IOException e) {
			// quiet
		}
	}

	public static <K, V> Cache<K, V> createCache() {
		// Defaults are at most 10000 entries and Integer.MAX_VALUE as the time to live handed to
		// each entry's FleetingValue.
		return createCache(10000, Integer.MAX_VALUE);
	}

	public static <K,V> Cache<K,V> createCache(int size, int timeToLive) {
		SimpleCache<K,V> cache = new SimpleCache<>(size, timeToLive);
		CACHE_REPO.add(cache);
		return cache;
	}

	public static void clearAllCaches() {
		CACHE_REPO.clearAll();
	}

	private static class SimpleCache<K,V> implements Cache<K, V> {

		/**
		 * Sentinel used by the put, get and contains overloads that take no checksum, so those
		 * overloads only see entries that were put without a checksum.
		 */
		private static final Object NO_CHECKSUM = new Object();

		private final Map<K, CacheEntry<V>> cache;
		private final int timeToLive;

		private static class CacheEntry<V> extends FleetingValue<V> {

			private final Object checksum;

			private CacheEntry(V value, int timeToLive, Object checksum) {
				super(value, timeToLive);
				this.checksum = checksum; }

			public Object getChecksum() {
				return checksum;
			}
		}

		private SimpleCache(int count, int timeToLive) {
			this.timeToLive = timeToLive;
			// Access order plus removeEldestEntry gives least-recently-used eviction. With count
			// 2, putting a third key drops the key read or written least recently.
			cache = new LinkedHashMap<K, CacheEntry<V>>(count, 0.75F, true) {
				protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<V>> eldest) { return size() > count; }
			};
		}

		public void put(K key, V value) { put(key, value, NO_CHECKSUM); }

		public void put(K key, V value, Object checksum) { cache.put(key, new CacheEntry<>(value, timeToLive, checksum)); }

		public V get(K key) { return get(key, NO_CHECKSUM); }

		public V get(K key, Object checksum) {
			CacheEntry<V> entry = cache.get(key);
			// Expired entries and entries with a different checksum are only ignored here, not
			// removed. They leave the map when evicted or cleared.
			if (entry == null || !entry.isValid() || !Objects.equal(entry.getChecksum(), checksum)) return null;
			return entry.get();
		}

		public boolean contains(K key) { return contains(key, NO_CHECKSUM); }

		public boolean contains(K key, Object checksum) {
			CacheEntry<V> entry = cache.get(key);
			return !(entry == null || !entry.isValid() || !Objects.equal(entry.getChecksum(), checksum));
		}

		public void clear() { cache.clear(); }
	}

	/**
	 * Map key that compares the wrapped objects by identity, so two equal but distinct objects are
	 * separate keys. The hash code comes from the object's hashCode, taken once at construction; a
	 * null object hashes to 0.
	 */
	public static final class InstanceKey<K> {
		private final K object;
		private final int hashcode;

		public InstanceKey(K o) {
			this.object = o;
			this.hashcode = object == null ? 0 : object.hashCode();
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof InstanceKey)) return false;
			InstanceKey that = (InstanceKey) o;
			return this.object == that.object;
		}

		public int hashCode() {
			return this.hashcode;
		}

		public K getObject() {
			return object;
		}
	}

	public interface Cache<K,V> {
		void put(K key, V value);
		V get(K key);
		boolean contains(K key);
		void put(K key, V value, Object checksum);
		V get(K key, Object checksum);
		boolean contains(K key, Object checksum);
		void clear();
	}

	private static class CacheRepo {

		private final List<WeakReference<Cache>> caches = new ArrayList<>();

		public final synchronized void add(Cache cache) {
			// The weak reference lets a cache that nobody else holds be garbage collected despite
			// this registration.
			caches.add(new WeakReference(cache));
		}

		public final synchronized void clearAll() {
			// Cleared references are gathered first and removed after the loop, because removing
			// inside the for-each would break the iteration.
			Set<WeakReference> dead = new HashSet<>();
			for (WeakReference<Cache> weakRef : caches) {
				Cache cache = weakRef.get();
				if (cache == null) dead.add(weakRef);
				else cache.clear();
			}
			caches.removeAll(dead);
		}
	}

	protected Tools() {
	}
}
