/*
 * Leaf of the message tree: a code value with its description. getChildren always returns an empty
 * list, so restoreParent and other walks over children stop here, and the code is the last entry
 * of getPath.
 */
package com.pritario.bpo.json.mig;

import java.util.Collections;
import java.util.List;

public final class JMigCode extends JMigItem<JMigItem<?>> {

    private final String code;
    private final String description;

    @Override
    public List<JMigItem<?>> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public String getPathId() {
        return getCode();
    }

    public String getCode() {
        return this.code;
    }
    public String getDescription() {
        return this.description;
    }

    public JMigCode(final String code, final String description) {
        this.code = code;
        this.description = description;
    }
}
