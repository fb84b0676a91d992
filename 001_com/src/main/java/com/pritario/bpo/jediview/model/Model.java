/*
 * Keeps the full list of configurations passed to the constructor and, once setMessages picks a
 * pair, a second set loaded from an encrypted resource named after that pair. The diff,
 * description and check-state methods all read that second set, so setMessages must run before any
 * of them. The other readers load per-configuration resources named "Data." plus the configuration
 * key, decrypted with the license key.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierStateProvider;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndexProvider;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.JBdewMessages;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessages;
import com.pritario.bpo.json.jediview.model.Configurations;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndexProvider;
import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.jsonconfig.ConfigurationParseException;
import com.pritario.bpo.rcutil.edifact.jsonconfig.JsonConfigurationPersistenceService;

import de.miroria.tools.Objects;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modell
 *
 */
public class Model implements DiffConfigInput<Configurations.Configuration>, DiffTreeIndexProvider, AhbDiffIndexProvider, CheckIdentifierDescriptionProvider, CheckIdentifierStateProvider {
    private static final Logger log = LoggerFactory.getLogger(Model.class);

    /**
     * All configuration headers given at construction, never reassigned; getTypes and both
     * getConfigurations overloads read only this field.
     */
    private final Configurations configurations;
    /**
     * Set by setMessages and null until then; getDiffTreeIndex, getAhbDiffIndex and getDescription
     * dereference it without a check.
     */
    private Configurations configs;

    private Configurations.Configuration leftMessage;
    private Configurations.Configuration rightMessage;

    /**
     * Aktuelle nachrichten setzen und upgrade daten nachladen
     */
    public void setMessages(Configurations.Configuration msgOne, Configurations.Configuration msgTwo) {
        // The TreeSet puts the two arguments in natural order, so the resource name from
        // Configurations.getName is the same whichever argument comes first; if both compare equal
        // only one entry remains.
        SortedSet<Configurations.Configuration> set = new TreeSet<>();
        set.add(msgOne);
        set.add(msgTwo);
        // Jetzt beide upgrade daten eins nachladen
        LicenseInfo li = new LicenseInfo();
        this.configs = Configurations.fromResource(Configurations.getName(set) + ".jvw", li.getDecryptionKey());
        // The set is reused, so left and right come from the loaded resource rather than straight
        // from the arguments.
        set.clear();
        set.addAll(configs.getConfigurations());
        // first and last throw NoSuchElementException if the loaded resource holds no
        // configurations.
        this.leftMessage = set.first();
        this.rightMessage = set.last();
    }

    /**
     * Sortierte bestand aller typen zurückgeben
     */
    public Set<Message.Type> getTypes() {
        Set<Message.Type> set = configurations.getConfigurations().stream().map(c -> c.getMessage().getType()).collect(Collectors.toSet());
        // Sorting by enum name gives alphabetical order rather than declaration order; toSet has
        // already removed duplicate types.
        TreeSet<Message.Type> types = new TreeSet<>((a, b) -> a.name().compareTo(b.name()));
        types.addAll(set);
        return types;

    }

    /**
     * Konfigurationen aus den upgrade daten je zwei aufeinanderfolgender Konfigurationen
     * gleichen nachrichtentyps laden.
     */

    public SortedSet<Configurations.Configuration> getConfigurations() {
        // The headers are sorted in natural order and the loop pairs only neighbours in that order
        // that share a message type; for X1, X2, X3 of one type, resources for (X1,X2) and (X2,X3)
        // are loaded and merged.
        TreeSet<Configurations.Configuration> cfgsHeaders = new TreeSet<>(
                this.configurations.getConfigurations().parallelStream().collect(Collectors.toSet()));
        TreeSet<Configurations.Configuration> cfgs = new TreeSet<>();

        LicenseInfo li = new LicenseInfo();
        Configurations.Configuration prev = null;
        for (Configurations.Configuration cfg : cfgsHeaders) {
            if (prev != null && prev.getMessage().getType().equals(cfg.getMessage().getType())) {
                TreeSet<Configurations.Configuration> set = new TreeSet<>();
                set.add(prev);
                set.add(cfg);
                // This local variable shadows the field of the same name, so the field is never
                // changed here.
                Configurations configurations = Configurations.fromResource(Configurations.getName(set) + ".jvw", li.getDecryptionKey());
                set.clear();
                // Configurations that compare equal across several loaded resources collapse into
                // one entry of the result.
                cfgs.addAll(configurations.getConfigurations());
            }
            prev = cfg;
        }
        return cfgs;
    }

    /**
     * Konfigurationen zum angegebenen nachrichtentyp zurückgeben.
     */

    public SortedSet<Configurations.Configuration> getConfigurations(Message.Type type) {
        // A null type gives an empty sorted set instead of failing in the filter.
        if (type == null) return Collections.emptySortedSet();
        return new TreeSet<>(this.configurations
                .getConfigurations()
                .parallelStream()
                .filter(c -> type.equals(c.getMessage().getType()))
                .collect(Collectors.toSet()));
    }

