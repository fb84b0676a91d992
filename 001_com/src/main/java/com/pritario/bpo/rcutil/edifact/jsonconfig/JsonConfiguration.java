/*
 * Configuration built from an EDIFACT configuration container and a map of message definitions
 * keyed by message type, EDIFACT version and BDEW version. It is set up either by the parsing
 * constructor or by the no-argument constructor followed by both setters. Every route recomputes
 * supportedMessageTypes, the types that both have a message definition and are named in the
 * container's messages. The other lookups read the container or the map directly, so each of them
 * needs its source set first.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationContainer;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationData;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonConfiguration implements Configuration {
	private ConfigurationContainer configurationContainer = null;
	private Map<MessageDefinitionKey, MessageDefinition> messageDefinitions = null;
	/**
	 * Starts empty, and findSupportedMessageTypes never returns null, so this getter never yields
	 * null.
	 */
	private Set<String> supportedMessageTypes = Collections.emptySet();

	public JsonConfiguration(String edifactConfiguration, Collection<MessageDefinition> messageDefinitions)
			throws IOException, ConfigurationParseException {
		try (BufferedReader reader = new BufferedReader(new StringReader(edifactConfiguration))) {
			configurationContainer = new JsonEdifactConfigurator().readEdifactConfiguration(reader);
		}

		// Definitions sharing type, EDIFACT version and BDEW version collapse into one entry, and
		// the later one in iteration order wins.
		this.messageDefinitions = new HashMap<>();
		for (MessageDefinition messageDefinition : messageDefinitions) {
			this.messageDefinitions.put(new MessageDefinitionKey(messageDefinition.getMessageType(),
					messageDefinition.getEdifactVersion(), messageDefinition.getBdewVersion()), messageDefinition);
		}

		// Computed only after both sources are populated, so the set reflects the full
		// configuration.
		this.supportedMessageTypes = findSupportedMessageTypes(configurationContainer, this.messageDefinitions);
	}

	@Override
	public String getConfigurationVersion() {
		return configurationContainer.getConfigurationVersion();
	}

	/**
	 * Each setter recomputes the supported types. While the other source is still null the result
	 * stays empty, so both must be set before the set is meaningful.
	 */
	public void setConfigurationContainer(ConfigurationContainer configurationContainer) {
		this.configurationContainer = configurationContainer;

		supportedMessageTypes = findSupportedMessageTypes(configurationContainer, messageDefinitions);
	}

	public void setMessageDefinitions(Map<MessageDefinitionKey, MessageDefinition> messageDefinitions) {
		this.messageDefinitions = messageDefinitions;

		supportedMessageTypes = findSupportedMessageTypes(configurationContainer, messageDefinitions);
	}

	private Set<String> findSupportedMessageTypes(ConfigurationContainer configurationContainer,
												  Map<MessageDefinitionKey, MessageDefinition> messageDefinitions) {
		// A missing source means no type counts as supported.
		if (configurationContainer == null || messageDefinitions == null) {
			return Collections.emptySet();
		}

		Set<String> types = new HashSet<>(messageDefinitions.size());
		for (MessageDefinition messageDefinition : messageDefinitions.values()) {
			types.add(messageDefinition.getMessageType());
		}

		Set<String> configuredTypes = new HashSet<>(configurationContainer.getMessages().size());
		for (ConfigurationMessage message : configurationContainer.getMessages()) {
			configuredTypes.add(message.getName());
		}

		// Intersection of defined and configured types. For example, definitions for UTILMD and
		// MSCONS with configured messages MSCONS and APERAK give {MSCONS}. The result is
		// read-only.
		types.retainAll(configuredTypes);
		return Collections.unmodifiableSet(types);
	}

	@Override
	public ConfigurationMessage getConfigurationMessage(String messageType, String edifactVersion,
														String edifactRelease) {
		// Linear scan that returns the first entry whose release, name and version all match, or
		// null if none matches.
		for (ConfigurationMessage item : configurationContainer.getMessages()) {
			if (item.getRelease().equals(edifactRelease) && item.getName().equals(messageType) &&
					item.getVersion().equals(edifactVersion)) {
				return item;
			}
		}

		return null;
	}

	@Override
	public List<? extends ConfigurationData> getServiceSegmentConfigurationData(String segmentName) {
		return configurationContainer.getServiceSegments().get(segmentName);
	}

	@Override
	public MessageDefinition getMessageDefinition(String messageType, String edifactRelease, String bdewVersion) {
		// Builds a key from the three arguments in the same positions used when storing; no
		// matching entry gives null.
		return messageDefinitions.get(new MessageDefinitionKey(messageType, edifactRelease, bdewVersion));
	}

	@Override
	public Collection<MessageDefinition> getMessageDefinitions() {
		// Returns the map's values view, so it follows later changes to the map.
		return this.messageDefinitions.values();
	}

	@Override
	public String toString() {
		return "JsonConfiguration(configurationContainer=" + configurationContainer + ", messageDefinitions=" +
				this.getMessageDefinitions() + ", supportedMessageTypes=" + getSupportedMessageTypes() + ")";
	}

	public JsonConfiguration() {
	}

	@Override
	public Set<String> getSupportedMessageTypes() {
		return this.supportedMessageTypes;
	}
}
