/*
 * Container for a set of AHB messages and package lists that reads and writes them as
 * pretty-printed UTF-8 JSON through Gson. Before writing, cleanup sorts the messages so the same
 * content always gives the same file. Reading registers the segment-or-group deserializer from
 * JAhbMessage, so nested entries come back as the matching concrete type.
 */
package com.pritario.bpo.json.ahb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JAhbMessages {

	/**
	 * Both lists are copies of the constructor arguments, so later changes to the caller's lists
	 * do not reach this object.
	 */
	private final List<JAhbPackages> packages = new ArrayList<>();
	private final List<JAhbMessage> messages = new ArrayList<>();

	public JAhbMessages(List<JAhbMessage> messages, List<JAhbPackages> packages) {
		this.messages.addAll(messages);
		this.packages.addAll(packages);
	}

	/**
	 * Read-only view; callers cannot reorder or extend the messages.
	 */
	public List<JAhbMessage> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	/**
	 * Returns an empty list when the field is null. That can happen when Gson creates the object
	 * without running the constructor and the JSON has no packages entry.
	 */
	public List<JAhbPackages> getPackages() {
		if (packages != null) {
			return Collections.unmodifiableList(packages);
		}
		return Collections.emptyList();
	}

	/**
	 * Gives the alternative when value is null; the comparator uses it to treat missing keys as
	 * "".
	 */
	private static <T> T nvl(T value, T alternative) {
		return value != null ? value : alternative;
	}

	// bringt die Daten in eine deterministische Reihenfolge
	private void cleanup() {

		// Sorts in place by message type, then document version, then id. Packages keep their
		// order.
		Collections.sort(messages, new Comparator<JAhbMessage>() {

			@Override
			public int compare(JAhbMessage m1, JAhbMessage m2) {
				// Nulls become "", so a message with no type sorts before any message with a
				// non-empty type such as "APERAK".
				int c = nvl(m1.getMessageType(), "").compareTo(nvl(m2.getMessageType(), ""));
				if (c != 0) {
					return c;
				}
				c = nvl(m1.getDocumentVersion(), "").compareTo(nvl(m2.getDocumentVersion(), ""));
				if (c != 0) {
					return c;
				}
				return nvl(m1.getId(), "").compareTo(nvl(m2.getId(), ""));
			}
		});
	}

	/**
	 * Reorders messages as a side effect before writing, so the object's message order changes
	 * after a save.
	 */
	public void toJson(File file) throws IOException {
		cleanup();

		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.setPrettyPrinting().create();

		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			final BufferedWriter bw = new BufferedWriter(out);
			// Closing the buffered writer flushes it into out; the outer finally still closes out
			// if the write or flush fails.
			try {
				gson.toJson(this, bw);
			} finally {
				bw.close();
			}
		} finally {
			out.close();
		}
	}

	public static JAhbMessages fromJson(String json) {
		// Without this registration Gson could not choose a concrete class for the interface-typed
		// segment entries inside each message.
		final GsonBuilder gb = JAhbMessage.registerDeserializers(new GsonBuilder());
		Gson gson = gb.setPrettyPrinting().create();
		return gson.fromJson(json, JAhbMessages.class);
	}

	/**
	 * Reads UTF-8 JSON. Only opening the file or setting up the decoder can throw; a close failure
	 * is ignored.
	 */
	public static JAhbMessages fromJson(File file) throws FileNotFoundException, UnsupportedEncodingException {
		final GsonBuilder gb = JAhbMessage.registerDeserializers(new GsonBuilder());
		Gson gson = gb.setPrettyPrinting().create();
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			final BufferedReader br = new BufferedReader(in);
			return gson.fromJson(br, JAhbMessages.class);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// the data has already been read or has failed; nothing more to do
			}
		}
	}

}
