/*
 * Pairs a JBdewOperator with a list of rules kept by reference; JBdewOperator.execute combines
 * with || for OR, and with && for AND and MONO.
 */
package com.pritario.bpo.json.bdew.configuration;

import java.util.List;

public class JBdewRuleSet {

    private final JBdewOperator operator;
    private final List<JBdewRule> rules;

    public JBdewRuleSet(JBdewOperator operator, List<JBdewRule> rules) {
        this.operator = operator;
        this.rules = rules;
    }

    public JBdewOperator getOperator() {
        return operator;
    }

    public List<JBdewRule> getRules() {
        return rules;
    }
}
