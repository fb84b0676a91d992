/*
 * Supplies the left and right configurations to compare; update and the current configuration
 * default to a no-op and null.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;

public interface DiffConfigInput<C extends AbstractConfiguration> {

    default void update() { }
    default C getCurrentMessage() { return null; }
    C getLeftMessage();
    C getRightMessage();

}