    /**
     * Vergleichensetzing von links und rechts zurückgeben
     */
    @Override
    public DiffTreeIndex getDiffTreeIndex(Message left, Message right) {
        return configs.getDiffTreeIndex(left, right);
    }

    /**
     * AHB vergleichensetzing der linken und rechten konfiguration zur nachricht
     */
    @Override
    public AhbDiffIndex getAhbDiffIndex(Configurations.Configuration left, Configurations.Configuration right) {
        return configs.getAhbDiffIndex(left, right);
    }

    /**
     * Beschreibung auf anforderung zurückgeben.
     */
    @Override
    public String getDescription(String checkIdentifier, String bdewVersion) {
        return configs.getDescription(checkIdentifier, bdewVersion);
    }

    @Override
    public boolean isNew(CheckIdentifier checkIdentifier) {
        // Compares the current left and right pair; if there is no index for that pair the check
        // answers false.
        AhbDiffIndex ahbDiffIndex = getAhbDiffIndex(getLeftMessage(), getRightMessage());
        return ahbDiffIndex != null && ahbDiffIndex.isNew(checkIdentifier);
    }

    @Override
    public boolean isDeleted(CheckIdentifier checkIdentifier) {
        // Same pair lookup as isNew; a missing index means nothing is reported as deleted.
        AhbDiffIndex ahbDiffIndex = getAhbDiffIndex(getLeftMessage(), getRightMessage());
        return ahbDiffIndex != null && ahbDiffIndex.isDeleted(checkIdentifier);
    }

    @Override
    public boolean isChanged(CheckIdentifier checkIdentifier) {
        // Same pair lookup as isNew; a missing index means nothing is reported as changed.
        AhbDiffIndex ahbDiffIndex = getAhbDiffIndex(getLeftMessage(), getRightMessage());
        return ahbDiffIndex != null && ahbDiffIndex.isChanged(checkIdentifier);
    }

    /**
     * JimpediConfig zur anforderung nachrichten zurückgeben..
     */
    public Configuration getJimpediConfig(Configurations.Configuration conf) {
        // Reads the main ".edifact" resource together with the matching ".jim" resource; the
        // lambda turns each resource name into a reader over its decrypted text.
        JsonConfigurationPersistenceService service = new JsonConfigurationPersistenceService();
        String fileId = "Data." + conf.getKey();
        String key = new LicenseInfo().getDecryptionKey();
        try {
            return service.read(fileId + ".edifact", Objects.asSet(fileId + ".jim"), f -> new StringReader(Configurations.stringFromResource(f, key)));
        } catch (IOException | ConfigurationParseException e) {
            // Checked read and parse errors are logged and rethrown unchecked, so callers need no
            // throws clause.
            log.error("Error while reading resources.", e);
            throw new RuntimeException("Error while reading resources.", e);
        }
    }

    /**
     * Zurückgeben die dazu muka
     */
    public JBdewMessage getJBdewMessage(Configurations.Configuration conf, String ahbCheckIdentifier) {
        // The name holds the configuration key and the check identifier; key "K" with identifier
        // "11001" gives "Data.K.11001.muka".
        String fileId = "Data." + conf.getKey() + "." + ahbCheckIdentifier + ".muka";
        String key = new LicenseInfo().getDecryptionKey();
        JBdewMessages jBdewMessages = JBdewMessages.fromJson(Configurations.stringFromResource(fileId, key));
        // Only the first message of the decoded resource is returned; any further ones are
        // ignored.
        return Tools.first(jBdewMessages.getMessages());
    }


    /**
     * Zurückgeben die dazu mukex gefunden.
     */

    public JBdewExecutorMessage getJBdewExecutorMessage(Configurations.Configuration conf, String ahbCheckIdentifier) {
        // Built like the muka name but with the ".mukex" suffix; key "K" with identifier "11001"
        // gives "Data.K.11001.mukex".
        String fileId = "Data." + conf.getKey() + "." + ahbCheckIdentifier + ".mukex";
        String key = new LicenseInfo().getDecryptionKey();
        JBdewExecutorMessages jBdewExecutorMessages = JBdewExecutorMessages.fromJson(Configurations.stringFromResource(fileId, key));
        // As in getJBdewMessage, only the first executor message is used.
        return Tools.first(jBdewExecutorMessages.getExecutorMessages());
    }


    /**
     * Konstruktor
     */
    public Model(Configurations configurations) {
        // Only stores the list; configs, leftMessage and rightMessage stay null until setMessages
        // is called.
        this.configurations = configurations;
    }
    @Override
    public Configurations.Configuration getLeftMessage() {
        // Null until setMessages has run; afterwards it is the first configuration of the loaded
        // pair resource.
        return leftMessage;
    }

    @Override
    public Configurations.Configuration getRightMessage() {
        // Null until setMessages has run; afterwards it is the last configuration of the loaded
        // pair resource.
        return rightMessage;
    }
}
