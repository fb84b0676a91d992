package com.pritario.bpo.json.ahb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.base.JAhbIdentifiable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Darstellung einer AHB-Nachricht.
 */
public class JAhbMessage extends JAhbIdentifiable {

	private final String messageType;
	private final String documentVersion;
	private final Date release;
	/**
	 * Stays null until the first append, so the getter returns null for a message without
	 * segments.
	 */
	private List<IJAhbGroupOrSegment> segmentsOrSegmentGroups;

	/**
	 * All fields stay null; this is the constructor Gson uses when reading.
	 */
	public JAhbMessage() {
		this(null, null, null, null);
	}

	public JAhbMessage(String messageType, String id, String documentVersion, Date release) {
		super(id);
		this.messageType = messageType;
		this.documentVersion = documentVersion;
		this.release = release;
	}

	/**
	 * Creates the list on first use and keeps insertion order.
	 */
	public void appendSegmentOrSegmentGroups(IJAhbGroupOrSegment segmentOrSegmentGroup) {
		if (this.segmentsOrSegmentGroups == null) {
			this.segmentsOrSegmentGroups = new LinkedList<>();
		}
		this.segmentsOrSegmentGroups.add(segmentOrSegmentGroup);
	}

	public List<IJAhbGroupOrSegment> getSegmentsOrSegmentGroups() {
		return segmentsOrSegmentGroups;
	}

	/**
	 * Entspricht
	 *
	 * <pre>
	 * <code> 
	 * final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	 * result = gson.toJson(this);
	 * </code>
	 * </pre>
	 *
	 * Bei Lesen müßte wie folgt vorgegangen werden:
	 *
	 * <pre>
	 * <code>
	 * JAhbMessage instance = JAhbMessage.fromJson(json);
	 * </code>
	 * </pre>
	 *
	 * @return JSON-Repräsentation des Objekts
	 */
	public final String toJson() {
		// Writing needs no adapter; only reading has to resolve the interface type of the segment
		// list.
		final GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.setPrettyPrinting().create();
		return gson.toJson(this);
	}

	/**
	 * Entspricht
	 *
	 * <pre>
	 * <code> 
	 * Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
	 * final BufferedWriter bw = new BufferedWriter(out);
	 * final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	 * gson.toJson(this, bw);
	 * bw.close();
	 * out.close();
	 * </code>
	 * </pre>
	 *
	 * Bei Lesen müßte wie folgt vorgegangen werden:
	 *
	 * <pre>
	 * <code>
	 * JAhbMessage instance = JAhbMessage.fromJson(file);
	 * </code>
	 * </pre>
	 *
	 * @throws IOException
	 *             falls ein Fehler auf schreiben entsteht
	 */
	public final void toJson(File file) throws IOException {
		final GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.setPrettyPrinting().create();
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			final BufferedWriter bw = new BufferedWriter(out);
			gson.toJson(this, bw);
			bw.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Deserialisiert eine Nachricht aus einem JSON-String; Segmente und Segmentgruppen werden dabei über
	 * {@link #registerDeserializers(GsonBuilder)} unterschieden.
	 *
	 * @return Deserialisiertes Objekt
	 */
	public static JAhbMessage fromJson(String json) {
		// Without the registered adapter Gson cannot build IJAhbGroupOrSegment, because it is an
		// interface, and reading the segment list fails.
		Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
		return gson.fromJson(json, JAhbMessage.class);
	}

	/**
	 * Deserialisiert eine Nachricht aus einer UTF-8-kodierten JSON-Datei.
	 *
	 * Zum Speichern {@link #toJson(File)} verwenden.
	 *
	 * @return Deserialisiertes Objekt
	 * @throws IOException
	 *             Falls Lesen eines GSON-Files nicht möglich ist
	 */
	public static JAhbMessage fromJson(File file) throws IOException {
		Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
		// Reads as UTF-8 to match what toJson(File) writes.
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			final BufferedReader br = new BufferedReader(in);
			return gson.fromJson(br, JAhbMessage.class);
		} finally {
			in.close();
		}
	}

	/**
	 * Package-private so that JAhbMessages reuses the same adapter for the messages it contains.
	 */
	static GsonBuilder registerDeserializers(GsonBuilder gb) {
		gb.registerTypeAdapter(IJAhbGroupOrSegment.class, new JAhbSegmentGroupDeserializer());
		return gb;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getDocumentVersion() {
		return documentVersion;
	}

	public Date getRelease() {
		return release;
	}

	// Elemente mit "segments" sind Segmentgruppen, alle anderen einzelne Segmente
	private static final class JAhbSegmentGroupDeserializer implements JsonDeserializer<IJAhbGroupOrSegment> {

		JAhbSegmentGroupDeserializer() {
		}

		@Override
		public IJAhbGroupOrSegment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// A non-object element fails here. A "segments": null value is not a JsonArray, so the
			// cast inside getAsJsonArray fails.
			JsonObject jsonObject = json.getAsJsonObject();
			JsonArray segments = jsonObject.getAsJsonArray("segments");
			if (segments != null) {
				// Passing the concrete class means this adapter is not entered again for the same
				// element.
				return context.<JAhbSegmentGroup> deserialize(json, JAhbSegmentGroup.class);
			}
			return context.<JAhbSegment> deserialize(json, JAhbSegment.class);
		}

	}

}
