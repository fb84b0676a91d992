/*
 * Segment node inside a group; its children are composites or simple elements, and it adds rawName
 * and nr to the shared fields. When JSON is read, any bez not of the form SG plus digits lands
 * here.
 */
package com.pritario.bpo.json.mig;

public final class JMigSegment extends JMigGroupChild<JMigSegmentChild<?>> {

    private final String rawName;
    private final String nr;

    public JMigSegment(final String bez, final String stdSt, final String bdewSt, final String bdewMaxWdh,
                       final String name, final String rawName, final String nr) {
        super(bez, stdSt, bdewSt, bdewMaxWdh, name);

        this.rawName = rawName;
        this.nr = nr;
    }

    public String getRawName() {
        return this.rawName;
    }
    public String getNr() {
        return this.nr;
    }
}
