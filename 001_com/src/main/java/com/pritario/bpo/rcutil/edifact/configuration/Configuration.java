/*
 * Read access to a loaded EDIFACT configuration: supported message types, the configuration
 * version, message layouts and definitions looked up by type, version and release, and service
 * segment data by key.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Configuration {

    Set<String> getSupportedMessageTypes();

    String getConfigurationVersion();

    ConfigurationMessage getConfigurationMessage(String messageCode, String version, String release);

    List<? extends ConfigurationData> getServiceSegmentConfigurationData(String key);

    MessageDefinition getMessageDefinition(String messageType, String typeVersion, String typeRelease);

    Collection<MessageDefinition> getMessageDefinitions();
}
