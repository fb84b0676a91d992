/*
 * Writes and reads the viewer's encrypted data files. write stores a summary of all configurations
 * plus one file per ordered pair of configurations of the same message type, and the read methods
 * load them back from the classpath. Every file is JSON text, gzip-compressed and then
 * AES-encrypted with a cipher derived from a key string, so reading must undo the layers in the
 * opposite order. A small marker file written next to the summary lets isCheckFileValid test
 * whether a key decrypts the data and whether the data was written as demo. The nested serializers
 * tag node objects with a class name so the node tree can be rebuilt with the right types.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationFiler {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationFiler.class);

    /**
     * Pair files are named Data.<firstKey>.<secondKey>.jvw by getName; the summary uses the fixed
     * name below.
     */
    private static final String CONFIGFILE_PREFIX = "Data.";
    private static final String CONFIGFILE_EXT = ".jvw";
    private static final String SUMMARY_FILE_NAME = "Data.jvw";
    /**
     * Name of the marker file written into the summary's directory; it holds HOSSA or MOORE.
     */
    private static final String BLUE_ICO = "blue.ico";

    /**
     * Marker contents for full and demo data. isCheckFileValid compares the decrypted marker with
     * the one chosen by its demo flag.
     */
    private static final String HOSSA = "Hossa";
    private static final String MOORE = "Moore";
    /**
     * JSON property that NodeDeSerializer adds to record a node's class.
     */
    private static final String JSON_NODE_TYPE_KEY = "node-type";

    /**
     * A failure while writing a pair file surfaces as UncheckedIOException, because the parallel
     * lambda below cannot throw IOException.
     */
    public static void write(File dir, List<ViewConfiguration> configurations, String encryptionKey,
            boolean isDemo) throws IOException, BadPaddingException, IllegalBlockSizeException {

        // The summary carries each configuration's key, from which readForCompare later rebuilds a
        // pair's file name.
        Summary summary = new Summary(configurations.stream().map(viewConfiguration -> {
            Message message = viewConfiguration.getMessage();
            return new SummaryConfiguration(
                    message.getType(),
                    message.getEdifactVersion(), message.getBdewVersion(), viewConfiguration.getRelease(),
                    viewConfiguration.getKey(), viewConfiguration.isNewVersion());
        }).collect(Collectors.toList())
        );
        toJson(summary, new File(dir, SUMMARY_FILE_NAME), encryptionKey, isDemo);

        // Grouping by message type into TreeSets sorts each group by ViewConfiguration's
        // compareTo, and entries that compare as 0 collapse into one. Each ordered pair conf1 <
        // conf2 becomes a two-element set, while a group of one yields {conf1, conf1}, which holds
        // one entry. Example: A < B < C of one type give {A,B}, {A,C} and {B,C}; a lone D gives
        // {D} and the file Data.kD.kD.jvw.
        List<SortedSet<ViewConfiguration>> configSets = new ArrayList<>();
        configurations.stream()
                .collect(Collectors
                                 .groupingBy(configuration -> configuration.getMessage().getType(),
                                             HashMap::new, Collectors.toCollection(TreeSet::new))
                )
                .forEach((type, confs) -> {
                    for (ViewConfiguration conf1 : confs) {
                        // Every configuration of a group passes through the outer loop once, so
                        // all of them are cleaned up before any file is written below.
                        conf1.cleanup();
                        for (ViewConfiguration conf2 : confs) {
                            if (conf1.compareTo(conf2) < 0 || confs.size() < 2) {
                                configSets.add(new TreeSet<>(Arrays.asList(conf1, conf2)));
                            }
                        }
                    }
                });

        // Files are written in parallel; each task creates its own Cipher in toJson, so the
        // threads share no cipher.
        configSets.parallelStream()
                .forEach(configSet -> {
                    Configurations config = new Configurations(configSet.first(), configSet.last());
                    try {
                        toJson(config, new File(dir, getName(configSet)), encryptionKey);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
    }

    /**
     * Returns an empty list when the summary cannot be read with the key, because
     * stringFromResource reports every failure as an empty string.
     */
    public static List<SummaryConfiguration> readSummaryConfigurations(String key) {
        String conf = stringFromResource(SUMMARY_FILE_NAME, key);
        if (conf.isEmpty()) {
            log.error("Error while loading Summary from resource.");
            return Collections.emptyList();
        }

        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();
        Summary summary = gson.fromJson(conf, Summary.class);
        return summary.getConfigurations();
    }

    /**
     * The order of the arguments does not matter, since getName sorts them first. Passing the same
     * entry twice addresses the file of a single-configuration group.
     */
    public static Configurations readForCompare(SummaryConfiguration configurationOne, SummaryConfiguration configurationTwo, String key) {
        return fromResource(getName(configurationOne, configurationTwo), key);
    }

    /**
     * Pads the input with the tail of the padding string, starting at position s.length(), so
     * input shorter than 50 chars is filled up to the padding string's length. Longer input is
     * kept as is, and null counts as empty. The result is the Base64 text of the string's bytes in
     * the platform charset; createCipher later reads chars 2 to 33 of it.
     */
    public static String createKey(String s) {
        Base64.Encoder encoder = Base64.getEncoder();
        String ch = "CHANGE_ME_KEY_PADDING_PLACEHOLDER_0123456789ABCDEF";
        s = Tools.nvl(s, "");
        if (s.length() < 50) {
            s = s.concat(ch.substring(s.length()));
        }
        return encoder.encodeToString(s.getBytes());
    }

    /**
     * Takes key chars 2 to 17 as the AES key bytes and chars 18 to 33 as the IV bytes, so the key
     * needs at least 34 chars. For Base64 text from createKey each char is one byte, which gives a
     * 16-byte AES key and the 16-byte IV that CFB8 requires. Any failure, including a key that is
     * too short or null, is wrapped in CreateCipherException.
     */
    public static Cipher createCipher(int mode, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            int k1 = 2;
            int k2 = k1 + 16;
            int v1 = k2;
            int v2 = v1 + 16;
            byte[] keyByte = key.substring(k1, k2).getBytes();
            byte[] ivByte = key.substring(v1, v2).getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
            cipher.init(mode, keySpec, ivParameterSpec);
            return cipher;
        } catch (Exception e) {
            throw new CreateCipherException("Error while creating cipher.", e);
        }
    }

    /**
     * Returns false for a wrong key, a missing marker or the other mode, because failed reads give
     * an empty string and garbled text matches neither marker.
     */
    public static boolean isCheckFileValid(String key, boolean demo) {
        String s = stringFromResource(BLUE_ICO, key);
        return (demo ? MOORE : HOSSA).equals(s);
    }

    public static class CreateCipherException extends RuntimeException {
        public CreateCipherException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Sorts the pair by SummaryConfiguration's order, and a tie keeps configurationOne first. The
     * name matches a file from write only when this order ranks the two entries the same way
     * ViewConfiguration's order did there.
     */
    private static String getName(SummaryConfiguration configurationOne, SummaryConfiguration configurationTwo) {
        SummaryConfiguration first, second;
        if (configurationOne.compareTo(configurationTwo) <= 0) {
            first = configurationOne;
            second = configurationTwo;
        } else {
            first = configurationTwo;
            second = configurationOne;
        }
        return getName(first.getKey(), second.getKey());
    }

    private static String getName(SortedSet<ViewConfiguration> configurations) {
        return getName(configurations.first().getKey(), configurations.last().getKey());
    }

    private static String getName(String firstKey, String secondKey) {
        return CONFIGFILE_PREFIX + firstKey + "." + secondKey + CONFIGFILE_EXT;
    }

    /**
     * One Cipher serves both the summary and the marker. Closing the first stream ends with
     * doFinal, which resets the cipher to its initialized state, so the marker is encrypted from
     * the same key and IV again.
     */
    private static void toJson(Summary summary, File file, String encryptionKey, boolean isDemo) throws IOException {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
        GsonBuilder gb = new GsonBuilder();
        writeJsonAndDebug(gb, summary, file, cipher);

        // Same layering as in writeJsonAndDebug: UTF-8 text, then gzip, then encryption, then the
        // file.
        try(BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(
                        new GZIPOutputStream(
                                new CipherOutputStream(
                                        new FileOutputStream(new File(file.getParent(), BLUE_ICO)),
                                        cipher)),
                        StandardCharsets.UTF_8))) {
            bw.write(isDemo ? MOORE : HOSSA);
        }
    }

    /**
     * Registers an OrderedJsonSerializer for ViewConfiguration and a tagging NodeDeSerializer for
     * each of the five concrete node classes, so written nodes carry the tag that fromGsonString
     * reads back.
     */
    private static void toJson(Configurations config, File file, String encryptionKey) throws IOException {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);

        GsonBuilder gb = new GsonBuilder();

        //die Ac-/De-Serializer
        gb.registerTypeAdapter(ViewConfiguration.class, new OrderedJsonSerializer<>(ViewConfiguration.class));
        gb.registerTypeAdapter(Group.class, new NodeDeSerializer<>(Group.class));
        gb.registerTypeAdapter(Segment.class, new NodeDeSerializer<>(Segment.class));
        gb.registerTypeAdapter(Composite.class, new NodeDeSerializer<>(Composite.class));
        gb.registerTypeAdapter(Simple.class, new NodeDeSerializer<>(Simple.class));
        gb.registerTypeAdapter(Simple.Value.class, new NodeDeSerializer<>(Simple.Value.class));

        writeJsonAndDebug(gb, config, file, cipher);
    }

    /**
     * Writes the compact JSON encrypted and gzipped to file, then a pretty-printed plain copy to
     * the same canonical path with .debug appended. setPrettyPrinting changes the passed builder,
     * so callers hand in a builder they do not reuse.
     */
    private static void writeJsonAndDebug(GsonBuilder gb, Object object, File file, Cipher cipher)
            throws IOException {
        Gson gson = gb.create();
        String json = gson.toJson(object);
        // Closing the writer closes the gzip stream first, flushing its trailer into the cipher
        // stream, whose close finishes the encryption. stringFromResource peels these layers in
        // reverse order.
        try (BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(
                            new GZIPOutputStream(
                                    new CipherOutputStream(
                                            new FileOutputStream(file),
                                            cipher)),
                            StandardCharsets.UTF_8))) {
            bw.write(json);
        }

        // Debug- Ausgabe
        gson = gb.setPrettyPrinting().create();
        json = gson.toJson(object);
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file.getCanonicalPath()
                                                            + ".debug"),
                                       StandardCharsets.UTF_8))) {
            bw.write(json);
        }
    }

    /**
     * Reads a classpath resource through decryption, gunzip and UTF-8 decoding, and joins its
     * lines with \n, so a trailing line break is dropped and \r\n becomes \n. Any exception, such
     * as a missing resource, a key createCipher rejects or data that does not gunzip, is swallowed
     * and returned as an empty string, which callers treat as failure.
     */
    public static String stringFromResource(String res, String key) {
        try {
            StringBuilder sb = new StringBuilder();
            // Resources are looked up through the class loader of Configurations, so res is a path
            // from the classpath root.
            ClassLoader cl = Configurations.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(res);
                 BufferedReader r = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(
                            new CipherInputStream(
                                    in,
                                    createCipher(Cipher.DECRYPT_MODE, key))),
                    StandardCharsets.UTF_8))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * On failure returns Configurations with both sides null, whose diff indexes are null too;
     * that instance does not go through validateJsonInstance.
     */
    private static Configurations fromResource(String res, String key) {
        String conf = stringFromResource(res, key);
        if (conf.isEmpty()) {
            log.error("Error while loading Configurations from resource.");
            return new Configurations(null, null);
        }
        return fromGsonString(conf);
    }

    /**
     * Gson fills Configurations from its fields without running its constructor, since the class
     * has no no-arg constructor. The diff indexes therefore come from the stored JSON, and
     * validateJsonInstance then restores the transient keys and message links.
     */
    private static Configurations fromGsonString(String conf) {
        GsonBuilder gb = new GsonBuilder();
        // Node fields are rebuilt through the node-type tag, while ViewEbdTableEntry is resolved
        // by which properties it has.
        gb.registerTypeAdapter(Node.class, new NodeDeSerializer<>(Node.class));
        gb.registerTypeAdapter(ViewEbdTableEntry.class, new ViewEbdTableEntryDeserializer());

        Gson gson = Message.registerDeserializers(gb).create();
        Configurations cfgs = gson.fromJson(conf, Configurations.class);
        cfgs.validateJsonInstance();
        return cfgs;
    }

    /**
     * One class handles both directions: serialize adds the tag and deserialize reads it.
     */
    private static final class NodeDeSerializer<T extends Node<?>> extends OrderedJsonSerializer<T>
            implements JsonSerializer<T>, JsonDeserializer<T> {

        /**
         * Maps simple class names to node classes; for the nested Simple.Value the key is Value,
         * matching what serialize writes.
         */
        private static final Map<String, Class<? extends Node<?>>> CLASSES = createClassesMap();

        private static Map<String, Class<? extends Node<?>>> createClassesMap() {
            Map<String, Class<? extends Node<?>>> classes = new HashMap<>();
            classes.put(Group.class.getSimpleName(), Group.class);
            classes.put(Segment.class.getSimpleName(), Segment.class);
            classes.put(Composite.class.getSimpleName(), Composite.class);
            classes.put(Simple.class.getSimpleName(), Simple.class);
            classes.put(Simple.Value.class.getSimpleName(), Simple.Value.class);
            return classes;
        }

        public NodeDeSerializer(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            // The tag is the simple name of getClazz(), not of the runtime class of src. Elements
            // that are not JSON objects stay untagged.
            JsonElement element = super.serialize(src, typeOfSrc, context);
            if (element instanceof JsonObject) {
                ((JsonObject) element).add(JSON_NODE_TYPE_KEY, new JsonPrimitive(getClazz().getSimpleName()));
            }
            return element;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Example: {"node-type":"Segment", ...} is handed to the context as Segment. A missing
            // or unknown tag falls back to deserializing as Node.
            JsonPrimitive className = json.getAsJsonObject().getAsJsonPrimitive(JSON_NODE_TYPE_KEY);
            if (className != null) {
                Class<? extends Node<?>> clazz = CLASSES.get(className.getAsString());
                if (clazz != null) {
                    return context.deserialize(json, clazz);
                }
            }
            return context.deserialize(json, Node.class);
        }
    }

    /**
     * Chooses the implementation by which property is present: nr means ViewEbdStep, otherwise
     * text means ViewEbdText. When both exist nr wins, and when neither exists parsing fails.
     */
    private static class ViewEbdTableEntryDeserializer implements JsonDeserializer<ViewEbdTableEntry> {
        @Override public ViewEbdTableEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json.getAsJsonObject().get("nr") != null) {
                return context.deserialize(json, ViewEbdStep.class);
            } else {
                if (json.getAsJsonObject().get("text") != null) {
                    return context.deserialize(json, ViewEbdText.class);
                } else {
                    throw new JsonParseException("ViewEbdTableEntry-Implementation nicht erkannt");
                }
            }
        }
    }
}
