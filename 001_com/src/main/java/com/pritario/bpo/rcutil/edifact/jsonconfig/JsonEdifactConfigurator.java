/*
 * Parses a JSON EDIFACT configuration into a ConfigurationContainer and then resolves the code
 * references inside it. The Gson instance comes from EdifactDeserializers, so polymorphic parts
 * and data entries are created as concrete groups, segments, composites or simples. Wiring runs in
 * two passes over the container's per-directory message contents. The first pass gives simple
 * elements their ValueDefinition and composites their element lists. The second pass walks each
 * message's group tree and gives every segment its data list and group-trigger flag. Any
 * unparsable input or unresolved code ends in ConfigurationParseException.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationComposite;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationContainer;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationData;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationGroup;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationMessage;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationPart;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSegment;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSimple;
import com.pritario.bpo.rcutil.edifact.jsonconfig.gson.EdifactDeserializers;
import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class JsonEdifactConfigurator {

  JsonEdifactConfigurator() {
    // Instances can be created by this package only
  }

  /**
   * Reads the EDIFACT configuration from the given json stream and wires the configurations
   * together.
   * 
   * @param reader Reader for the EDIFACT configuration
   * @return EDIFACT configuration
   * @throws ConfigurationParseException If data cannot be read from the reader and interpreted in the expected format or
   *         configuration data is incomplete or incorrect
   * @throws IOException If the reader fails to read
   */
  ConfigurationContainer readEdifactConfiguration(Reader reader) throws ConfigurationParseException, IOException {
    // The registered deserializers decide the concrete class of each ConfigurationPart and
    // ConfigurationData; without them Gson could not instantiate these declared types.
    Gson gson = createEdifactGson();
    ConfigurationContainer configurationContainer = readEdifactConfiguration(reader, gson);
    // Wiring can only run after parsing, because it reads the maps and message list that the parse
    // filled.
    assignChildConfigurations(configurationContainer);
    return configurationContainer;
  }

  private Gson createEdifactGson() {
    return EdifactDeserializers.register(new GsonBuilder()).create();
  }

  /**
   * Gson syntax and I/O errors are rethrown as ConfigurationParseException with the original as
   * cause. Closing the BufferedReader in finally also closes the caller's reader, whether parsing
   * succeeded or failed.
   */
  private ConfigurationContainer readEdifactConfiguration(Reader reader, Gson gson) throws ConfigurationParseException,
          IOException {
    BufferedReader br = new BufferedReader(reader);
    try {
      return gson.fromJson(br, ConfigurationContainer.class);
    } catch (JsonSyntaxException | JsonIOException e) {
      throw new ConfigurationParseException(e.getMessage(), e);
    } finally {
      List<BufferedReader> readers = Collections.singletonList(br);
      if (readers.get(0) != null) {
        br.close();
      }
    }
  }

  /**
   * Resolves the references inside the {@link ConfigurationContainer}: assigns value definitions to
   * simple elements, element lists to composites and data configurations to the segments of each message.
   *
   * @param configurationContainer Configuration container
   * @throws ConfigurationParseException If configuration references cannot be resolved
   */
  private void assignChildConfigurations(ConfigurationContainer configurationContainer)
          throws ConfigurationParseException {
    // Message contents are keyed by directory name; the second pass picks one per message by that
    // key.
    Map<String, ConfigurationContainer.MessageContent> messageContents = configurationContainer.getMessageContents();
    Map<String, List<? extends ConfigurationData>> serviceSegmentsData = configurationContainer.getServiceSegments();

    // Assign value definitions
    for (ConfigurationContainer.MessageContent messageContent : configurationContainer.getMessageContents().values()) {
      assignValueDefinitionsToCompositeElements(messageContent.getComposites().values(), messageContent.getSimples());
      assignValueDefinitionsToStandaloneElementsAndCompositeDataToComposites(messageContent.getSegments().values(),
              messageContent.getSimples(), messageContent.getComposites());
    }

    // Assign data to segments
    for (ConfigurationMessage message : configurationContainer.getMessages()) {
      // CONTRL messages are looked up under the fixed key "s3" instead of their own release; all
      // other messages use the value of getRelease() as the key.
      String directory = "CONTRL".equals(message.getName()) ? "s3" : message.getRelease();
      ConfigurationContainer.MessageContent messageContent = messageContents.get(directory);
      assignDataToSegments(message.getParts(), messageContent.getSegments(), serviceSegmentsData);
    }
  }

  /**
   * Each element of every composite's element list needs a definition under its code. The first
   * missing code aborts with an exception, and elements handled before it keep their assigned
   * definitions.
   */
  private void assignValueDefinitionsToCompositeElements(Collection<List<ConfigurationSimple>> composites, Map<String, ValueDefinition> valueDefinitions) throws ConfigurationParseException {
    for (List<ConfigurationSimple> composite : composites) {
      for (ConfigurationSimple element : composite) {
        ValueDefinition definition = valueDefinitions.get(element.getCode());
        if (definition == null) {
          throw new ConfigurationParseException("No definition for element " + element.getCode());
        }
        element.setDefinition(definition);
      }
    }

  }

  /**
   * A segment entry must be a ConfigurationSimple or a ConfigurationComposite, and anything else
   * is rejected as "Illegal data". A composite receives the very list held in the composites map,
   * so it sees the definitions that the previous method set on those elements.
   */
  private void assignValueDefinitionsToStandaloneElementsAndCompositeDataToComposites(Collection<List<? extends ConfigurationData>> segments,
                                                     Map<String, ValueDefinition> valueDefinitions, Map<String, List<ConfigurationSimple>> composites) throws ConfigurationParseException {
    for (List<? extends ConfigurationData> segment : segments) {
      for (ConfigurationData data : segment) {
        if (data instanceof ConfigurationSimple) {
          ValueDefinition definition = valueDefinitions.get(data.getCode());
          if (definition == null) {
            throw new ConfigurationParseException("No definition for element " + data.getCode());
          }
          ((ConfigurationSimple) data).setDefinition(definition);
        } else if (data instanceof ConfigurationComposite) {
          List<ConfigurationSimple> simples = composites.get(data.getCode());
          if (simples == null) {
            throw new ConfigurationParseException("No element list for composite " + data.getCode());
          }
          ((ConfigurationComposite) data).setSimples(simples);
        } else {
          throw new ConfigurationParseException("Illegal data");
        }
      }
    }
  }

  /**
   * Walks the group tree depth first, and each nested group gets its own call and its own
   * first-segment flag. A segment name is looked up in the directory's segments first and in the
   * service segments second, so a directory entry hides a service entry with the same name.
   */
  private void assignDataToSegments(ConfigurationGroup group, Map<String, List<? extends ConfigurationData>> segmentData, Map<String, List<? extends ConfigurationData>> serviceSegmentsData) throws ConfigurationParseException {

    // Only the first segment directly inside this group is flagged. Nested groups do not clear the
    // flag. For content [group, UNH, BGM], UNH gets true and BGM gets false.
    boolean firstSegmentInGroup = true;

    for (ConfigurationPart part : group.getContent()) {
      if (part instanceof ConfigurationGroup) {
        assignDataToSegments((ConfigurationGroup) part, segmentData, serviceSegmentsData);
      }
      else {
        ConfigurationSegment segment = (ConfigurationSegment) part;
        List<?extends ConfigurationData> data = segmentData.get(segment.getSegment());
        if (data == null) {
          data = serviceSegmentsData.get(segment.getSegment());
          if (data == null) {
            throw new ConfigurationParseException("No segment data configuration found for segment '" + segment.getSegment() + "'");
          }
        }
        segment.setData(data);
        // Marks the segment that opens this group.
        segment.setGroupTrigger(firstSegmentInGroup);
        firstSegmentInGroup = false;
      }
    }
  }
}
