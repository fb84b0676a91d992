/*
 * Holds the header values of one result (detection level, message type, message version, check
 * identifier and optional vorId) together with a list of records and a sorted set of fields. Both
 * collections stay null until the first add. Records keep their call order, while fields are
 * merged through RecordField.add. Gson writes and reads the whole object, as a String, a file or a
 * stream, always in UTF-8. Pretty printing is switched on by a system property.
 */
package com.pritario.bpo.json.ui.data;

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
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class Data {
    
    private final int detectionLevel;
    private final String messageType;
    private final String messageVersion;
    private final String checkIdentifier;
    private final String vorId;
    
    /**
     * Both collections are null until first used, and the getters replace null with an empty
     * read-only view, so callers never receive null.
     */
    private List<Record> records = null;
    private SortedSet<Field> fields = null;
    
    public Data(@NonNull String messageType, @NonNull String messageVersion, @NonNull String checkIdentifier) {
        this(messageType, messageVersion, checkIdentifier, null);
    }
    
    public Data(@NonNull String messageType, @NonNull String messageVersion, @NonNull String checkIdentifier, String vorId) {
        // Without an explicit detection level, 15 is used.
        this(15, messageType, messageVersion, checkIdentifier, vorId);
    }
    
    public Data(int detectionLevel, @NonNull String messageType, @NonNull String messageVersion, @NonNull String checkIdentifier) {        
        this(detectionLevel, messageType, messageVersion, checkIdentifier, null);
    }
    
    public Data(int detectionLevel, @NonNull String messageType, @NonNull String messageVersion, @NonNull String checkIdentifier, String vorId) {
        this.detectionLevel = detectionLevel;
        
        this.messageType = messageType;
        this.messageVersion = messageVersion;
        
        this.checkIdentifier = checkIdentifier;
        this.vorId = vorId;
    }
    
    public void addRecord(@NonNull Record record) {
        if(records == null)records = new ArrayList<Record>();
        records.add(record);
    }
    
    public List<Record> getRecords() {
        // This is a read-only view of the live list, so later addRecord calls show through it,
        // unless no record existed yet, in which case an empty list is returned.
        return Collections.unmodifiableList((records == null)? Collections.<Record>emptyList() : records);
    }
    
    public void addField(@NonNull Field field) { fields = RecordField.add(fields, field); }
    
    public SortedSet<Field> getFields() {
        // When no fields exist, a new empty TreeSet is wrapped, and it orders by Field.compareTo
        // because it has no comparator.
        return Collections.unmodifiableSortedSet((fields == null)? new TreeSet<Field>() : fields);
    }
    
    public static Data fromJson(String data) {
        Gson gson = createGsonBuilder().create();
        return gson.fromJson(data, Data.class);
    }
    
    public static Data fromJson(File file) throws IOException {
        Gson gson = createGsonBuilder().create();
        // The file is decoded as UTF-8 whatever the platform default charset is.
        try(Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            return gson.fromJson(r, Data.class);
        }
    }
    
    public static Data fromJson(InputStream stream) throws IOException {
        Gson gson = createGsonBuilder().create();
        // Closing the reader in try-with-resources also closes the caller's stream, so the stream
        // cannot be used after this call.
        try(Reader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            return gson.fromJson(r, Data.class);
        }
    }
    
    public final String toJson() {
        Gson gson = createGsonBuilder().create();
        return gson.toJson(this);
    }
    
    public final void toJson(File file) throws IOException {
        Gson gson = createGsonBuilder().create();
        // Closing the writer at the end of the block flushes the buffered JSON into the file,
        // which is created or overwritten.
        try(Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
            gson.toJson(this, w);
        }
    }
    
    private static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        boolean pp = Boolean.getBoolean("json.pretty-printing");
        return (pp)? gsonBuilder.setPrettyPrinting() : gsonBuilder;
    }
    
}
