/*
 * Links a MIG path string to a list of conditions, which is held by reference;
 * JBdewExecutorMessage carries a list of these bindings.
 */
package com.pritario.bpo.json.bdew.configuration;

import java.util.List;

public class JBdewBinding {

    private final String migPath;
    private final List<JBdewCondition> conditions;


    public JBdewBinding(String migPath, List<JBdewCondition> conditions) {
        this.migPath = migPath;
        this.conditions = conditions;
    }

    public String getMigPath() {
        return migPath;
    }

    public List<JBdewCondition> getConditions() {
        return conditions;
    }
}
