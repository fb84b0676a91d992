/*
 * Registers Gson deserializers that pick the concrete class for abstract BDEW configuration types
 * by the shape of the JSON, plus one for the Process enum. A caller passes its GsonBuilder to
 * register before create(), and nested values are then resolved through the deserialization
 * context.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pritario.bpo.rcutil.edifact.bdewconfig.CompositeDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.DataDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;

import java.lang.reflect.Type;

/**
 * {@link JsonDeserializer} implementations for the BDEW configuration types {@link PartDefinition},
 * {@link DataDefinition} and {@link SimpleDefinition.Process}
 */
public class BdewDeserializers {

  /**
   * Returns the same builder so the call can be chained into create().
   */
  public static GsonBuilder register(GsonBuilder gsonBuilder) {
    gsonBuilder.registerTypeAdapter(PartDefinition.class, new PartDefinitionDeserializer());
    gsonBuilder.registerTypeAdapter(DataDefinition.class, new DataDefinitionDeserializer());
    gsonBuilder.registerTypeAdapter(SimpleDefinition.Process.class, new ProcessDeserializer());
    return gsonBuilder;
  }

  private static class DataDefinitionDeserializer implements JsonDeserializer<DataDefinition> {

    @Override
    public DataDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
      // An object with a nested object member "valueDefinition" becomes a SimpleDefinition, and
      // every other object becomes a CompositeDefinition.
      if (json.getAsJsonObject().getAsJsonObject("valueDefinition") != null) {
        // Delegating with the concrete class does not re-enter this deserializer, because it is
        // registered only for the exact type DataDefinition.
        return context.deserialize(json, SimpleDefinition.class);
      }
      return context.deserialize(json, CompositeDefinition.class);
    }
  }

  private static class ProcessDeserializer implements JsonDeserializer<SimpleDefinition.Process> {

    @Override
    public SimpleDefinition.Process deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
      // Only the exact, case-sensitive names CONVERT_DATE and NUMERIC are accepted. For example,
      // "numeric" fails with a JsonParseException that quotes the value.
      String stringValue = json.getAsString();
      if (SimpleDefinition.Process.CONVERT_DATE.name().equals(stringValue)) {
        return SimpleDefinition.Process.CONVERT_DATE;
      }
      else if (SimpleDefinition.Process.NUMERIC.name().equals(stringValue)) {
        return SimpleDefinition.Process.NUMERIC;
      }
      throw new JsonParseException("Invalid value for 'process': '" + stringValue + "'");
    }
  }

  private static class PartDefinitionDeserializer implements JsonDeserializer<PartDefinition> {

    @Override
    public PartDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
      // A primitive member "group" marks a GroupDefinition, and any object without it is read as a
      // SegmentDefinition.
      if (json.getAsJsonObject().getAsJsonPrimitive("group") != null) {
        return context.deserialize(json, GroupDefinition.class);
      }
      return context.deserialize(json, SegmentDefinition.class);
    }
  }
}
