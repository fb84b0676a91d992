package com.pritario.bpo.json.ahb.base;

/**
 * Base of the AHB nodes that are addressed by a string id.
 */
public abstract class JAhbIdentifiable implements IJAhbIdentifiable {

    private String id;

    protected JAhbIdentifiable(String id) {

        this.id = id;
    }

    @Override
    public final String getId() {

        return id;
    }

    @Override
    public final void setId(String id) {

        this.id = id;
    }
}
