/*
 * Loads and saves the JSON configuration as one EDIFACT file named edifact.json plus one BDEW file
 * per message definition. Both loaders, from a directory or from classpath resources, delegate to
 * the generic read and differ only in how a name becomes a Reader through CheckedIOFunction. The
 * generic read parses the EDIFACT file first, then each BDEW file, and assembles a
 * JsonConfiguration through its setters. The write methods store the EDIFACT JSON text as given
 * and serialise each definition with pretty-printing Gson.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JsonConfigurationPersistenceService {
	public static final String EDIFACT_FILENAME = "edifact.json";
	/**
	 * %1$S upper-cases the message type. For example, type "mscons" with version "2.4a" gives
	 * "MSCONS_2.4a.json".
	 */
	private static final String BDEW_FILENAME_PATTERN = "%1$S_%2$s.json";
	/**
	 * Matches six capital letters, an underscore, and then either a dotted number with an optional
	 * lowercase letter or a fixed letter prefix with digits, so "MSCONS_2.4a.json" matches but
	 * "mscons_2.4a.json" and edifact.json do not.
	 */
	private static final String BDEW_FILENAME_REGEX = "[A-Z]{6}_(\\d+\\.\\d+[a-z]?|DVGW\\d+)\\.json";
	private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

	public JsonConfiguration read(File directory) throws IOException, ConfigurationParseException {
		// listFiles returns null when the path is not a directory or cannot be read, which is
		// turned into an IOException here.
		File[] files = directory.listFiles((dir, name) -> name.matches(BDEW_FILENAME_REGEX));
		if (files == null) {
			throw new IOException(directory.getPath() + " ist kein Verzeichnis oder beim Zugriff " +
					"darauf ist ein Fehler aufgetreten");
		}

		List<Path> paths = Stream.of(files)
								 .map(File::toPath)
								 .collect(Collectors.toList());

		// The EDIFACT file is expected in the same directory, and the BDEW files are read in the
		// order listFiles returned them.
		return read(new File(directory, EDIFACT_FILENAME).toPath(), paths, path ->
				Files.newBufferedReader(path, CHARSET_UTF8));
	}

	public JsonConfiguration readAsResources(Collection<String> bdewFilenames, Class classForLoad) throws IOException,
			ConfigurationParseException {
		// Names are resolved from the classpath root because of the leading slash.
		return read(EDIFACT_FILENAME, bdewFilenames, filename ->
				new InputStreamReader(classForLoad.getResourceAsStream("/" + filename), CHARSET_UTF8));
	}

	public <T> JsonConfiguration read(T edifactFilename, Iterable<T> bdewFilenames,
									  CheckedIOFunction<T, Reader> readerSupplier) throws IOException,
			ConfigurationParseException {
		ConfigurationContainer configurationContainer;
		// try-with-resources closes each reader even when parsing fails.
		try (Reader reader = readerSupplier.apply(edifactFilename)) {
			configurationContainer = new JsonEdifactConfigurator().readEdifactConfiguration(reader);
		}

		// LinkedHashMap keeps file order, and a later file with the same type and versions
		// replaces an earlier one.
		Map<MessageDefinitionKey, MessageDefinition> messageDefinitions = new LinkedHashMap<>();
		for (T filename : bdewFilenames) {
			try (Reader reader = readerSupplier.apply(filename)) {
				MessageDefinition messageDefinition = new JsonBdewConfigurator().readMessageDefinition(reader);

				messageDefinitions.put(new MessageDefinitionKey(messageDefinition.getMessageType(),
						messageDefinition.getEdifactVersion(), messageDefinition.getBdewVersion()), messageDefinition);
			}
		}

		// After the first setter the supported types are still empty because the map is unset; the
		// second setter computes the real set.
		JsonConfiguration jsonConfiguration = new JsonConfiguration();

		jsonConfiguration.setConfigurationContainer(configurationContainer);
		jsonConfiguration.setMessageDefinitions(messageDefinitions);

		return jsonConfiguration;
	}

	public void write(String edifactJson, File directory) throws IOException {
		// Creates the file or truncates an existing one, so the previous content is replaced.
		Files.write(new File(directory, EDIFACT_FILENAME).toPath(), edifactJson.getBytes("UTF-8"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
	}

	public void write(Collection<MessageDefinition> messageDefinitions, File directory) throws IOException {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		for (MessageDefinition messageDefinition : messageDefinitions) {
			// The file name comes from type and BDEW version only, so two definitions sharing both
			// overwrite each other in this loop.
			try (BufferedWriter writer = Files.newBufferedWriter(new File(directory,
					String.format(BDEW_FILENAME_PATTERN, messageDefinition.getMessageType(),
							messageDefinition.getBdewVersion())).toPath(), CHARSET_UTF8)) {
				gson.toJson(messageDefinition, writer);
			}
		}
	}

	/**
	 * Like java.util.function.Function, but apply may throw IOException, which read passes on to
	 * its caller.
	 */
	public interface CheckedIOFunction<A, R> {
		R apply(A input) throws IOException;
	}
}
