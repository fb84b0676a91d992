/*
 * Builds, for every message type, a pairwise comparison of its configurations, then saves them as
 * gzip-compressed, AES-encrypted JSON and loads them back from classpath resources. The private
 * constructor forms each ordered pair of same-type configurations, creating one DiffTreeIndex per
 * message pair and one AhbDiffIndex per configuration pair, and later lookups find these by key.
 * write stores one file holding every configuration plus one file per pair, toJson handles
 * serialization and encryption, and fromResource reverses it: decrypt, unzip, parse with Gson,
 * then validateJsonInstance. NodeDeSerializer tags node objects with a "node-type" field so the
 * concrete node class can be restored when reading.
 */
package com.pritario.bpo.json.jediview.model;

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
import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndexProvider;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndexProvider;

import de.miroria.tools.Objects;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class Configurations implements DiffTreeIndexProvider, AhbDiffIndexProvider, CheckIdentifierDescriptionProvider
{
	private static final Logger log = LoggerFactory.getLogger(Configurations.class);

	/**
	 * Copied into a new list by the constructor, so later changes to the caller's list do not
	 * affect this instance.
	 */
	private final List<Configuration> configurations;
	private final List<DiffTreeIndex> diffTreeIndexes;
	private final List<AhbDiffIndex> ahbDiffIndexes;

	private Configurations(final List<Configuration> configurations)
	{
		this.configurations = new ArrayList<>(configurations);
		this.diffTreeIndexes = new ArrayList<>();
		this.ahbDiffIndexes = new ArrayList<>();

		// Parallel lists: entry i of configs and entry i of messages describe the same pair.
		final List<SortedSet<Configuration>> configs = new ArrayList<>();
		final List<SortedSet<Message>> messages = new ArrayList<>();
		for (final Message.Type type : this.getTypes())
		{
			final SortedSet<Configuration> confs = this.getConfigurations(type);
			for (final Configuration confLeft : confs)
			{
				for (final Configuration confRight : confs)
				{
					// Keeping only left < right visits each unordered pair once and skips
					// self-pairs, so three configurations of one type give three pairs. If both
					// messages compare equal, the message set holds one element and first() equals
					// last().
					if (confLeft.compareTo(confRight) < 0)
					{
						configs.add(new TreeSet<>(Objects.asSet(confLeft, confRight)));
						messages.add(new TreeSet<>(Objects.asSet(confLeft.getMessage(), confRight.getMessage())));
					}
				}
			}
		}

		// Diff tree indexes are filled before the AHB indexes, so the lookup passed to each
		// AhbDiffIndex can already find them if it is called during construction.
		this.diffTreeIndexes.addAll(messages.parallelStream().map(m -> new DiffTreeIndex(m.first(), m.last())).collect(Collectors.toList()));
		this.ahbDiffIndexes.addAll(configs.parallelStream().map(c -> new AhbDiffIndex(c.first(), c.last(), this::getDiffTreeIndex, this)).collect(Collectors.toList()));
	}

	/**
	 * Builds "Data." plus the first key plus "." plus the last key, so keys A and B give
	 * "Data.A.B". A single-element set gives "Data.A.A". An empty set throws, because first() has
	 * nothing to return.
	 */
	public static String getName(final SortedSet<Configuration> configurations)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Data");
		sb.append(".");
		sb.append(configurations.first().getKey());
		sb.append(".");
		sb.append(configurations.last().getKey());

		return sb.toString();
	}

	public String getName()
	{
		// The TreeSet orders by Configuration.compareTo, so the name does not depend on list
		// order, and entries that compare equal collapse to one.
		final SortedSet<Configuration> set = new TreeSet<>();
		set.addAll(this.getConfigurations());
		return getName(set);
	}

	public static void write(final File dir, final List<Configuration> configurations, final String encryptionKey) throws IOException, BadPaddingException, IllegalBlockSizeException
	{
		// The copies keep only the message metadata and the AHB message headers rebuilt through
		// their constructors. Data.jvw therefore holds every configuration of every type in this
		// reduced form.
		final Configurations dummyConfigs = new Configurations(configurations.parallelStream().map(c -> {
			final Message m = c.getMessage();
			final Configuration cfg = new Configuration(new Message(m.getType(), m.getEdifactVersion(), m.getBdewVersion(), m.getRelease(), m.getEdiFormatversion(), m.getSstFormatversion()));
			for (final AhbMessage am : c.getAhbMessages())
			{
				cfg.add(new AhbMessage(am.getType(), am.getCheckIdentifier(), am.getBdewAhbVersion(), am.getRelease()));
			}
			return cfg;
		}).collect(Collectors.toList()));
		dummyConfigs.toJson(new File(dir, "Data.jvw"), encryptionKey);

		final List<SortedSet<Configuration>> configs = new ArrayList<>();
		for (final Message.Type type : getTypes(configurations))
		{
			final SortedSet<Configuration> confs = getConfigurations(configurations, type);
			for (final Configuration confLeft : confs)
			{
				for (final Configuration confRight : confs)
				{
					// The size check lets a type with a single configuration still form the pair
					// (c, c). That pair gets its own file, named Data.K.K for key K.
					if (confLeft.compareTo(confRight) < 0 || confs.size() < 2)
					{
						configs.add(new TreeSet<>(Objects.asSet(confLeft, confRight)));
					}
				}
			}
		}

		// Each pair becomes its own Configurations and is written as getName() + ".jvw". A failure
		// is logged and the other pairs are still written.
		configs.parallelStream().map(s -> new Configurations(Objects.asList(s.first(), s.last()))).forEach(c -> {
			try
			{
				c.toJson(new File(dir, c.getName() + ".jvw"), encryptionKey);
			}
			catch (final Exception e)
			{
				log.error("Error while writing JSON files.", e);
			}
		});
	}

	public List<Configuration> getConfigurations()
	{
		// Guards the case where the field was never set, for example when it is missing from
		// parsed JSON, and returns an empty list instead.
		if (this.configurations == null)
		{
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(this.configurations);
	}

	public Set<Message.Type> getTypes()
	{
		return getTypes(this.getConfigurations());
	}

	public static Set<Message.Type> getTypes(final List<Configuration> configurations)
	{
		final Set<Message.Type> set = configurations.stream().map(c -> c.getMessage().getType()).collect(Collectors.toSet());
		// Types are sorted by enum constant name, not by declaration order.
		final TreeSet<Message.Type> types = new TreeSet<>((a, b) -> a.name().compareTo(b.name()));
		types.addAll(set);
		return types;
	}

	public SortedSet<Configuration> getConfigurations(final Message.Type type)
	{
		return getConfigurations(this.getConfigurations(), type);
	}

	public static SortedSet<Configuration> getConfigurations(final List<Configuration> configurations, final Message.Type type)
	{
		// A null type yields an empty set rather than failing in the filter.
		if (type == null)
		{
			return Collections.emptySortedSet();
		}

		// Collecting into a TreeSet orders the matches by compareTo and drops any that compare
		// equal.
		return new TreeSet<>(configurations.parallelStream().filter(c -> type.equals(c.getMessage().getType())).collect(Collectors.toSet()));
	}

	@Override
	public DiffTreeIndex getDiffTreeIndex(final Message left, final Message right)
	{
		final String key = DiffTreeIndex.createKey(left, right);
		final DiffTreeIndex index = this.diffTreeIndexes.parallelStream().filter(i -> key.equals(i.getKey())).findFirst().orElse(null);
		// On a cache miss a fresh index is built and returned but not stored, so repeated misses
		// rebuild it each time.
		return index == null ? new DiffTreeIndex(left, right) : index;
	}

	@Override
	public AhbDiffIndex getAhbDiffIndex(final Configuration left, final Configuration right)
	{
		final String key = AhbDiffIndex.createKey(left, right);
		final AhbDiffIndex index = this.ahbDiffIndexes.parallelStream().filter(i -> key.equals(i.getKey())).findFirst().orElse(null);
		// A miss is handled as in getDiffTreeIndex: a new, uncached index that uses this
		// instance's diff tree lookup.
		return index == null ? new AhbDiffIndex(left, right, this::getDiffTreeIndex, this) : index;
	}

	@Override
	public String getDescription(final String checkIdentifier, final String bdewVersion)
	{
		final CheckIdentifier cId = Utils.getCheckIdentifier(Objects.grep(this.getConfigurations(), AbstractConfiguration.class), checkIdentifier, bdewVersion);
		// Returns null when no configuration knows the check identifier for that BDEW version.
		return cId == null ? null : cId.getDescription();
	}

	private void cleanup()
	{
		for (final Configuration cfg : this.getConfigurations())
		{
			cfg.cleanup();
		}
	}

	/**
	 * Run after Gson parsing. Configurations are checked first, then every index is checked
	 * against the set of messages and AHB messages actually present.
	 */
	private void validateJsonInstance()
	{
		this.getConfigurations().parallelStream().forEach(Configuration::validateJsonInstance);

		final Set<Message> messages = this.getConfigurations().parallelStream().map(AbstractConfiguration::getMessage).collect(Collectors.toSet());
		this.diffTreeIndexes.parallelStream().forEach(i -> i.validateJsonInstance(messages));

		final Set<AhbMessage> ahbMessages = this.getConfigurations().parallelStream().flatMap(c -> c.getAhbMessages().stream()).collect(Collectors.toSet());
		this.ahbDiffIndexes.parallelStream().forEach(i -> i.validateJsonInstance(messages, ahbMessages, this));
	}

	public static String createKey(final String text)
	{
		final Base64.Encoder encoder = Base64.getEncoder();
		// Null text is treated as empty. Text shorter than the constant is padded with the
		// constant's tail from position text.length(), so "ab" gets the constant from index 2
		// appended and the result is never shorter than the constant. Longer text is kept as is.
		// The bytes use the platform default charset before Base64 encoding.
		final String s = Utils.nvl(text, "");
		final String key = "vREgCFVgQCgJtJGZUEvpsCMqQFzShzRDrwLTaFaQggzAQezJKU";
		return encoder.encodeToString(((s.length() < key.length()) ? s.concat(key.substring(s.length())) : s).getBytes());
	}

	public static Cipher createCipher(final int mode, final String key)
	{
		try
		{
			// AES in CFB8 mode needs no padding, so the ciphertext is exactly as long as the
			// compressed plaintext.
			final Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
			int x = 18;
			// Characters 2 to 17 form the 16-byte key and characters 18 to 33 the 16-byte IV,
			// provided each character is one byte in the default charset. A key shorter than 34
			// characters throws here, which is logged and returns null.
			cipher.init(mode, new SecretKeySpec(key.substring(2, x).getBytes(), "AES"), new IvParameterSpec(key.substring(x, x + 16).getBytes()));
			return cipher;
		}
		catch (final Exception e)
		{
			log.error("Error while creating cipher.", e);
			return null;
		}
	}

	public void toJson(final File file, final String encryptionKey) throws IOException, BadPaddingException, IllegalBlockSizeException
	{
		// Cleanup runs before serialization so the output reflects the cleaned configurations.
		this.cleanup();
		final GsonBuilder gb = new GsonBuilder();
		gb.registerTypeAdapter(Configuration.class, new OrderedJsonSerializer<>(Configuration.class));
		// Registered per concrete node class so every serialized node carries its "node-type" tag
		// for later deserialization.
		gb.registerTypeAdapter(Group.class, new NodeDeSerializer<>(Group.class));
		gb.registerTypeAdapter(Segment.class, new NodeDeSerializer<>(Segment.class));
		gb.registerTypeAdapter(Composite.class, new NodeDeSerializer<>(Composite.class));
		gb.registerTypeAdapter(Simple.class, new NodeDeSerializer<>(Simple.class));
		gb.registerTypeAdapter(Simple.Value.class, new NodeDeSerializer<>(Simple.Value.class));

		final Gson gson = gb
			.setPrettyPrinting()
			.create();
		final String json = gson.toJson(this);

		final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, encryptionKey);
		// The stream chain compresses first and then encrypts. stringFromResource must undo it in
		// reverse order: decrypt, then unzip.
		try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new CipherOutputStream(new FileOutputStream(file), cipher)), "UTF-8")))
		{
			bw.write(json);
		}
		// The same JSON is also written unencrypted and uncompressed beside the target, at its
		// canonical path plus ".debug".
		try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(file.getCanonicalPath() + ".debug")), "UTF-8")))
		{
			bw.write(json);
		}
		try (final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new CipherOutputStream(new FileOutputStream(new File(file.getParent(), "blue.ico")), cipher)), "UTF-8")))
		{
			bw.write("Hossa");
		}
	}

	public static String stringFromResource(final String res, final String key)
	{
		try
		{
			final StringBuilder sb = new StringBuilder();
			final ClassLoader cl = Configurations.class.getClassLoader();
			// Decrypts with the same key layout as createCipher, then gunzips and reads the result
			// as UTF-8 text.
			try (final BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new CipherInputStream(cl.getResourceAsStream(res), createCipher(Cipher.DECRYPT_MODE, key))), "UTF-8")))
			{
				for (String line = r.readLine(); line != null; line = r.readLine())
				{
					// Lines are joined with "\n" and no trailing newline is added, so the original
					// line endings are not reproduced exactly.
					if (sb.length() > 0)
					{
						sb.append("\n");
					}
					sb.append(line);
				}
			}
			return sb.toString();
		}
		catch (final Exception e)
		{
			// Any failure, such as a missing resource or a cipher that could not be created,
			// yields an empty string. fromResource treats that as a load error.
			return "";
		}
	}

	public static Configurations fromResource(final String res, final String key)
	{
		final String conf = stringFromResource(res, key);
		if (Utils.nvl(conf, "").isEmpty())
		{
			log.error("Error while loading Configurations from resource.");
			// Returns an empty instance rather than null, so callers can still call its getters.
			return new Configurations(Collections.emptyList());
		}
		return fromGsonString(conf);
	}

	private static Configurations fromGsonString(final String conf)
	{
		final GsonBuilder gb = new GsonBuilder();
		// Fields declared as the abstract Node type are routed through the tag-aware deserializer.
		// Message.registerDeserializers adds its own adapters to the same builder.
		gb.registerTypeAdapter(Node.class, new NodeDeSerializer<>(Node.class));

		final Gson gson = Message.registerDeserializers(gb).create();
		final Configurations cfgs = gson.fromJson(conf, Configurations.class);
		cfgs.validateJsonInstance();
		return cfgs;
	}

	public static class Configuration extends AbstractConfiguration<Configuration, AhbMessage>
	{
		/**
		 * Shared empty instance used only as the receiver for the inherited fromGsonString.
		 */
		private static final Configuration INSTANCE = new Configuration(new Message());

		public Configuration(final Message message)
		{
			super(message);
		}

		@Override
		protected void cleanup()
		{
			super.cleanup();
		}

		@Override
		protected void validateJsonInstance()
		{
			super.validateJsonInstance();

			// Each AHB message is validated against this configuration's own message.
			this.getAhbMessages().parallelStream().forEach(m -> m.validateJsonInstance(this.getMessage()));
		}

		public static Configuration fromGsonString(final String conf)
		{
			return INSTANCE.fromGsonString(Configuration.class, conf);
		}
	}

	private static final class NodeDeSerializer<T extends Node> extends OrderedJsonSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T>
	{
		/**
		 * Maps the simple class name written as "node-type" back to the class. Only these five
		 * node classes can be restored by tag.
		 */
		private static final Map<String, Class> CLASSES = createClassesMap();

		private static Map<String, Class> createClassesMap()
		{
			final Map<String, Class> classes = new HashMap<>();
			classes.put(Group.class.getSimpleName(), Group.class);
			classes.put(Segment.class.getSimpleName(), Segment.class);
			classes.put(Composite.class.getSimpleName(), Composite.class);
			classes.put(Simple.class.getSimpleName(), Simple.class);
			classes.put(Simple.Value.class.getSimpleName(), Simple.Value.class);
			return classes;
		}

		public NodeDeSerializer(final Class<T> clazz)
		{
			super(clazz);
		}

		@Override
		public JsonElement serialize(final T src, final Type typeOfSrc, final JsonSerializationContext context)
		{
			final JsonElement element = super.serialize(src, typeOfSrc, context);
			if (element instanceof JsonObject)
			{
				((JsonObject) element).add("node-type", new JsonPrimitive(this.getClazz().getSimpleName()));
			}
			return element;
		}

		@Override
		public T deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
		{
			// Expects a JSON object; getAsJsonObject throws for any other element.
			final JsonPrimitive clazz = json.getAsJsonObject().getAsJsonPrimitive("node-type");
			if (clazz != null)
			{
				if (CLASSES.containsKey(clazz.getAsString()))
				{
					return (T) context.deserialize(json, CLASSES.get(clazz.getAsString()));
				}
			}
			// A missing or unknown tag falls back to deserializing as the base Node type.
			return (T) context.deserialize(json, Node.class);

		}
	}
}
