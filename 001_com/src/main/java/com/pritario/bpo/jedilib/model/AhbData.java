package com.pritario.bpo.jedilib.model;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Die Simple AHB Element.
 */
@Getter
@Setter
public class AhbData {
    /**
     * ahb definition path
     */
    private List<String> ahbPath;

    /**
     * message path
     */
    private List<String> migPath;
    /**
     * das AHB Element Pflichtfeld Status
     */
    private AhbValue.AhbState state = null;
    /**
     * die AHB Expression
     */
    private String expression = null;

    /**
     * die AHB Expression
     */
    private String ahbExpression = null;
    /**
     * die Liste der Bedingungen
     */
    private List<String> conditions = null;

    /**
     * Both paths are stored as given and are not copied.
     */
    public AhbData(final List<String> ahbPath, final List<String> migPath) {
        this.ahbPath = ahbPath;
        this.migPath = migPath;
    }

    /**
     * ahbExpression is not checked, so an entry holding only ahbExpression counts as empty and is
     * removed by AbstractAhbMessage.cleanup.
     */
    public final boolean isEmpty() {
        return state == null && expression == null && conditions == null;
    }
}
