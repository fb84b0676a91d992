/*
 * Binds a Message to its AHB messages and adds a key, computed from the configuration, that is
 * kept out of the JSON.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.json.jediview.model.AhbMessage;

import java.util.Collection;

public class ViewConfiguration extends AbstractConfiguration<ViewConfiguration, AhbMessage> {

    /**
     * Marked transient, so Gson leaves it null on reading until validateJsonInstance computes it
     * again.
     */
    private transient String key;

    public ViewConfiguration(Message message, Collection<AhbMessage> ahbMessages) {
        super(message, ahbMessages);
        this.key = calculateKey();
    }

    /**
     * Overridden only to call super; declaring it in this package lets ConfigurationFiler call it.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Recomputes the key, then links every AHB message to this configuration's message in
     * parallel, then runs the inherited step.
     */
    @Override
    protected void validateJsonInstance() {
        this.key = calculateKey();
        getAhbMessages().parallelStream().forEach(m -> m.validateJsonInstance(getMessage()));
        super.validateJsonInstance();
    }

    /**
     * INSTANCE is a shared jsonizer whose fromGsonString reads one ViewConfiguration from JSON
     * text.
     */
    public static class ViewConfigurationJsonizer extends AbstractConfigurationJsonizer {
        public static final ViewConfigurationJsonizer INSTANCE = new ViewConfigurationJsonizer();

        public ViewConfiguration fromGsonString(String conf) {
            return fromGsonString(ViewConfiguration.class, conf);
        }
    }
}
