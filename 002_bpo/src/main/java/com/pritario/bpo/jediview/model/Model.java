/*
 * Supplies the diff views with the data for comparing two configurations. setMessages loads one
 * compared pair through ConfigurationFiler, using the decryption key derived from the stored
 * license, and the provider methods read indexes, descriptions and the two sides out of that pair.
 * Until setMessages has run, configs is null: every getter then returns null and isNew, isDeleted
 * and isChanged return false. getConfigurations does not touch configs and builds its own set from
 * all readable summary configurations.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierStateProvider;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndexProvider;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.Configurations;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndexProvider;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndexProvider;

import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model implements DiffConfigInput<ViewConfiguration>,
                              DiffTreeIndexProvider,
                              AhbDiffIndexProvider,
                              EbdDiffIndexProvider,
                              CheckIdentifierDescriptionProvider,
                              CheckIdentifierStateProvider {

    private static final Logger log = LoggerFactory.getLogger(Model.class);

    /**
     * Holds the pair loaded by the last setMessages call; each call replaces it.
     */
    private Configurations configs;

    public void setMessages(SummaryConfiguration configurationOne, SummaryConfiguration configurationTwo) {
        // A new LicenseInfo is created for each call, so the key comes from the credentials
        // currently saved in the preferences.
        configs = ConfigurationFiler.readForCompare(configurationOne, configurationTwo, new LicenseInfo().getDecryptionKey());
    }

    /**
     * Konfigurationen aus den upgrade daten je zwei aufeinanderfolgender Konfigurationen
     * gleichen nachrichtentyps laden.
     */
    public SortedSet<ViewConfiguration> getConfigurations() {
        final String key = new LicenseInfo().getDecryptionKey();
        // The TreeSet fixes the natural order of the summaries, and pairs are formed only between
        // neighbours in that order.
        final TreeSet<SummaryConfiguration> cfgsHeaders = new TreeSet<>(ConfigurationFiler.readSummaryConfigurations(key));
        final TreeSet<ViewConfiguration> cfgs = new TreeSet<>();

        SummaryConfiguration prev = null;
        for (SummaryConfiguration cfg : cfgsHeaders) {
            // A summary is paired with its predecessor only when both have the same type. For
            // sorted summaries A1, A2, B1, only A1 and A2 are compared.
            if (prev != null && prev.getType().equals(cfg.getType())) {
                final Configurations pair = ConfigurationFiler.readForCompare(prev, cfg, key);
                // A pair that was not written, or could not be read, has neither side and adds
                // nothing.
                if (pair.getOldConfiguration() != null && pair.getNewConfiguration() != null) {
                    cfgs.add(pair.getOldConfiguration());
                    cfgs.add(pair.getNewConfiguration());
                }
            }
            // prev advances on every pass, so a change of type starts a new run of pairs.
            prev = cfg;
        }
        return cfgs;
    }

    @Override
    public DiffTreeIndex getDiffTreeIndex(Message left, Message right) {
        // The message arguments are not used; the index always comes from the pair loaded by
        // setMessages.
        return configs != null ? configs.getDiffTreeIndex() : null;
    }

    @Override
    public AhbDiffIndex getAhbDiffIndex() {
        return configs != null ? configs.getAhbDiffIndex() : null;
    }

    @Override
    public String getDescription(String checkIdentifier, String bdewVersion) {
        return configs != null ? configs.getDescription(checkIdentifier, bdewVersion) : null;
    }

    @Override
    public boolean isNew(CheckIdentifier checkIdentifier) {
        var ahbDiffIndex = getAhbDiffIndex();
        // Without a loaded pair or AHB index, no check identifier counts as new; isDeleted and
        // isChanged behave the same way.
        return ahbDiffIndex != null && ahbDiffIndex.isNew(checkIdentifier);
    }

    @Override
    public boolean isDeleted(CheckIdentifier checkIdentifier) {
        var ahbDiffIndex = getAhbDiffIndex();
        return ahbDiffIndex != null && ahbDiffIndex.isDeleted(checkIdentifier);
    }

    @Override
    public boolean isChanged(CheckIdentifier checkIdentifier) {
        var ahbDiffIndex = getAhbDiffIndex();
        return ahbDiffIndex != null && ahbDiffIndex.isChanged(checkIdentifier);
    }

    @Override
    public EbdDiffIndex getEbdDiffIndex() {
        return configs != null ? configs.getEbdDiffIndex() : null;
    }

    @Override
    public ViewConfiguration getLeftMessage() {
        // The left side of the diff is the old configuration of the loaded pair, and the right
        // side is the new one.
        return configs != null ? configs.getOldConfiguration() : null;
    }

    @Override
    public ViewConfiguration getRightMessage() {
        return configs != null ? configs.getNewConfiguration() : null;
    }
}
