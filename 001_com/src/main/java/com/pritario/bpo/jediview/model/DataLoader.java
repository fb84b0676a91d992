package com.pritario.bpo.jediview.model;

import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.JBdewMessages;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessages;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.jsonconfig.ConfigurationParseException;
import com.pritario.bpo.rcutil.edifact.jsonconfig.JsonConfigurationPersistenceService;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restores Edifact MIG resources from the available resource file.
 */
public class DataLoader {

    private static final Logger log = LoggerFactory.getLogger(DataLoader.class);

    /**
     * Reads the BDEW resource 'jimpedi' and returns its configuration.
     *
     * @param conf The configuration for which to load the BDEW resources from.
     * @return The configuration read from the resources.
     */
    public Configuration getJimpediConfig(ViewConfiguration conf) {
        // The main resource is "Data.<key>.edifact" with "Data.<key>.jim" as its only companion.
        // Each requested resource is read through ConfigurationFiler with the license decryption
        // key.
        JsonConfigurationPersistenceService service = new JsonConfigurationPersistenceService();
        String fileId = "Data." + conf.getKey();
        String key = new LicenseInfo().getDecryptionKey();

        try {
            return service.read(fileId + ".edifact", Collections.singleton(fileId + ".jim"), f -> new StringReader(ConfigurationFiler.stringFromResource(f, key)));
        } catch (IOException | ConfigurationParseException e) {
            log.error("Error while reading resources.", e);
            // Read and parse failures are logged and rethrown unchecked, so this method never
            // returns null.
            throw new RuntimeException("Error while reading resources.", e);
        }
    }

    /**
     * Reads the BDEW resource 'muka' for a specific identifier and returns the EDIFACT-MIG.
     *
     * @param conf               The configuration for which to load the BDEW resources from.
     * @param ahbCheckIdentifier The identifier of the messageCheck.
     * @return The EDIFACT-MIG.
     */
    public JBdewMessage getJBdewMessage(ViewConfiguration conf, String ahbCheckIdentifier) {
        // E.g. key K and identifier ID give "Data.K.ID.muka".
        String fileId = "Data." + conf.getKey() + "." + ahbCheckIdentifier + ".muka";
        String key = new LicenseInfo().getDecryptionKey();

        JBdewMessages jBdewMessages = JBdewMessages.fromJson(ConfigurationFiler.stringFromResource(fileId, key));
        // Only the first message is used; null when the resource holds none.
        return jBdewMessages.getMessages().stream().findFirst().orElse(null);
    }

    /**
     * Reads the BDEW resource 'mukex' (executor) for a specific identifier and returns the EDIFACT-Executor.
     *
     * @param conf               The configuration for which to load the BDEW resources from.
     * @param ahbCheckIdentifier The identifier of the messageCheck.
     * @return The EDIFACT-Executor.
     */
    public JBdewExecutorMessage getJBdewExecutorMessage(ViewConfiguration conf, String ahbCheckIdentifier) {
        String fileId = "Data." + conf.getKey() + "." + ahbCheckIdentifier + ".mukex";
        String key = new LicenseInfo().getDecryptionKey();

        JBdewExecutorMessages jBdewExecutorMessages = JBdewExecutorMessages.fromJson(ConfigurationFiler.stringFromResource(fileId, key));
        // Only the first executor message is used; null when there is none.
        return jBdewExecutorMessages.getExecutorMessages().stream().findFirst().orElse(null);
    }

}
