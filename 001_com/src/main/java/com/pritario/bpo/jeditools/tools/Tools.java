/*
 * Static helpers for null and blank handling, loose conversion to Integer, Boolean or String,
 * wildcard text matching, zip extraction and recursive deletion. Zip extraction rejects any entry
 * path that would land outside the target folder. createCache hands out caches that combine
 * least-recently-used eviction with a validity check inherited from FleetingValue and an optional
 * checksum. Each cache is registered weakly in one shared repository, so clearAllCaches can empty
 * all live ones at once.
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

public abstract class Tools {

    private static final Logger log = LoggerFactory.getLogger(Tools.class);
    private static final CacheRepo CACHE_REPO = new CacheRepo();

    /**
     * The text form is trimmed; blank or whitespace-only input gives null, otherwise the trimmed
     * string, e.g. "  a " gives "a".
     */
    public static String emptyAsNull(Object value) {
        if (value == null) return null;

        String s = String.valueOf(value).trim();
        return s.isEmpty() ? null : s;
    }

    public static <T> T nvl(T value, T alternative) {
        return value == null ? alternative : value;
    }

    /**
     * Numbers are truncated by intValue (2.9 gives 2), and strings must parse exactly (" 5" fails,
     * since parseInt does not trim). Booleans give 1 or 0. Other types and parse failures give
     * null, and parse failures are logged at debug level.
     */
    public static Integer asInt(Object value) {
        if (value == null) return null;

        try {
            if (value instanceof Number) {
                return ((Number)value).intValue();
            }
            if (value instanceof String) {
                return Integer.parseInt((String)value);
            }
            if (!(value instanceof Boolean)) {
                return null;
            }
            return Boolean.TRUE.equals(value)
                    ? 1
                    : 0;
        }
        catch (NumberFormatException e) {
            log.debug("Error converting type. (" + String.valueOf(value) + ")");
            return null;
        }
    }

    /**
     * Any string outside the listed words, compared case-insensitively, gives false rather than
     * null. Numbers are truncated first, so 0.5 gives false.
     */
    public static Boolean asBoolean(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        if (value instanceof Number) {
            return ((Number)value).intValue() != 0;
        }
        if (value instanceof String) {
            return Objects.asList(new String[]{"true", "yes", "ok", "1", "x"}).contains(((String)value).toLowerCase());
        }
        return null;
    }

    public static <T> T[] asArray(Collection<T> collection, Class<T> type) {
        return collection.toArray((T[])Array.newInstance(type, collection.size()));
    }

    /**
     * Values already of the target type, and null, are cast straight through. Only String, Integer
     * and Boolean targets are converted; any other target gives null.
     */
    public static <T> T convert(Object value, Class<T> clazz) {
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
        return null;
    }

    /**
     * Out-of-range indexes, negative ones included, give null instead of throwing.
     */
    public static <T> T getSilent(List<T> list, int index) {
        return index > -1 && index < list.size()
                ? list.get(index)
                : null;
    }

    /**
     * Null sorts before any non-null value, and two nulls compare as equal.
     */
    public static <T extends Comparable> int compare(T c1, T c2) {
        return c1 == null
                ? (c2 == null ? 0 : -1)
                : (c2 == null ? 1 : c1.compareTo(c2));
    }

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

    /**
     * Joins with "/" and appends one more, e.g. [a, b] gives "a/b/" and an empty path gives "/".
     */
    public static String toString(Iterable<String> path) {
        return toString(path, "/") + "/";
    }

    /**
     * The separator is put before each element and its first occurrence is then removed, so [a, b]
     * with ", " gives "a, b". Null elements become empty text.
     */
    public static String toString(Iterable objects, String separator) {
        StringBuilder str = new StringBuilder();
        for (Object o : objects) {
            str.append(separator).append(nvl(o, ""));
        }
        return str.toString().replaceFirst(Pattern.quote(separator), "");
    }

    /**
     * Returns a new set holding first's elements, then second's, in order; either input may be
     * null and neither is changed.
     */
    public static <T> Set<T> merge(Set<T> first, Set<T> second) {
        Set<T> result = first == null
                ? new LinkedHashSet<>()
                : new LinkedHashSet<>(first);
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * Case-insensitive match with '*' as wildcard; a leading '!' negates the pattern.
     */
    public static boolean contains(String searchText, String searchPattern) {
        String pattern = nvl(searchPattern, "").toLowerCase();
        // A doubled "!!" is not taken as negation, so only a single leading "!" negates, and that
        // "!" is then stripped.
        boolean not = pattern.replace("!!", "").startsWith("!");
        if (not) {
            pattern = pattern.substring(1);
        }
        if (!pattern.isEmpty()) {
            String text = nvl(searchText, "").toLowerCase();
            // A pattern made only of stars matches any non-empty text, or only empty text when
            // negated. An empty pattern, or a lone "!", matches everything through the final
            // return.
            if (pattern.replace("*", "").isEmpty()) {
                return not == text.isEmpty();
            }
            else {
                // The segments between stars must occur in order, each after the previous one,
                // with no anchoring at either end. So "a*c" matches "xabcy" ("a" at 1, "c" at 3),
                // and a pattern without stars matches as a plain substring.
                LocalMethods.Two<Boolean, String, String> check = (t, p) -> {
                    int idx = 0;
                    for (String s : p.split("[*]")) {
                        idx = t.indexOf(s, idx);
                        if (idx < 0) return false;
                        idx += s.length();
                    }
                    return true;
                };
                return not != check.exec(text, pattern);
            }
        }

        return true;
    }

    /**
     * The mask drops the alpha byte and the zeros pad to six digits, e.g. pure blue gives "ff" and
     * then "#0000ff".
     */
    public static String toHex(Color color) {
        String hex = Integer.toHexString(color
                .getRGB() & 0xffffff);
        return "#" + ("000000".substring(hex.length()) + hex);
    }

    /**
     * An empty collection gives null; a list gives index 0, and any other collection gives the
     * element from Objects.first.
     */
    public static <T> T first(Collection<T> collection) {
        if (collection.isEmpty()) return null;

        return collection instanceof List
                ? ((List<T>)collection).get(0)
                : Objects.first(collection);
    }

    /**
     * Extraction lands in a subfolder of target named after the archive. If target cannot be
     * created, the method returns without extracting and without reporting.
     */
    public static void unzip(Path zip, Path target) throws IOException {
        if (!target.toFile().exists() && !target.toFile().mkdirs()) return;

        try (FileInputStream fis = new FileInputStream(zip.toFile())) {
            unzipStream(target, fis, zip.getFileName().toString());
        }
    }

    /**
     * Extracts the stream into a folder named after the archive (without extension); nested zip files are extracted recursively.
     */
    private static void unzipStream(Path targetDir, InputStream is, String name) throws IOException {
        // Cutting the last four characters assumes a four-character extension such as ".zip".
        Path dir = resolveInside(targetDir, name.substring(0, name.length() - 4));
        if (!dir.toFile().exists() && !dir.toFile().mkdirs()) return;

        try (ZipInputStream zipIs = new ZipInputStream(is)) {
            for (ZipEntry ze = zipIs.getNextEntry(); ze != null; ze = zipIs.getNextEntry()) {
                String zeName = ze.getName();
                if (ze.isDirectory()) {
                    File folder = resolveInside(dir, zeName).toFile();
                    if (!folder.exists()) folder.mkdirs();
                }
                else {
                    // Each file entry is read fully into memory first, so a nested archive can be
                    // handed to the recursive call as its own stream.
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        for (int c = zipIs.read(); c != -1; c = zipIs.read()) {
                            baos.write(c);
                        }

                        try (ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray())) {
                            if (zeName.toLowerCase().endsWith(".zip")) {
                                // A nested archive unpacks into a folder inside the current one,
                                // named after its entry path without the extension.
                                unzipStream(dir, bais, zeName);
                            }
                            else {
                                // The entry name is split at its last "/" so the parent folders
                                // exist before the copy; existing files are overwritten.
                                int sep = zeName.lastIndexOf('/');
                                String dirPath = sep < 0 ? "" : zeName.substring(0, sep);
                                String fileName = zeName.substring(sep + 1);
                                Path folderPath = resolveInside(dir, dirPath);
                                Path filePath = resolveInside(folderPath, fileName);
                                File file = folderPath.toFile();
                                if (file.exists() || file.mkdirs())
                                    Files.copy(bais, filePath, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }

                }
                zipIs.closeEntry();
            }
        }
    }

    /**
     * Normalising removes "." and ".." parts. A result that no longer starts with the base, such
     * as one from "../x", aborts with IOException.
     */
    private static Path resolveInside(Path base, String name) throws IOException {
        Path root = base.toAbsolutePath().normalize();
        Path resolved = root.resolve(name).normalize();
        if (!resolved.startsWith(root)) {
            throw new IOException("Archive entry outside of target folder: " + name);
        }
        return resolved;
    }

    /**
     * Directories are recursed without following symbolic links, so a link is deleted itself and
     * its target's contents are left alone. Failed or unnecessary deletions are ignored, but
     * errors while listing a directory propagate.
     */
    public static void delTree(Path path) throws IOException {
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
                for (Path p : stream) {
                    delTree(p);
                }
            }
        }
        try {
            Files.deleteIfExists(path);
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Defaults to 10000 entries and the largest int as time to live.
     */
    public static <K, V> Cache<K, V> createCache() {
        return createCache(10000, Integer.MAX_VALUE);
    }

    /**
     * Registering the cache lets clearAllCaches reach it; the repository holds it only weakly.
     */
    public static <K, V> Cache<K, V> createCache(int size, int timeToLive) {
        SimpleCache<K, V> cache = new SimpleCache<>(size, timeToLive);
        CACHE_REPO.add(cache);
        return cache;
    }

    public static void clearAllCaches() {
        CACHE_REPO.clearAll();
    }

    protected Tools() {
    }

    /**
     * The checksum variants store an extra value that a later lookup must pass an equal value for
     * before the entry counts.
     */
    public interface Cache<K, V> {
        void put(K key, V value);

        V get(K key);

        boolean contains(K key);

        void put(K key, V value, Object checksum);

        V get(K key, Object checksum);

        boolean contains(K key, Object checksum);

        void clear();

    }

    /**
     * Key that compares the wrapped object by identity.
     */
    public static final class InstanceKey<K> {
        private final K object;
        private final int hashcode;

        public InstanceKey(K o) {
            this.object = o;
            // The hash is taken once from the object's own hashCode while equality is identity, so
            // two distinct but equal objects share a bucket yet stay separate keys. Two keys
            // wrapping null are equal.
            this.hashcode = object == null ? 0 : object.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof InstanceKey)) return false;
            InstanceKey that = (InstanceKey) o;
            return object == that.object;
        }

        @Override
        public int hashCode() {
            return hashcode;
        }

        public K getObject() {
            return object;
        }
    }

    private static class SimpleCache<K, V> implements Cache<K, V> {

        /**
         * Sentinel for entries stored without a checksum. Because it equals only itself, such
         * entries are found only by lookups that pass no checksum, and checksummed entries only by
         * an equal checksum.
         */
        private static final Object NO_CHECKSUM = new Object();

        private final Map<K, CacheEntry<V>> cache;
        private final int timeToLive;

        private SimpleCache(int count, int timeToLive) {
            this.timeToLive = timeToLive;
            // Access order means get and contains also mark an entry as recently used.
            // removeEldestEntry then evicts the least recently used entry once the size exceeds
            // count.
            this.cache = new LinkedHashMap<K, CacheEntry<V>>(count, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<V>> eldest) {
                    return size() > count;
                }
            };
        }

        @Override
        public void put(K key, V value) {
            put(key, value, NO_CHECKSUM);
        }

        @Override
        public void put(K key, V value, Object checksum) {
            cache.put(key, new CacheEntry<>(value, timeToLive, checksum));
        }

        @Override
        public V get(K key) {
            return get(key, NO_CHECKSUM);
        }

        @Override
        public V get(K key, Object checksum) {
            CacheEntry<V> entry = cache.get(key);
            // Expired entries give null but stay in the map until they are evicted, overwritten or
            // cleared.
            if (entry == null || !entry.isValid() || !Objects.equal(entry.getChecksum(), checksum)) {
                return null;
            }
            return entry.get();
        }

        @Override
        public boolean contains(K key) {
            return contains(key, NO_CHECKSUM);
        }

        @Override
        public boolean contains(K key, Object checksum) {
            CacheEntry<V> entry = cache.get(key);
            return entry != null && entry.isValid() && Objects.equal(entry.getChecksum(), checksum);
        }

        @Override
        public void clear() {
            cache.clear();
        }

        private static class CacheEntry<V> extends FleetingValue<V> {

            private final Object checksum;

            private CacheEntry(V value, int timeToLive, Object checksum) {
                super(value, timeToLive);
                this.checksum = checksum;
            }

            public Object getChecksum() {
                return checksum;
            }
        }
    }

    private static class CacheRepo {

        /**
         * Weak references keep the repository from holding caches alive, and clearAll drops the
         * ones already collected.
         */
        private final List<WeakReference<Cache>> caches = new ArrayList<>();

        public final synchronized void add(Cache cache) {
            caches.add(new WeakReference<>(cache));
        }

        public final synchronized void clearAll() {
            Set<WeakReference> dead = new HashSet<>();
            for (WeakReference<Cache> weakRef : caches) {
                Cache cache = weakRef.get();
                if (cache == null) {
                    dead.add(weakRef);
                    continue;
                }
                cache.clear();
            }
            caches.removeAll(dead);
        }
    }
}
