/*
 * Groups rule sets under an id and a JBdewOperator and keeps the list by reference. It sits
 * between JBdewBinding, which lists conditions, and JBdewRuleSet, which lists rules.
 */
package com.pritario.bpo.json.bdew.configuration;

import java.util.List;

public class JBdewCondition {

    private final String id;
    private final JBdewOperator operator;
    private final List<JBdewRuleSet> ruleSets;


    public JBdewCondition(String id, JBdewOperator operator, List<JBdewRuleSet> ruleSets) {
        this.id = id;
        this.operator = operator;
        this.ruleSets = ruleSets;
    }

    public String getId() {
        return id;
    }

    public JBdewOperator getOperator() {
        return operator;
    }

    public List<JBdewRuleSet> getRuleSets() {
        return ruleSets;
    }
}
