/*
 * Collects a message's metadata, its tables and its decision entries, and moves the whole object
 * to and from pretty-printed JSON with Gson. The table and entry lists start null and are created
 * by the first append call. Reading registers a custom deserializer, so fields typed as the
 * JEbdcTableCode interface become a JEbdcTable or a JEbdcCode depending on whether the JSON object
 * has a "status" member. Files are read and written as UTF-8.
 */
package com.pritario.bpo.json.ebdc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JEbdcMessage {
    private final String messageType;
    private final String bdewVersion;
    private final Date release;
    /**
     * Null until appendTables runs; Gson leaves null fields out of its output, so the "tables" key
     * is absent for a message with no tables.
     */
    private List<JEbdcTable> tables;
    private List<JEbdc> ebdcs;

    public JEbdcMessage(String messageType, String bdewVersion, Date release) {
        this.messageType = messageType;
        this.bdewVersion = bdewVersion;
        this.release = release;
    }

    public void appendTables(final JEbdcTable table) {
        if (this.tables == null) {
            this.tables = new ArrayList<>();
        }
        this.tables.add(table);
    }

    public void appendJEbdc(final JEbdc ebdc) {
        if (this.ebdcs == null) {
            this.ebdcs = new ArrayList<>();
        }
        this.ebdcs.add(ebdc);
    }

    /**
     * Requires at least one appendTables call first, since tables starts null. Keeps the first
     * table of each code, in order, and drops a later table when a kept table's code contains its
     * code. With "AB" kept, a later "AB" and a later "A" are both dropped.
     */
    public void deleteDuplicateTable() {
        List<JEbdcTable> backup = new ArrayList<>();
        for (int i = 0; i < this.tables.size(); i++) {
            int finalI = i;
            if (backup.stream().noneMatch(it -> it.getCode().contains(this.tables.get(finalI).getCode()))) {
                backup.add(this.tables.get(i));
            }
        }
        this.tables = backup;
    }

    public List<JEbdcTable> getJEbdcTables() {
        return this.tables;
    }

    public List<JEbdc> getJEbdc() {
        return this.ebdcs;
    }

    public final String toJson() {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        // Serialises fields by reflection; the Date field uses Gson's default date format.
        return gson.toJson(this);
    }

    public final void toJson(final File file) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        // Closing the BufferedWriter flushes it and closes the underlying stream, so the outer
        // close afterwards has nothing left to write.
        try (final Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            try (BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(this, bw);
            }
        }
    }

    public static JEbdcMessage fromJson(final String json) {
        Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
        return gson.fromJson(json, JEbdcMessage.class);
    }

    public static JEbdcMessage fromJson(final File file) throws IOException {
        Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            try (BufferedReader br = new BufferedReader(in)) {
                return gson.fromJson(br, JEbdcMessage.class);
            }
        }
    }

    /**
     * Must be applied to any Gson used for reading, because Gson cannot create the JEbdcTableCode
     * interface by itself.
     */
    static GsonBuilder registerDeserializers(final GsonBuilder gb) {
        gb.registerTypeAdapter(JEbdcTableCode.class, new JEbdcDeserializer());
        return gb;
    }

    private static final class JEbdcDeserializer implements JsonDeserializer<JEbdcTableCode> {

        @Override
        public JEbdcTableCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
                JsonParseException {
            // Expects a JSON object. Both types carry a string "code"; an object without "status"
            // means JEbdcTable, one with "status" means JEbdcCode.
            if (!json.getAsJsonObject().has("status")) {
                return context.deserialize(json, JEbdcTable.class);
            }
            return context.deserialize(json, JEbdcCode.class);
        }
    }

    public String getBdewVersion() {
        return bdewVersion;
    }

    public String getMessageType() {
        return messageType;
    }

    public Date getRelease() {
        return release;
    }
}
