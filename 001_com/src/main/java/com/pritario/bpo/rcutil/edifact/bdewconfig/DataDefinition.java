/*
 * Base for the data elements of a segment, holding whether the element is mandatory, its repeat
 * count and its code; Deserializers decides from the JSON whether a SimpleDefinition or a
 * CompositeDefinition is built.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

@SuppressWarnings("PMD.DataClass")
public class DataDefinition {

    private boolean mandatory;
    private int repeat;
    private String code;

    /**
     * Leaves mandatory false, repeat 0 and code null until setters or Gson fill them.
     */
    public DataDefinition() {
    }

    public DataDefinition(boolean mandatory, int repeat, String code) {
        this.mandatory = mandatory;
        this.repeat = repeat;
        this.code = code;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public String getCode() {
        return this.code;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "DataDefinition(mandatory=" + this.isMandatory() + ", repeat=" + this.getRepeat() + ", code=" + this.getCode() + ")";
    }
}
