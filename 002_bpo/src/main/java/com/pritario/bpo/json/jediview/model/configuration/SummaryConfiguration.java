/*
 * Describes one stored configuration for the summary: message type, versions, dates, file key,
 * flags, and the roles and business processes found in its AHB messages. Its ordering compares
 * versions first, then activation date, then release date, and ConfigurationFiler uses it to put a
 * pair's keys into file-name order.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.tools.Utils;

import java.util.Collection;
import java.util.Date;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class SummaryConfiguration implements Comparable<SummaryConfiguration>{
    private final Message.Type type;
    private final String edifactVersion;
    private final String bdewVersion;
    private final Date release;
    private final Date activationDate;
    /**
     * The part of the pair file name that ConfigurationFiler.getName builds from this entry.
     */
    private final String key;
    private final boolean newVersion;
    private final boolean konsultationVersion;
    private final boolean isStrom;
    private final boolean isGas;
    private final Collection<String> roles;
    private final Collection<String> businessProcesses;
    @Override
    public int compareTo(SummaryConfiguration other) {
        int c = Utils.compareVersions(type, edifactVersion, bdewVersion, other.type, other.edifactVersion, other.bdewVersion);
        if (c != 0) return c;
        final int activation = Utils.compare(activationDate, other.activationDate);
        if (activation != 0) return activation;
        return Utils.compare(release, other.release);
    }
}
