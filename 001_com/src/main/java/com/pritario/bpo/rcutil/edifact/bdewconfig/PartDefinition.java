/*
 * Base for the parts of a message structure, holding a mandatory flag, the maximum repeat count
 * and a link up to the enclosing GroupDefinition.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

@SuppressWarnings("PMD.DataClass")
public class PartDefinition {

    private boolean mandatory;
    private int maxRepeat;
    /**
     * The field is transient, and Gson skips transient fields by default, so parts read through
     * Deserializers keep a null parent until setParent is called; isGroupTrigger needs it to be
     * set.
     */
    private transient GroupDefinition parent;

    public PartDefinition(boolean mandatory, int maxRepeat) {
        this.mandatory = mandatory;
        this.maxRepeat = maxRepeat;
    }

    public PartDefinition(boolean mandatory, int maxRepeat, GroupDefinition parent) {
        this(mandatory, maxRepeat);
        this.parent = parent;
    }

    public PartDefinition() {
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public int getMaxRepeat() {
        return this.maxRepeat;
    }

    public GroupDefinition getParent() {
        return this.parent;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setMaxRepeat(int maxRepeat) {
        this.maxRepeat = maxRepeat;
    }

    public void setParent(GroupDefinition parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "PartDefinition(mandatory=" + this.isMandatory() + ", maxRepeat=" + this.getMaxRepeat() + ", parent=" + this.getParent() + ")";
    }
}
