/*
 * Checked exception for an invalid JSON configuration, with or without the underlying parse error
 * as cause.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

/**
 * Die JSON-Konfiguration ist ungültig.
 */
public class ConfigurationParseException extends Exception {

    public ConfigurationParseException(String message) {
        super(message);
    }

    public ConfigurationParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
