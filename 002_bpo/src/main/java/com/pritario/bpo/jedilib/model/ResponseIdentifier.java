/*
 * Holds a check identifier and an optional list of mapping strings; getMapping returns an empty
 * list instead of null while no mapping is set.
 */
package com.pritario.bpo.jedilib.model;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * <p>An identifier to check for in a segment.</p>
 */
@Data
public class ResponseIdentifier {

    private CheckIdentifier checkIdentifier;
    private List<String> mapping;

    public ResponseIdentifier(CheckIdentifier checkIdentifier) {
        this.checkIdentifier = checkIdentifier;
    }

    public List<String> getMapping() {
        if (mapping == null) {
            return Collections.emptyList();
        }
        return mapping;
    }
}
