/*
 * Wraps a list of JBdewExecutorMessage objects and converts it to and from uncompressed UTF-8
 * JSON, as a file in a given directory, as a stream or as a string. Only the first entry's type
 * and MIG version go into the file name. Reading returns the list exactly as Gson parsed it.
 */
package com.pritario.bpo.json.bdew.configuration;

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
import java.util.List;

public class JBdewExecutorMessages {

    public static final String FILE_EXTENSION = "mukex";

    /**
     * Stored as passed in and returned as is, so the caller and this object share one mutable
     * list.
     */
    private final List<JBdewExecutorMessage> executorMessages;


    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gb = new GsonBuilder();
        if (Boolean.getBoolean("json.pretty-printing")) {
            gb = gb.setPrettyPrinting();
        }
        return gb;
    }

    public void toJson(File directory) throws IOException {
        // Type A with version 1.0 gives A_1.0.mukex, and an empty list gives UNKNOWN_0.0.mukex; an
        // existing file is overwritten.
        final File file = new File(directory, getType()+"_"+getMigVersion()+"."+FILE_EXTENSION);
        Gson gson = createGsonBuilder().create();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            try (BufferedWriter bw = new BufferedWriter(out)) {
                gson.toJson(this, bw);
            }
        }
    }

    public String toJson() {
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }

    public static JBdewExecutorMessages fromJson(File file) throws IOException {
        // The stream opened here is closed when the stream variant closes its reader.
        return fromJson(new FileInputStream(file));
    }

    public static JBdewExecutorMessages fromJson(InputStream inputStream) throws IOException {
        final Gson gson = createGsonBuilder().create();
        try (Reader in = new InputStreamReader(inputStream, "UTF-8")) {
            try (BufferedReader br = new BufferedReader(in)) {
                // Unlike JBdewMessages, no post-processing follows the parse.
                return gson.fromJson(br, JBdewExecutorMessages.class);
            }
        }
    }

    public static JBdewExecutorMessages fromJson(String json) {
        final Gson gson = createGsonBuilder().create();
        return gson.fromJson(json, JBdewExecutorMessages.class);
    }


    public String getType() {
        return executorMessages.isEmpty() ? "UNKNOWN" : executorMessages.get(0).getType();
    }

    public String getMigVersion() {
        return executorMessages.isEmpty() ? "0.0" : executorMessages.get(0).getBdewMigVersion();
    }

    public JBdewExecutorMessages(List<JBdewExecutorMessage> executorMessages) {
        this.executorMessages = executorMessages;
    }

    public List<JBdewExecutorMessage> getExecutorMessages() {
        return executorMessages;
    }
}
