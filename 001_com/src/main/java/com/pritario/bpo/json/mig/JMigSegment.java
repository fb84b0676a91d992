/*
 * A final segment node that hands five descriptive strings to its group-child superclass and also
 * keeps a separate rawName string, exposed through a getter.
 */
package com.pritario.bpo.json.mig;

public final class JMigSegment extends JMigGroupChild<JMigSegmentChild> {
    
    private final String rawName;
    
    public JMigSegment(String bez, String stdSt, String bdewSt, String bdewMaxWdh, String name, String rawName) {
        super(bez, stdSt, bdewSt, bdewMaxWdh, name);
        this.rawName = rawName;
    }
    
    public String getRawName() { return rawName; }
}
