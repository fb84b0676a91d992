/*
 * Simple element of a segment or composite, whose children are codes; its code is the path id. All
 * fields are fixed at construction except the qualifier flag, which setQualifier can change.
 */
package com.pritario.bpo.json.mig;

public final class JMigSimple extends JMigSegmentChild<JMigCode> {

    private final String code;
    private final String name;
    private final String stdSt;
    private final String bdewSt;
    private final String bdewFormat;
    /**
     * Not final, unlike the other fields; as a primitive it is always written to JSON, and that
     * key is what marks a segment child as JMigSimple when reading.
     */
    private boolean qualifier;

    public JMigSimple(final String code, final String name, final String stdSt, final String bdewSt, final String bdewFormat,
                      boolean qualifier) {
        this.code = code;
        this.name = name;
        this.stdSt = stdSt;
        this.bdewSt = bdewSt;
        this.bdewFormat = bdewFormat;
        this.qualifier = qualifier;
    }

    @Override
    public String getPathId() {
        return getCode();
    }

    public String getCode() {
        return this.code;
    }
    public String getName() {
        return this.name;
    }
    public String getStdSt() {
        return this.stdSt;
    }
    public String getBdewSt() {
        return this.bdewSt;
    }
    public String getBdewFormat() {
        return this.bdewFormat;
    }
    public boolean isQualifier() {
        return this.qualifier;
    }
    public void setQualifier(boolean qualifier) {
        this.qualifier = qualifier;
    }
}
