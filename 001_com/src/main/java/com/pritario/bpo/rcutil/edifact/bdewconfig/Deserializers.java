/*
 * Registers three Gson adapters on a builder and returns the same builder, so calls can be
 * chained. Two of the adapters pick a concrete subclass from the shape of a JSON object and hand
 * the object back to the context. The third maps a string to a Process constant.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializers for {@link GsonBuilder} to parse the BDEW configuration file.
 */
public class Deserializers {

    public static GsonBuilder register(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(PartDefinition.class, new PartDefinitionDeserializer());
        gsonBuilder.registerTypeAdapter(DataDefinition.class, new DataDefinitionDeserializer());
        gsonBuilder.registerTypeAdapter(SimpleDefinition.Process.class, new ProcessDeserializer());

        return gsonBuilder;
    }

    private static class DataDefinitionDeserializer implements JsonDeserializer<DataDefinition> {

        @Override
        public DataDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.getAsJsonObject().getAsJsonObject("valueDefinition") != null) {
                return context.deserialize(json, SimpleDefinition.class);
            } else {
                return context.deserialize(json, CompositeDefinition.class);
            }
        }
    }

    private static class ProcessDeserializer implements JsonDeserializer<SimpleDefinition.Process> {

        @Override
        public SimpleDefinition.Process deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Matching is exact and case-sensitive: "NUMERIC" is accepted, while "numeric" throws
            // a JsonParseException that quotes the value.
            String stringValue = json.getAsString();
            if (SimpleDefinition.Process.CONVERT_DATE.name().equals(stringValue)) {
                return SimpleDefinition.Process.CONVERT_DATE;
            } else if (SimpleDefinition.Process.NUMERIC.name().equals(stringValue)) {
                return SimpleDefinition.Process.NUMERIC;
            }

            throw new JsonParseException("Invalid value for 'process': '" + stringValue + "'");
        }
    }

    private static class PartDefinitionDeserializer implements JsonDeserializer<PartDefinition> {

        @Override
        public PartDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // An object with a primitive "group" member, such as {"group": 2, ...}, becomes a
            // GroupDefinition; any other object is read as a SegmentDefinition.
            if (json.getAsJsonObject().getAsJsonPrimitive("group") != null) {
                return context.deserialize(json, GroupDefinition.class);
            } else {
                return context.deserialize(json, SegmentDefinition.class);
            }
        }
    }
}
