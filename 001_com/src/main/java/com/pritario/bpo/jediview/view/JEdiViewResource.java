/*
 * Implementing resources inherit a default getBaseNames that returns a set built from the names
 * jediview and jedilib.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.Resource;

import de.miroria.tools.Objects;

import java.util.Set;

public interface JEdiViewResource extends Resource {
    @Override
    default Set<String> getBaseNames() {
        return Objects.asSet(new String[]{"jediview", "jedilib"});
    }
}
