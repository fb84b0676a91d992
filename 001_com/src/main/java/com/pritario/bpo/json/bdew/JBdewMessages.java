/*
 * Holds a list of JBdewMessage objects and converts it to and from JSON with Gson. toJson(File)
 * writes a GZIP-compressed UTF-8 file named after the first message's type and MIG version, and
 * toJson() returns a plain string. The JSON is an object with a single messages array. Both read
 * paths parse first and then pass each message's root to JBdewMessage.restoreParent before
 * returning.
 */
package com.pritario.bpo.json.bdew;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class JBdewMessages {

    public static final String FILE_EXTENSION = "muka.gzip";
    public static final String ZIP_FILE_EXTENSION = "muka.zip";

    private final List<JBdewMessage> messages = new ArrayList<JBdewMessage>();


    /**
     * Copies the elements into an internal list, so later changes to the caller's list are not
     * seen here; a null list throws NullPointerException.
     */
    public JBdewMessages(List<JBdewMessage> messages) {
        this.messages.addAll(messages);
    }

    public List<JBdewMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /**
     * Only the first message is consulted; an empty list gives UNKNOWN, which then appears in the
     * file name built by toJson(File).
     */
    public String getType() {
        return messages.isEmpty() ? "UNKNOWN" : messages.get(0).getType();
    }

    public String getMigVersion() {
        return messages.isEmpty() ? "0.0" : messages.get(0).getBdewMigVersion();
    }

    /**
     * Pretty printing is on only when the system property json.pretty-printing equals true,
     * ignoring case; it is read again on each call.
     */
    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gb = new GsonBuilder();
        if (Boolean.getBoolean("json.pretty-printing")) {
            gb = gb.setPrettyPrinting();
        }
        return gb;
    }

    public void toJson(File directory) throws IOException {
        // For an empty list the name is UNKNOWN_0.0.muka.gzip; an existing file with that name is
        // overwritten.
        final File file = new File(directory, getType()+"_"+getMigVersion()+"."+FILE_EXTENSION);
        Gson gson = createGsonBuilder().create();
        // The GZIP trailer is written when these streams close, so the file is complete only once
        // both blocks have exited.
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), "UTF-8")) {
             try (BufferedWriter bw = new BufferedWriter(out)) {
                 gson.toJson(this, bw);
             }
        }
    }

    public String toJson() {
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }

    public static JBdewMessages fromJson(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return fromJson(inputStream);
        }
    }

    public static JBdewMessages fromJson(InputStream inputStream) throws IOException {
        final Gson gson = new GsonBuilder().create();
        // The stream must hold GZIP data as written by toJson(File); plain JSON makes the
        // GZIPInputStream constructor throw an IOException.
        try (Reader in = new InputStreamReader(new GZIPInputStream(inputStream), "UTF-8")) {
             try (BufferedReader br = new BufferedReader(in)) {
                 JBdewMessages jBdewMessages = gson.fromJson(br, JBdewMessages.class);
                 // restore hierarchical structure so that parent is set correctly
                 for (JBdewMessage msg : jBdewMessages.getMessages()) {
                     JBdewMessage.restoreParent(msg.getRoot());
                 }
                 return jBdewMessages;
             }
        }
    }

    /**
     * Expects uncompressed JSON as produced by toJson().
     */
    public static JBdewMessages fromJson(String json) {
        final Gson gson = createGsonBuilder().create();
        JBdewMessages jBdewMessages = gson.fromJson(json, JBdewMessages.class);
        // restore hierarchical structure so that parent is set correctly
        for (JBdewMessage msg : jBdewMessages.getMessages()) {
            JBdewMessage.restoreParent(msg.getRoot());
        }
        return jBdewMessages;
    }
}
