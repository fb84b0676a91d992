/*
 * Holds a list of JSON-mapped AHB messages and moves it to and from JSON files with Gson. The
 * constructor copies the given list. toJson sorts that list in place by message type, document
 * version and id, then writes it pretty-printed as UTF-8. Both fromJson variants register
 * JAhbMessage's deserializers, which writing does not use.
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

/**
 * This class holds a list of {@link JAhbMessage JSON-ified EDIFACT AHB messages}.
 */
public class JAhbMessages {

	private final List<JAhbMessage> messages = new ArrayList<>();

	public JAhbMessages(List<JAhbMessage> messages) {
		// Copies the caller's list, so later changes to it do not reach this object.
		this.messages.addAll(messages);
	}

	public List<JAhbMessage> getMessages() {
		// Read-only view of the live list, so it shows the reordering done by toJson.
		return Collections.unmodifiableList(this.messages);
	}

	private static <T> T nvl(T value, T alternative) {
		return (value == null) ? alternative : value;
	}

	private void cleanup() {
		Collections.sort(this.messages, new Comparator<JAhbMessage>() {
			@Override
			public int compare(JAhbMessage m1, JAhbMessage m2) {
				// Nulls compare as empty strings, so a null type sorts before type "A". Equal
				// types fall through to version, then id.
				int c = nvl(m1.getMessageType(), "").compareTo(nvl(m2.getMessageType(), ""));
				if (c != 0)
					return c;
				c = nvl(m1.getDocumentVersion(), "").compareTo(nvl(m2.getDocumentVersion(), ""));
				if (c != 0)
					return c;
				return nvl(m1.getId(), "").compareTo(nvl(m2.getId(), ""));
			}
		});
	}

	public void toJson(File file) throws IOException {
		// Sorts the held list itself, so the file order does not depend on insertion order.
		cleanup();
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.setPrettyPrinting().create();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			try (BufferedWriter bw = new BufferedWriter(out)) {
				gson.toJson(this, bw);
			}
		}
	}

	public static JAhbMessages fromJson(String json) {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = JAhbMessage.registerDeserializers(gb).setPrettyPrinting().create();
		return gson.fromJson(json, JAhbMessages.class);
	}

	public static JAhbMessages fromJson(File file) throws FileNotFoundException, UnsupportedEncodingException {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = JAhbMessage.registerDeserializers(gb).setPrettyPrinting().create();
		FileInputStream fis = new FileInputStream(file);
		try {
			Reader in = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(in);
			// The finally block closes the stream and ignores any error from closing.
			return gson.fromJson(br, JAhbMessages.class);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				// nothing more to do after reading
			}
		}
	}

}
