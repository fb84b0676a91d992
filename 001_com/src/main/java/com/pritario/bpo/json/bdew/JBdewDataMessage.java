/*
 * Wraps the root of a data-entry tree and moves it to and from JSON with Gson. Each JBdewEntry
 * reference is written as its MIG path. On reading, that path is looked up again in the
 * JBdewMessage passed to fromJson, so data can only be read back against a definition that
 * contains those paths. Lists go out as arrays of data entries. Because parent links are
 * transient, every fromJson variant walks the tree with restoreParent before returning.
 */
package com.pritario.bpo.json.bdew;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JBdewDataMessage {

   private final JBdewDataEntry root;

   public String toJson() {
      // No message is needed for writing, since only the entry deserializer uses it.
      Gson gson = registerDeSerializers(new GsonBuilder(), null).create();
      return gson.toJson(this);
   }

   public void toJson(File file) throws IOException {
      Gson gson = registerDeSerializers(new GsonBuilder(), null).create();
      // Written as UTF-8; the fromJson readers decode with the same charset.
      try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
         try (BufferedWriter bw = new BufferedWriter(out);) {
            gson.toJson(this, bw);
         }
      }
   }

   public static JBdewDataMessage fromJson(JBdewMessage message, String json) {
      Gson gson = registerDeSerializers(new GsonBuilder(), message).create();
      JBdewDataMessage dataMessage = gson.fromJson(json, JBdewDataMessage.class);
      restoreParent(dataMessage.getRoot());
      return dataMessage;
   }

   public static JBdewDataMessage fromJson(JBdewMessage message, File file) throws IOException {
      // The stream is closed when the reader built around it in the InputStream overload is
      // closed.
      return fromJson(message, new FileInputStream(file));
   }

   public static JBdewDataMessage fromJson(JBdewMessage message, InputStream inputStream) throws IOException {
      Gson gson = registerDeSerializers(new GsonBuilder(), message).create();
      try (Reader in = new InputStreamReader(inputStream, "UTF-8")) {
         try (BufferedReader br = new BufferedReader(in)) {
            JBdewDataMessage dataMessage = gson.fromJson(br, JBdewDataMessage.class);
            restoreParent(dataMessage.getRoot());
            return dataMessage;
         }
      }
   }

   /**
    * Pretty printing is switched on only when the system property json.pretty-printing is true.
    */
   public static GsonBuilder registerDeSerializers(GsonBuilder gb, JBdewMessage message) {
      gb.registerTypeAdapter(JBdewEntry.class, new JBdewEntryDeSerializer(message));
      gb.registerTypeAdapter(List.class, new ListDeSerializer());
      if (Boolean.getBoolean("json.pretty-printing")) {
         gb = gb.setPrettyPrinting();
      }
      return gb;
   }

   public static void restoreParent(JBdewDataEntry<?> parent) {
      // Children come through getChildren, so a subclass comparator sorts them during this walk.
      for (Object _child : parent.getChildren()) {
         JBdewDataEntry child = (JBdewDataEntry) _child;
         child.setParent(parent);
         restoreParent(child);
      }
   }

   /**
    * Writes an entry as its MIG path and resolves it against the message when reading.
    */
   private static final class JBdewEntryDeSerializer implements
           JsonSerializer<JBdewEntry>, JsonDeserializer<JBdewEntry> {

      private final JBdewMessage message;

      @Override
      public JsonElement serialize(JBdewEntry src, Type typeOfSrc, JsonSerializationContext context) {
         // Writes only the path string, not the entry's own fields.
         return context.serialize(src.getMigPath());
      }

      @Override
      public JBdewEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
         // The message must be non-null here; a path that the message does not contain gives a
         // null entry.
         return message.findByPath(json.getAsString());
      }

      public JBdewEntryDeSerializer(JBdewMessage message) {
         this.message = message;
      }

   }

   private static final class ListDeSerializer implements JsonSerializer<List>, JsonDeserializer<List> {

      @Override
      public JsonElement serialize(List src, Type typeOfSrc, JsonSerializationContext context) {
         return context.serialize(src.toArray(new JBdewDataEntry[src.size()]));
      }

      @Override
      public List deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
         JBdewDataEntry[] array = context.deserialize(json, JBdewDataEntry[].class);
         // A null or empty array becomes Collections.emptyList(); otherwise a new ArrayList is
         // returned, so the list can still be added to.
         return array == null || array.length < 1 ? Collections.emptyList() : new ArrayList<>(Arrays.asList(array));
      }

   }

   public JBdewDataMessage(JBdewDataEntry root) {
      this.root = root;
   }

   public JBdewDataEntry getRoot() {
      return root;
   }

}
