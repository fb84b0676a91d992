/*
 * Registers Gson deserializers for the EDIFACT configuration model. ConfigurationPart becomes a
 * group or a segment depending on whether it has a "group" member. ConfigurationData becomes a
 * composite or a simple depending on the first character of its code. Data type letters are mapped
 * onto ValueDefinition.Type. JsonEdifactConfigurator uses this registration to build its parser.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationComposite;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationData;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationGroup;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationPart;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSegment;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSimple;
import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;

import java.lang.reflect.Type;

public class EdifactDeserializers {

  /**
   * Registration must happen before create(), and the same builder is returned for chaining.
   */
  public static GsonBuilder register(GsonBuilder builder) {
    builder.registerTypeAdapter(ConfigurationPart.class, new ConfigurationPartDeserializer());
    builder.registerTypeAdapter(ConfigurationData.class, new ConfigurationDataDeserializer());
    builder.registerTypeAdapter(ValueDefinition.Type.class, new DatatypeDeserializer());
    return builder;
  }

  private static class ConfigurationPartDeserializer implements JsonDeserializer<ConfigurationPart> {

    @Override
    public ConfigurationPart deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
      // A primitive "group" member selects ConfigurationGroup. Delegating with the concrete class
      // avoids recursion, since the deserializer is registered only for ConfigurationPart itself.
      if (json.getAsJsonObject().getAsJsonPrimitive("group") != null) {
        return context.deserialize(json, ConfigurationGroup.class);
      }
      return context.deserialize(json, ConfigurationSegment.class);
    }
  }

  private static class ConfigurationDataDeserializer implements JsonDeserializer<ConfigurationData> {

    @Override
    public ConfigurationData deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {

      // A code that starts with a non-digit is a composite and a leading digit means a simple
      // element; for example, "C002" becomes a composite and "1001" a simple. An empty code makes
      // charAt throw StringIndexOutOfBoundsException.
      if (!Character.isDigit(json.getAsJsonObject().getAsJsonPrimitive("code").getAsString().charAt(0))) {
        return context.deserialize(json, ConfigurationComposite.class);
      }
      return context.deserialize(json, ConfigurationSimple.class);
    }
  }

  private static class DatatypeDeserializer implements JsonDeserializer<ValueDefinition.Type> {

    @Override
    public ValueDefinition.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
      // Matching is exact and case-sensitive: "a" maps to ALPHA, "an" to ALPHANUMERIC and "n" to
      // NUMERIC. Any other string, such as "AN", raises a JsonParseException that names the value.
      String stringValue = json.getAsString();
      if ("a".equals(stringValue)) {
        return ValueDefinition.Type.ALPHA;
      }
      else if ("an".equals(stringValue)) {
        return ValueDefinition.Type.ALPHANUMERIC;
      }
      else if ("n".equals(stringValue)) {
        return ValueDefinition.Type.NUMERIC;
      }
      throw new JsonParseException("Invalid value for 'type': '" + stringValue + "'");
    }
  }
}
