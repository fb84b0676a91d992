/*
 * Root of the JSON message model: header strings, a release date and groupZero, the top group of
 * the item tree. toJson writes the whole object as pretty-printed JSON, either to a string or to a
 * UTF-8 file. The fromJson variants read it back with Gson, using two deserializers that pick the
 * concrete class for each abstract group child and segment child. They then call restoreParent on
 * groupZero, because parent links are not stored in the JSON.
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

public final class JMigMessage {

    private final String type;
    private final String edifactVersion;
    private final String bdewVersion;
    private final Date release;
    private final JMigGroup groupZero;

    public final String toJson() {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * The file is written as UTF-8, and both writers are closed, flushing the buffer, when the
     * block ends.
     */
    public final void toJson(final File file) throws IOException {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.setPrettyPrinting().create();
        // try with resource
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
             BufferedWriter bw = new BufferedWriter(out) ) {
            gson.toJson(this, bw);
        }
    }

    public static JMigMessage fromJson(final String json) {
        Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
        JMigMessage msg = gson.fromJson(json, JMigMessage.class);
        // Without this relink every item's getParent is null and getPath returns only its own id.
        restoreParent(msg.getGroupZero());
        return msg;
    }

    public static JMigMessage fromJson(final File file) throws IOException {
        // try with resource
        try (Reader in =  new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return JMigMessage.fromJson(in);
        }
    }

    /**
     * Closing the BufferedReader also closes the caller's Reader, so the reader cannot be reused
     * after this call.
     */
    public static JMigMessage fromJson(final Reader in) throws IOException {
        // try with resource
        try (BufferedReader br = new BufferedReader(in)) {
            Gson gson = registerDeserializers(new GsonBuilder()).setPrettyPrinting().create();
            JMigMessage msg = gson.fromJson(br, JMigMessage.class);
            restoreParent(msg.getGroupZero());
            return msg;
        }
    }

    /* The parent reference is transient, so it is re-linked after deserialization */
    public static void restoreParent(final JMigItem<?> parent) {
        for (JMigItem<?> child : parent.getChildren()) {
            child.setParent(parent);
            restoreParent(child);
        }
    }

    private static GsonBuilder registerDeserializers(GsonBuilder gb) {
        // Maps each abstract child type to a deserializer that picks the concrete subclass, since
        // Gson cannot build an abstract class itself.
        gb.registerTypeAdapter(JMigGroupChild.class, new GroupChildDeserializer());
        gb.registerTypeAdapter(JMigSegmentChild.class, new SegmentChildDeserializer());
        return gb;
    }


    private static final class SegmentChildDeserializer implements JsonDeserializer<JMigSegmentChild> {

        @Override
        public JMigSegmentChild deserialize(final JsonElement json, final Type typeOfT,
                                            final JsonDeserializationContext context) throws JsonParseException {
            // JMigSimple always writes "qualifier", because Gson emits a primitive boolean even
            // when it is false, while JMigComposite has no such field, so the presence of the key
            // alone settles the class.
            JsonPrimitive qualifier = json.getAsJsonObject().getAsJsonPrimitive("qualifier");
            if (qualifier != null) {
                /* There is a "qualifier" attribute => this represents a concrete class JMigSimple */
                return (JMigSegmentChild) context.deserialize(json, JMigSimple.class);
            } else {
                /* No "qualifier" attribute => this must be a concrete class JMigComposite */
                return (JMigSegmentChild) context.deserialize(json, JMigComposite.class);
            }
        }
    }


    private static final class GroupChildDeserializer implements JsonDeserializer<JMigGroupChild> {

        @Override
        public JMigGroupChild deserialize(final JsonElement json, final Type typeOfT,
                                          final JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive bez = json.getAsJsonObject().getAsJsonPrimitive("bez");
            // Pattern.matches needs the whole string to match: "SG1" or "SG123" gives a group,
            // while "SG1234", "sg1", or a missing or non-string bez gives a segment.
            if (bez != null && bez.isString() && !bez.getAsString().isEmpty() && Pattern.matches("(SG[0-9]{1,3})", bez.getAsString())) {
                /* A "bez" of the form SG<number> represents a concrete class JMigGroup */
                return (JMigGroupChild) context.deserialize(json, JMigGroup.class);
            } else {
                /* Any other "bez" must be a concrete class JMigSegment */
                return (JMigGroupChild) context.deserialize(json, JMigSegment.class);
            }
        }
    }


    /**
     * The tree is passed in already built; parent links come from add or from restoreParent.
     */
    public JMigMessage(final String type, final String edifactVersion, final String bdewVersion, final Date release, final JMigGroup groupZero) {

        this.type = type;
        this.edifactVersion = edifactVersion;
        this.bdewVersion = bdewVersion;
        this.release = release;
        this.groupZero = groupZero;
    }

    public String getType() {
        return this.type;
    }

    public String getEdifactVersion() {
        return this.edifactVersion;
    }

    public String getBdewVersion() {
        return this.bdewVersion;
    }

    public Date getRelease() {
        return this.release;
    }

    public JMigGroup getGroupZero() {
        return this.groupZero;
    }
}
