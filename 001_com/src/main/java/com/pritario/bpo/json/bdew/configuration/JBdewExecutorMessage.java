/*
 * Describes one set of bindings for a message type, a MIG version and a check identifier. It saves
 * and loads that set as plain UTF-8 JSON through Gson. toJson(Path) treats the path as a directory
 * and builds the file name from the three identifiers, and fromJson(Path) reads one such file back
 * as a single message.
 */
package com.pritario.bpo.json.bdew.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class JBdewExecutorMessage {

    private final String type;
    private final String bdewMigVersion;
    private final String checkIdentifier;
    private final List<JBdewBinding> bindings;


    private Gson createGson() {
        GsonBuilder gb = new GsonBuilder();
        if (Boolean.getBoolean("json.pretty-printing")) {
            gb = gb.setPrettyPrinting();
        }
        return gb.create();
    }

    public void toJson(Path path) throws IOException {
        // With type A, version 1.0 and check C1 the name is A_1.0_C1.mukex, so messages that
        // differ only in check identifier get separate files.
        final String filename = getType()+"_"+getBdewMigVersion()+"_"+getCheckIdentifier()+"."+JBdewExecutorMessages.FILE_EXTENSION;
        Gson gson = createGson();
        // Files.write creates the file or truncates an existing one, and the JSON is written
        // uncompressed, unlike the GZIP file written by JBdewMessages.
        Files.write(path.resolve(filename), gson.toJson(this).getBytes("UTF-8"));
    }

    public static JBdewExecutorMessage fromJson(Path path) throws IOException {
        final Gson gson = new GsonBuilder().create();
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, JBdewExecutorMessage.class);
        }
    }

    public JBdewExecutorMessage(String type, String bdewMigVersion, String checkIdentifier, List<JBdewBinding> bindings) {
        this.type = type;
        this.bdewMigVersion = bdewMigVersion;
        this.checkIdentifier = checkIdentifier;
        this.bindings = bindings;
    }

    public String getType() {
        return type;
    }

    public String getBdewMigVersion() {
        return bdewMigVersion;
    }

    public String getCheckIdentifier() {
        return checkIdentifier;
    }

    public List<JBdewBinding> getBindings() {
        return bindings;
    }
}
