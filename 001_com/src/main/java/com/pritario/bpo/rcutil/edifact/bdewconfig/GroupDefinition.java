/*
 * Models a group of parts, either segments or nested groups, identified by a group number and kept
 * in order. Every constructor creates the part list, copying it when one is given. A parent, if
 * passed, is stored by PartDefinition. The order of the parts matters, because
 * SegmentDefinition.isGroupTrigger treats the first part of a group as its trigger.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import java.util.ArrayList;
import java.util.List;

public class GroupDefinition extends PartDefinition {

    private int group;
    private List<PartDefinition> partDefinitions;

    public GroupDefinition() {
        super();
        createEmptyDefinitions();
    }

    public GroupDefinition(boolean mandatory, int maxRepeat, int group) {
        super(mandatory, maxRepeat);
        this.group = group;
        createEmptyDefinitions();
    }

    public GroupDefinition(boolean mandatory, int maxRepeat, int group, GroupDefinition parent) {
        super(mandatory, maxRepeat, parent);
        this.group = group;
        createEmptyDefinitions();
    }

    public GroupDefinition(boolean mandatory, int maxRepeat, int group, List<PartDefinition> partDefinitions) {
        super(mandatory, maxRepeat);
        this.group = group;
        createAndFillDefinitions(partDefinitions);
    }

    public GroupDefinition(boolean mandatory, int maxRepeat, int group, GroupDefinition parent, List<PartDefinition> partDefinitions) {
        super(mandatory, maxRepeat, parent);
        this.group = group;
        createAndFillDefinitions(partDefinitions);
    }

    private void createAndFillDefinitions(List<PartDefinition> partDefinitions) {
        this.partDefinitions = new ArrayList<>(partDefinitions.size());
        this.partDefinitions.addAll(partDefinitions);
    }

    private void createEmptyDefinitions() {
        partDefinitions = new ArrayList<>();
    }

    /**
     * Does not set the added part's parent; isGroupTrigger reads getParent(), so that link has to
     * come from the part's constructor or from setParent.
     */
    public GroupDefinition addPartDefinition(PartDefinition partDefinition) {
        this.partDefinitions.add(partDefinition);
        return this;
    }

    /**
     * Removes by equals, which PartDefinition, GroupDefinition and SegmentDefinition do not
     * override, so only the same instance goes, and only its first occurrence; removing the first
     * part changes which segment counts as the trigger.
     */
    public GroupDefinition removePartDefinition(PartDefinition partDefinition) {
        this.partDefinitions.remove(partDefinition);
        return this;
    }

    public GroupDefinition setPartDefinitions(List<PartDefinition> partDefinitions) {
        this.partDefinitions.clear();
        this.partDefinitions.addAll(partDefinitions);
        return this;
    }

    public int getGroup() {
        return this.group;
    }

    public List<PartDefinition> getPartDefinitions() {
        return this.partDefinitions;
    }

    @Override
    public String toString() {
        return "GroupDefinition(group=" + this.getGroup() + ", partDefinitions=" + this.getPartDefinitions() + ")";
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
