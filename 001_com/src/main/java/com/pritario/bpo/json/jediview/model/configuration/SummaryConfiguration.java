/*
 * Describes one stored configuration in the summary: message type, EDIFACT and BDEW versions,
 * release, file key and a new-version flag. Its order decides how ConfigurationFiler arranges a
 * pair's keys in the file name.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;

import java.util.Date;

public class SummaryConfiguration implements Comparable<SummaryConfiguration> {
    private final Message.Type type;
    private final String edifactVersion;
    private final String bdewVersion;
    private final Date release;
    private final String key;
    private final boolean newVersion;

    /**
     * Orders by type and the two versions via Utils.compareVersions, then by release. key and
     * newVersion take no part, so entries that differ only there compare as 0.
     */
    @Override
    public int compareTo(SummaryConfiguration other) {
        // 1 MessageType
        // 2 EdifactVersion
        // 3 BdewVersion
        int c = Utils.compareVersions(type, edifactVersion, bdewVersion, other.type, other.edifactVersion, other.bdewVersion);
        if (c != 0) {
            return c;
        }

        // 4 Release
        return Utils.compare(release, other.release);
    }

    public SummaryConfiguration(Message.Type type, String edifactVersion, String bdewVersion, Date release, String key, boolean newVersion) {
        this.type = type;
        this.edifactVersion = edifactVersion;
        this.bdewVersion = bdewVersion;
        this.release = release;
        this.key = key;
        this.newVersion = newVersion;
    }

    public Message.Type getType() {
        return type;
    }

    public String getEdifactVersion() {
        return edifactVersion;
    }

    public String getBdewVersion() {
        return bdewVersion;
    }

    public Date getRelease() {
        return release;
    }

    public String getKey() {
        return key;
    }

    public boolean isNewVersion() {
        return newVersion;
    }
}
