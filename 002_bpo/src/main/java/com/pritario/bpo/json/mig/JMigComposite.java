/*
 * Segment child that groups simple elements; it holds four strings and uses its code as the path
 * id. Its JSON carries no "qualifier" key, which is how SegmentChildDeserializer tells it apart
 * from JMigSimple.
 */
package com.pritario.bpo.json.mig;

public final class JMigComposite extends JMigSegmentChild<JMigSimple> {

    private final String code;
    private final String name;
    private final String stdSt;
    private final String bdewSt;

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

    public JMigComposite(final String code, final String name, final String stdSt, final String bdewSt) {
        this.code = code;
        this.name = name;
        this.stdSt = stdSt;
        this.bdewSt = bdewSt;
    }
}
