/*
 * Group node whose children are further groups or segments, so groups can nest to any depth below
 * groupZero.
 */
package com.pritario.bpo.json.mig;

public final class JMigGroup extends JMigGroupChild<JMigGroupChild<?>> {

    public JMigGroup(final String bez, final String stdSt, final String bdewSt, final String bdewMaxWdh,
                     final String name) {
        super(bez, stdSt, bdewSt, bdewMaxWdh, name);
    }
}
