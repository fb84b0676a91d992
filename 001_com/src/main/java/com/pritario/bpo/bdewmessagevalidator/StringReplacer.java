/*
 * Maps whole expression strings to replacement text that subclasses register through
 * addReplacement; replace returns the input unchanged when there is no exact match.
 */
package com.pritario.bpo.bdewmessagevalidator;

import java.util.HashMap;
import java.util.Map;

public abstract class StringReplacer {
    private final Map<String, String> replacements = new HashMap<>();

    protected void addReplacement(String s, String replacement) {
        replacements.put(s, replacement);
    }

    public String replace(String expression) {
        String replacement = replacements.get(expression);
        return replacement != null ? replacement : expression;
    }
}
