/*
 * Supplies the bundle base names jediview and jedilib to every implementing type, as a new mutable
 * set on each call.
 */
package com.pritario.bpo.jediview.util;

import com.pritario.bpo.jedilib.view.Resource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface JEdiViewResource extends Resource {



    @Override
    default Set<String> getBaseNames() {
        return new HashSet<>(Arrays.asList("jediview", "jedilib"));
    }

}
