/*
 * Writes and reads gzip-compressed, AES-encrypted JSON files that hold message configurations and
 * pairwise merges of them. write builds a Summary of all configurations and writes it together
 * with a check file. It then groups the configurations by message type, forms version pairs and
 * serializes one Configurations per pair, adding each to the shared mergedConfigurations list. The
 * read side loads these files through the class loader: readSummaryConfigurations lists the known
 * configurations, and readForCompare finds a pair's file by the same naming rule. Both sides
 * derive their cipher from a key made by createKey, and isCheckFileValid can test a key before any
 * other read.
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
import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.EbdcCode;
import com.pritario.bpo.jedilib.model.EbdcPruefschritt;
import com.pritario.bpo.jedilib.model.EbdcTableEntry;
import com.pritario.bpo.jedilib.model.EbdcText;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConfigurationFiler {
    private static final String CONFIGFILE_PREFIX = "Data.";
    private static final String SUMMARY_FILE_NAME = CONFIGFILE_PREFIX + "jvw";
    /**
     * Static state: write stores its flag here so that writeJsonAndDebug, including the calls made
     * from the parallel stream, writes debug copies only when the latest write asked for them.
     */
    private static boolean writeDebugFile = false;
    @Getter
    static List<Configurations> mergedConfigurations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Writes Data.jvw, the blue.ico check file and one Data.<first>.<second>.jvw per pair into
     * dir; an IOException while writing a pair surfaces as UncheckedIOException from the parallel
     * stream.
     */
    public static void write(File dir, List<ViewConfiguration> configurations, String key, boolean writeDebugFiles) throws IOException, BadPaddingException, IllegalBlockSizeException {
        writeDebugFile = writeDebugFiles;
        // One summary entry per configuration, in input order; roles are the distinct senders and
        // recipients across all its AHB messages, and the strom and gas flags are true if any AHB
        // message has them.
        final Summary summary = new Summary(configurations.stream()
                .map(viewConfiguration -> {
                    final Message message = viewConfiguration.getMessage();
                    final Collection<AhbMessage> ahbMessages = viewConfiguration.getAhbMessages();
                    return new SummaryConfiguration(
                            message.getType(),
                            message.getEdifactVersion(),
                            message.getBdewVersion(),
                            viewConfiguration.getRelease(),
                            message.getActivationDate(),
                            viewConfiguration.getKey(),
                            viewConfiguration.isNewVersion(),
                            viewConfiguration.isKonsultationVersion(),
                            ahbMessages.stream().anyMatch(AbstractAhbMessage::isStrom),
                            ahbMessages.stream().anyMatch(AbstractAhbMessage::isGas),
                            ahbMessages.stream().map(AbstractAhbMessage::getInteractors)
                                    .flatMap(Collection::stream)
                                    .flatMap(pair -> Stream.of(pair.getSender(), pair.getRecipient())).distinct().collect(Collectors.toList()),
                            ahbMessages.stream().map(AbstractAhbMessage::getBusinessProcesses)
                                    .flatMap(Collection::stream).distinct().collect(Collectors.toList()));
                }).collect(Collectors.toList()));
        // Writing the summary also writes the blue.ico check file next to it.
        toJson(summary, new File(dir, SUMMARY_FILE_NAME), key);

        final List<SortedSet<ViewConfiguration>> configSets = new ArrayList<>();
        // Collecting into a TreeSet orders each type's configurations by ViewConfiguration's
        // compareTo, so the "compareTo < 0" tests below keep each unordered pair once;
        // configurations that compare equal collapse into one.
        configurations.stream().collect(Collectors.groupingBy(configuration -> configuration.getMessage().getType(),
                HashMap::new, Collectors.toCollection(TreeSet::new)))
                .forEach((type, confs) -> {
                    final boolean isUTILMD = type.equals(Message.Type.UTILMD);
                    for (ViewConfiguration confLeft : confs) {
                        // Every member of every group passes here as confLeft, so all
                        // configurations are cleaned before the parallel serialization below
                        // starts.
                        confLeft.cleanup();
                        // UTILMD: only combine versions with the same major BDEW version, other types: all combinations
                        if (isUTILMD) {
                            // Matches on the first character of the BDEW version, which must
                            // therefore be non-empty; the filtered list includes confLeft itself.
                            // Example: UTILMD versions 5.1, 5.2 and 6.0 give the pair {5.1, 5.2}
                            // and, because 6.0 is alone in its group, the one-element set {6.0}.
                            final List<ViewConfiguration> newUTILMDconfs = confs.stream().filter(u ->
                                            u.getMessage().getBdewVersion().startsWith(confLeft.getMessage().getBdewVersion().substring(0, 1)))
                                    .collect(Collectors.toList());
                            for (ViewConfiguration confRight : newUTILMDconfs) {
                                // With fewer than two candidates the only candidate is confLeft,
                                // so a set of one is added and its file name later repeats the
                                // same key twice.
                                if (newUTILMDconfs.size() < 2 || confLeft.compareTo(confRight) < 0) {
                                    configSets.add(new TreeSet<>(Arrays.asList(confLeft, confRight)));
                                }
                            }
                        } else {
                            for (ViewConfiguration confRight : confs) {
                                // For three configurations A < B < C this adds {A,B}, {A,C} and
                                // {B,C}; a configuration alone in its type gets a set containing
                                // only itself.
                                if (confs.size() < 2 || confLeft.compareTo(confRight) < 0) {
                                    configSets.add(new TreeSet<>(Arrays.asList(confLeft, confRight)));
                                }
                            }
                        }
                    }
                });
        // Pairs are merged and written concurrently; the Configurations constructor computes the
        // diff indexes, so most of the merging work runs here.
        configSets.parallelStream().forEach(configSet -> {
            // first() is the lower configuration in sort order and becomes oldConfiguration; for a
            // one-element set both sides are the same object.
            final Configurations config = new Configurations(configSet.first(), configSet.last());
            mergedConfigurations.add(config);
            try {
                toJson(config, new File(dir, getName(configSet)), key);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    // ------------- Lesen

    /**
     * Reads the summary of all merged configurations
     * @param key Generated key {@link ConfigurationFiler#createKey(String)}
     * @return List of all known configuration
     */
    public static List<SummaryConfiguration> readSummaryConfigurations(final String key) {
        // An empty string is how stringFromResource signals any read failure, such as a wrong key
        // or a missing resource.
        final String conf = stringFromResource(SUMMARY_FILE_NAME, key);
        if (conf.isEmpty()) {
            log.error("Error while loading Summary from resource.");
            return Collections.emptyList();
        }
        // Parsed with a default Gson, matching the default builder used when the summary was
        // written.
        return new GsonBuilder().create().fromJson(conf, Summary.class).getConfigurations();
    }

    /**
     * Reads the merged configuration of both versions
     * @param key The same key of {@link ConfigurationFiler#readSummaryConfigurations(String)}
     * @param configurationOne One configuration out of {@link ConfigurationFiler#readSummaryConfigurations(String)}
     * @param configurationTwo The other configuration out of {@link ConfigurationFiler#readSummaryConfigurations(String)}
     * @return The merged configuration of both
     */
    public static Configurations readForCompare(final SummaryConfiguration configurationOne, final SummaryConfiguration configurationTwo,
                                                final String key) {
        // getName orders the two entries itself, so callers may pass them in either order; the
        // name matches the written file when SummaryConfiguration and ViewConfiguration sort the
        // pair the same way.
        return fromResource(getName(configurationOne, configurationTwo), key);
    }

    /**
     * Padding gives the encoded key enough characters for createCipher: a padded text of 50 bytes
     * encodes to 68 Base64 characters, more than the 34 that createCipher reads. A null text is
     * treated as empty, and texts of 50 or more characters are encoded without padding.
     */
    public static String createKey(String text) {
        final Base64.Encoder encoder = Base64.getEncoder();
        text = Tools.nvl(text, "");
        String x = "PLACEHOLDER_PADDING_000000000000000000000000000000";
        // pad the text to 50 characters with the tail of the padding string
        if (text.length() < 50) {
            text += x.substring(text.length());
        }
        // getBytes uses the platform charset; the Base64 output is ASCII, so createCipher's
        // substrings map one character to one byte.
        return encoder.encodeToString(text.getBytes());
    }

    /**
     * Unchecked, so the writers and stringFromResource need no extra throws clauses; the cause
     * holds the original exception.
     */
    public static class CreateCipherException extends RuntimeException {
        public CreateCipherException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Needs a key of at least 34 characters. For a createKey key, 16 characters become a 128-bit
     * AES key and the next 16 the IV, matching the 16-byte AES block. CFB8 makes AES a stream
     * cipher, so NoPadding works for any data length. Any failure, including a key that is too
     * short, becomes CreateCipherException.
     */
    public static Cipher createCipher(final int cipherMode, final String key) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            // characters 2..18 of the key form the AES key, characters 18..34 the IV
            cipher.init(cipherMode, new SecretKeySpec(key.substring(2, 18).getBytes(), "AES"),
                    new IvParameterSpec(key.substring(18, 34).getBytes()));
            return cipher;
        } catch (Exception e) {
            throw new CreateCipherException("Error while creating cipher.", e);
        }
    }

    /**
     * Performs a sanity check if the provided key actually decrypts a known resource file.
     * @param key Key to try
     * @return True, if the key might be correct
     */
    public static boolean isCheckFileValid(final String key) {
        // blue.ico is the check file written by toJson(Summary); a wrong key either breaks GZIP
        // decoding, which gives an empty string, or decodes to other text, and both cases return
        // false.
        final String s = ConfigurationFiler.stringFromResource("blue.ico", key);
        return "Hossa".equals(s);
    }

    // Ende des Lesens ---

    private static String getName(final SummaryConfiguration configurationOne, final SummaryConfiguration configurationTwo) {
        final SummaryConfiguration first;
        final SummaryConfiguration second;
        // Ties keep the given order; the lower entry's key comes first in the name, as
        // TreeSet.first() does on the write side.
        if (configurationOne.compareTo(configurationTwo) <= 0) {
            first = configurationOne;
            second = configurationTwo;
        } else {
            first = configurationTwo;
            second = configurationOne;
        }
        return getName(first.getKey(), second.getKey());
    }

    private static String getName(final SortedSet<ViewConfiguration> configurations) {
        return getName(configurations.first().getKey(), configurations.last().getKey());
    }

    private static String getName(final String firstKey, final String secondKey) {
        // Example: keys a and b give Data.a.b.jvw.
        return CONFIGFILE_PREFIX + firstKey + '.' + secondKey + ".jvw";
    }

    private static void toJson(Summary summary, File file, final String key) throws IOException {
        final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        writeJsonAndDebug(new GsonBuilder(), summary, file, cipher);
        // check file used by isCheckFileValid
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new CipherOutputStream(Files.newOutputStream(new File(file.getParent(), "blue.ico").toPath()), cipher)), StandardCharsets.UTF_8))) {
            bw.write("Hossa");
        }
    }

    private static void toJson(Configurations config, File file, final String key) throws IOException {
        final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        final GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(ViewConfiguration.class, new OrderedJsonSerializer<ViewConfiguration>(ViewConfiguration.class));
        // Each concrete node class gets its own NodeDeSerializer, so its serialized objects carry
        // a node-type tag naming that class; fromGsonString reads the tag back through the Node
        // deserializer.
        gb.registerTypeAdapter(Group.class, new NodeDeSerializer<>(Group.class));
        gb.registerTypeAdapter(Segment.class, new NodeDeSerializer<>(Segment.class));
        gb.registerTypeAdapter(Composite.class, new NodeDeSerializer<>(Composite.class));
        gb.registerTypeAdapter(Simple.class, new NodeDeSerializer<>(Simple.class));
        gb.registerTypeAdapter(Simple.Value.class, new NodeDeSerializer<>(Simple.Value.class));
        writeJsonAndDebug(gb, config, file, cipher);
    }

    /**
     * The layers run from outside in: text, UTF-8, GZIP, encryption, file, and stringFromResource
     * undoes them in reverse. Closing the writer finishes the GZIP and cipher streams, and
     * try-with-resources does this before the method returns.
     */
    private static void writeJsonAndDebug(GsonBuilder gb, Object object, File file, Cipher cipher) throws IOException {
        final Gson gson = gb.create();
        final String json = gson.toJson(object);
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new CipherOutputStream(Files.newOutputStream(file.toPath()), cipher)), StandardCharsets.UTF_8))) {
            bw.write(json);
        }
        if (writeDebugFile) {
            // The debug copy is pretty-printed and written uncompressed and unencrypted beside the
            // real file with a .debug suffix; setPrettyPrinting changes the passed builder, which
            // is not used afterwards.
            Gson gsonDebug = gb.setPrettyPrinting().create();
            final String jsonDebug = gsonDebug.toJson(object);
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(file.getCanonicalPath() + ".debug")), StandardCharsets.UTF_8))) {
                bw.write(jsonDebug);
            }
        }
    }

    /**
     * Loads res through the class loader, so files produced by write must be on the class path
     * under the same name. Lines are joined with \n, so a trailing line break is dropped. Any
     * exception, from a missing resource to a wrong key or broken GZIP data, yields an empty
     * string, which the readers above treat as failure.
     */
    public static String stringFromResource(final String res, final String key) {
        try {
            final StringBuilder sb = new StringBuilder();
            final ClassLoader cl = Configurations.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(res);
                 BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key))), StandardCharsets.UTF_8))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * On failure this returns a Configurations with both sides null, whose constructor leaves
     * every diff index null, so callers get an empty object instead of an exception.
     */
    private static Configurations fromResource(final String res, final String key) {
        final String conf = stringFromResource(res, key);
        if (conf.isEmpty()) {
            log.error("Error while loading Configurations from resource.");
            return new Configurations(null, null);
        }
        return fromGsonString(conf);
    }

    private static Configurations fromGsonString(final String conf) {
        final GsonBuilder gb = new GsonBuilder();
        // Only Node is registered for reading, so fields declared as Node are resolved through the
        // node-type tag written by toJson.
        gb.registerTypeAdapter(Node.class, new NodeDeSerializer<>(Node.class));
        gb.registerTypeAdapter(ViewEbdTableEntry.class, new ViewEbdTableEntryDeserializer());
        // entries of the EBD documents, told apart by field presence like ViewEbdTableEntry
        gb.registerTypeAdapter(EbdcTableEntry.class, (JsonDeserializer<EbdcTableEntry>) (json, type, context) -> context.deserialize(json,
                json.getAsJsonObject().has("nr") ? EbdcPruefschritt.class : json.getAsJsonObject().has("text") ? EbdcText.class : EbdcCode.class));
        // Message.registerDeserializers receives the builder before Gson is created, so any
        // adapters it adds work alongside the ones above.
        final Gson gson = Message.registerDeserializers(gb).create();
        // Configurations has no no-argument constructor, so Gson fills it without running its
        // constructor; the diff indexes come from the JSON, and validateJsonInstance must run
        // before the object is used.
        final Configurations cfgs = gson.fromJson(conf, Configurations.class);
        cfgs.validateJsonInstance();
        return cfgs;
    }

    /**
     * Adds a node-type tag when writing and reads it back, so a field declared as Node is restored
     * as the class whose serializer wrote it.
     */
    private final static class NodeDeSerializer<T extends Node<?>> extends OrderedJsonSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {
        /**
         * Maps simple class names, which are the tag values serialize writes, to their classes; it
         * is built once, when the class is initialized.
         */
        private static final Map<String, Class<? extends Node<?>>> CLASSES = createClassesMap();

        private static Map<String, Class<? extends Node<?>>> createClassesMap() {
            final Map<String, Class<? extends Node<?>>> classes = new HashMap<>();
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
            // Only JSON objects get the tag, and other element kinds pass through unchanged. The
            // tag is the simple name of the class this serializer was built for, for example
            // node-type Segment for the Segment serializer.
            final JsonElement element = super.serialize(src, typeOfSrc, context);
            if (element instanceof JsonObject) {
                ((JsonObject) element).add("node-type", new JsonPrimitive(getClazz().getSimpleName()));
            }
            return element;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A missing or unknown tag falls back to deserializing as Node itself.
            final JsonPrimitive className = json.getAsJsonObject().getAsJsonPrimitive("node-type");
            if (className != null) {
                final Class<? extends Node<?>> clazz = CLASSES.get(className.getAsString());
                if (clazz != null) {
                    return context.deserialize(json, clazz);
                }
            }
            return context.deserialize(json, Node.class);
        }
    }

    private static class ViewEbdTableEntryDeserializer implements JsonDeserializer<ViewEbdTableEntry> {
        @Override
        public ViewEbdTableEntry deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // nr is checked before text, so an object with both fields becomes a ViewEbdStep, and
            // an object with neither is rejected.
            if (json.getAsJsonObject().get("nr") != null) {
                return context.deserialize(json, ViewEbdStep.class);
            } else if (json.getAsJsonObject().get("text") != null)  {
                return context.deserialize(json, ViewEbdText.class);
            }
            throw new JsonParseException("ViewEbdTableEntry-Implementation nicht erkannt");
        }
    }
}
