package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

import java.util.HashMap;

/**
 * Named statement parameters; add returns this so calls can be chained.
 */
public class Args extends HashMap<String, Object> {

    public Args() {
    }

    public Args(int initialCapacity) {
        super(initialCapacity);
    }

    public Args add(String name, Object value) {
        put(name, value);
        return this;
    }
}
