/*
 * Holds a whole configuration: the message layouts, a map of named content tables and the
 * configuration version. Each MessageContent groups lookup tables for segments, composites and
 * simples, keyed by string. The service segments are read from the content stored under the syntax
 * key.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;

import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

public class ConfigurationContainer {
    /**
     * Static and transient, so it serves only as a lookup key and is not part of the persisted or
     * serialized state.
     */
    @Transient
    private static final transient String SYNTAX_3_KEY = "s3";

    private List<ConfigurationMessage> messages;

    private Map<String,MessageContent> messageContents;
    private String configurationVersion;

    public Map<String,List<? extends ConfigurationData>> getServiceSegments() {
        // Requires messageContents to hold an entry under SYNTAX_3_KEY; a missing entry or a null
        // map makes this call throw NullPointerException.
        return this.messageContents.get(SYNTAX_3_KEY).getSegments();
    }

    /**
     * Leaves every field null.
     */
    public ConfigurationContainer() {
        super();
    }

    public ConfigurationContainer(List<ConfigurationMessage> messages, Map<String,MessageContent> messageContents, String configurationVersion) {
        super();
        this.messages = messages;
        this.messageContents = messageContents;
        this.configurationVersion = configurationVersion;
    }

    public List<ConfigurationMessage> getMessages() {
        return this.messages;
    }

    public Map<String,MessageContent> getMessageContents() {
        return this.messageContents;
    }

    public String getConfigurationVersion() {
        return this.configurationVersion;
    }

    public void setConfigurationVersion(String configurationVersion) {
        this.configurationVersion = configurationVersion;
    }

    public static class MessageContent {
        private Map<String, List<? extends ConfigurationData>> segments;
        private Map<String, List<ConfigurationSimple>> composites;
        private Map<String, ValueDefinition> simples;

        public Map<String, List<? extends ConfigurationData>> getSegments() {
            return this.segments;
        }

        public Map<String, List<ConfigurationSimple>> getComposites() {
            return this.composites;
        }

        public Map<String, ValueDefinition> getSimples() {
            return this.simples;
        }
    }
}
