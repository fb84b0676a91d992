/*
 * Describes one message layout by its name, version, release, contr_agency, revision and date
 * strings, plus the root group of its parts. There are no setters, so the full constructor is how
 * code fills these fields; the no-argument constructor leaves them all null.
 */
package com.pritario.bpo.rcutil.edifact.configuration;

public class ConfigurationMessage {

    private String name;
    private String version;
    private String release;
    private String contr_agency;
    private String revision;
    private String date;
    /**
     * Root group holding the message's top-level parts in order.
     */
    private ConfigurationGroup parts;

    public ConfigurationMessage() {
    }

    public ConfigurationMessage(String name, String version, String release, String contr_agency, String revision, String date, ConfigurationGroup parts) {
        this.name = name;
        this.version = version;
        this.release = release;
        this.contr_agency = contr_agency;
        this.revision = revision;
        this.date = date;
        this.parts = parts;
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }

    public String getRelease() {
        return this.release;
    }

    public String getContr_agency() {
        return this.contr_agency;
    }

    public String getRevision() {
        return this.revision;
    }

    public String getDate() {
        return this.date;
    }

    public ConfigurationGroup getParts() {
        return this.parts;
    }
}
