/*
 * Writes a message tree as pretty-printed JSON, either to a string or to a UTF-8 file, and reads
 * it back from either source. Reading registers two deserializers that choose a concrete subclass
 * for each group child and segment child by looking at fields inside the JSON object. After
 * parsing, the tree is walked from the top-level group to set every child's parent link again.
 * Writing uses a plain builder without those deserializers.
 */
package com.pritario.bpo.json.mig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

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
import java.util.regex.Pattern;

/**
 * JSON Root
 * 
 */
public final class JMigMessage {
    
    
    public final String toJson() {
        GsonBuilder gb = new GsonBuilder();
        com.google.gson.Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }
    
    
    public final void toJson( File file ) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        com.google.gson.Gson gson = gb.setPrettyPrinting().create();
        // The charset is named explicitly so the file does not depend on the platform default.
        // Try-with-resources closes the buffered writer, which flushes pending output to the file.
        try (Writer fos = new OutputStreamWriter( new FileOutputStream(file), "UTF-8" );
                BufferedWriter w = new BufferedWriter(fos)) {
            gson.toJson(this, w);
        }
    }
    
    
    public static JMigMessage fromJson( String json ) {
        Gson gson = registerDeserializers(new GsonBuilder())
                .setPrettyPrinting()
                .create();
        JMigMessage msg = gson.fromJson(json, JMigMessage.class);
        // Parent links are rebuilt only after the whole tree exists. This step expects the JSON to
        // contain a top-level group, because restoreParent calls getChildren on whatever
        // getGroupZero returns.
        restoreParent(msg.getGroupZero());
        return msg;
    }
    
    
    public static JMigMessage fromJson( File file ) throws IOException {
        Gson gson = registerDeserializers(new GsonBuilder())
                .setPrettyPrinting()
                .create();
        try (Reader fis =  new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader r = new BufferedReader(fis)) {
            JMigMessage msg = gson.fromJson(r, JMigMessage.class);
            restoreParent(msg.getGroupZero());
            return msg;
        }
    }
    
    
    /**
     * Walks the tree depth-first, setting a child's parent before descending into it, so the
     * recursion depth equals the depth of the tree. An item with no children ends that branch.
     */
    public static void restoreParent( JMigItem<?> parent ) {
        for (JMigItem<?> child :  parent.getChildren()) {
            child.setParent(parent);
            restoreParent(child);
        }
    }
    
    
    /**
     * Gson uses these deserializers wherever the declared type is exactly JMigGroupChild or
     * JMigSegmentChild, such as the elements of a children list, and delegates the rest of the
     * parsing back to the context.
     */
    private static GsonBuilder registerDeserializers( GsonBuilder gb ) {
        gb.registerTypeAdapter(JMigGroupChild.class, new GroupChildDeserializer());
        gb.registerTypeAdapter(JMigSegmentChild.class, new SegmentChildDeserializer());
        return gb;
    }
    
    
    private static final class SegmentChildDeserializer implements JsonDeserializer<JMigSegmentChild> {
        
        public JMigSegmentChild deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
            // If json has a child of the name "qualifier", interpret the object as an instance of JMigSimple, else as JMigComposite.
            JsonPrimitive qualifier = json.getAsJsonObject().getAsJsonPrimitive("qualifier");
            // The decision depends only on whether the field is present. A "qualifier" holding any
            // primitive, even an empty string, yields JMigSimple.
            if (qualifier != null) {
                return context.deserialize(json, JMigSimple.class);
            } else {
                return context.deserialize(json, JMigComposite.class);
            }
        }
    }
    
    
    private static final class GroupChildDeserializer implements JsonDeserializer<JMigGroupChild> {
        
        public JMigGroupChild deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
            // If json has a child of the name "bez" matching SG followed by one to three digits, interpret the object as an instance of JMigGroup, else as JMigSegment.
            JsonPrimitive bez = json.getAsJsonObject().getAsJsonPrimitive("bez");
            // Pattern.matches requires the whole string to match. "SG7" and "SG123" become groups,
            // while "SG1234", "sg12", "UNH" or a missing or non-string "bez" are read as segments.
            if (bez != null && bez.isString() && ! bez.getAsString().isEmpty() && Pattern.matches("(SG[0-9]{1,3})", bez.getAsString())) {
                return context.deserialize(json, JMigGroup.class);
            } else {
                return context.deserialize(json, JMigSegment.class);
            }
        }
    }
    
    
    /**
     * All five fields are final and set only by the constructor in code. When reading, Gson fills
     * them by reflection.
     */
    private final String type; // The type of the message.
    private final String edifactVersion; // The edifact version of the message.
    private final String bdewVersion; // The mig version of the message.
    private final Date release; // The release date of the message.
    private final JMigGroup groupZero; // The top-level group of the message.
    
    
    /**
     * Creates a new message object.
     */
    public JMigMessage( String type, String edifactVersion, String bdewVersion, Date release, JMigGroup groupZero ) {
        this.type = type;
        this.edifactVersion = edifactVersion;
        this.bdewVersion = bdewVersion;
        this.release = release;
        this.groupZero = groupZero;
    }
    
    
    public String getType() { return type; }
    
    
    public String getEdifactVersion() { return edifactVersion; }
    
    
    public String getBdewVersion() { return bdewVersion; }
    
    
    public Date getRelease() { return release; }
    
    
    public JMigGroup getGroupZero() { return groupZero; }
    
    
}
