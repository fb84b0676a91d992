/*
 * Holds one rule entry, made of a class name, a not flag and a parameter string, all stored as
 * given; the two-argument constructor sets not to false.
 */
package com.pritario.bpo.json.bdew.configuration;

public class JBdewRule {

    private final String className;
    private final boolean not;
    private final String param;


    public JBdewRule(String className, String param) {
        this(className, false, param);
    }

    public String getClassName() {
        return className;
    }

    public boolean isNot() {
        return not;
    }

    public String getParam() {
        return param;
    }

    public JBdewRule(String className, boolean not, String param) {
        this.className = className;
        this.not = not;
        this.param = param;
    }
}
