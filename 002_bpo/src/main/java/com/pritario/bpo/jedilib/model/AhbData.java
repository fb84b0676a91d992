/*
 * Mutable holder that pairs an AHB path and a MIG path with an optional state, expressions,
 * description and conditions, all exposed through Lombok getters and setters.
 */
package com.pritario.bpo.jedilib.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AhbData {

    private List<String> ahbPath;

    private List<String> migPath;

    private AhbValue.AhbState state = null;

    private String expression = null;

    private String ahbExpression = null;

    private String ahbDescription = null;

    private List<String> conditions = null;

    public AhbData(List<String> ahbPath, List<String> migPath) {
        super();
        this.ahbPath = ahbPath;
        this.migPath = migPath;
    }

    /**
     * Only state, expression and conditions count here; the paths, ahbExpression and
     * ahbDescription are ignored.
     */
    public final boolean isEmpty() {
        return state == null && expression == null && conditions == null;
    }

}
