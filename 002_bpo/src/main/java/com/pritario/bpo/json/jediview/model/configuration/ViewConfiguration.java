/*
 * Configuration model for AHB messages on top of the generic configuration base, with a serialized
 * newVersion flag and a cached key. The key is computed at construction and recomputed in
 * validateJsonInstance. That method also validates every AHB message against the configuration's
 * message before the base validation runs. A nested jsonizer singleton turns JSON strings into
 * this type.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jeditools.tools.OrderedJsonSerializer;
import com.pritario.bpo.json.jediview.model.AhbMessage;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

public class ViewConfiguration extends AbstractConfiguration<ViewConfiguration, AhbMessage> {

  /**
   * Transient, so it is not restored from JSON. validateJsonInstance therefore recomputes it after
   * deserialization, and getKey returns this cached value.
   */
  private transient String key = calculateKey();

  @Getter
  @Setter
  @OrderedJsonSerializer.Order(number = 500)
  private boolean newVersion;

  public static class ViewConfigurationJsonizer extends AbstractConfigurationJsonizer {

    public static final ViewConfigurationJsonizer INSTANCE = new ViewConfigurationJsonizer();

    public ViewConfiguration fromGsonString(String conf) {
      return fromGsonString(ViewConfiguration.class, conf);
    }
  }

  public ViewConfiguration(Message message, Collection<AhbMessage> ahbMessages) {
    super(message, ahbMessages);
  }

  @Override
  protected void cleanup() {
    super.cleanup();
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  protected void validateJsonInstance() {
    key = calculateKey();
    getAhbMessages().parallelStream().forEach(m -> m.validateJsonInstance(getMessage()));
    super.validateJsonInstance();
  }
}
