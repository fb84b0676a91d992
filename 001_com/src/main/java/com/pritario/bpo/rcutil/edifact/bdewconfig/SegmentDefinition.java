/*
 * Defines a segment part by its name, a list of qualifiers with the qualifierIndex and
 * qualifierCompositeIndex values, a concatValuesOnRepeat flag and an ordered list of data
 * definitions. Every constructor, the no-argument one included, replaces both lists with fresh
 * ArrayLists, filled with copies of the given collections where they are passed. The add, remove
 * and set methods therefore work on lists owned by this object, and the getters return those live
 * lists. isGroupTrigger links the segment to its parent GroupDefinition, whose first part it
 * checks.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SegmentDefinition extends PartDefinition {

    private String name;
    private Collection<String> qualifiers;
    private int qualifierIndex;
    private int qualifierCompositeIndex;
    private boolean concatValuesOnRepeat;
    /**
     * The empty-list initializer never survives construction, since every constructor replaces it
     * with an ArrayList; Collections.emptyList is immutable, so an add against it would throw
     * UnsupportedOperationException. When Gson reads a segment, the JSON dataDefinitions entries
     * go through the DataDefinition adapter in Deserializers and become SimpleDefinition or
     * CompositeDefinition objects.
     */
    private List<DataDefinition> dataDefinitions = Collections.emptyList();

    /**
     * Gson uses this constructor when the PartDefinition adapter chooses a segment, so qualifiers
     * or dataDefinitions missing from the JSON leave empty lists rather than null.
     */
    public SegmentDefinition() {
        super();
        createEmptyDefinitions();
    }

    public SegmentDefinition(boolean mandatory,
                             int maxRepeat,
                             String name,
                             int qualifierIndex,
                             int qualifierCompositeIndex,
                             int specifierIndex,
                             int specifierCompositeIndex,
                             boolean concatValuesOnRepeat) {
        super(mandatory, maxRepeat);
        assignFields(name, qualifierIndex, qualifierCompositeIndex, specifierIndex, specifierCompositeIndex, concatValuesOnRepeat);
        createEmptyDefinitions();
    }

    public SegmentDefinition(boolean mandatory,
                             int maxRepeat,
                             GroupDefinition parent,
                             String name,
                             int qualifierIndex,
                             int qualifierCompositeIndex,
                             int specifierIndex,
                             int specifierCompositeIndex,
                             boolean concatValuesOnRepeat) {
        super(mandatory, maxRepeat, parent);
        assignFields(name, qualifierIndex, qualifierCompositeIndex, specifierIndex, specifierCompositeIndex, concatValuesOnRepeat);
        createEmptyDefinitions();
    }

    public SegmentDefinition(boolean mandatory,
                             int maxRepeat,
                             String name,
                             int qualifierIndex,
                             int qualifierCompositeIndex,
                             int specifierIndex,
                             int specifierCompositeIndex,
                             boolean concatValuesOnRepeat,
                             Collection<String> qualifiers,
                             Collection<String> specifiers,
                             List<DataDefinition> dataDefinitions) {
        super(mandatory, maxRepeat);
        assignFields(name, qualifierIndex, qualifierCompositeIndex, specifierIndex, specifierCompositeIndex, concatValuesOnRepeat);
        createAndFillDefinitions(qualifiers, specifiers, dataDefinitions);
    }

    public SegmentDefinition(boolean mandatory,
                             int maxRepeat,
                             GroupDefinition parent,
                             String name,
                             int qualifierIndex,
                             int qualifierCompositeIndex,
                             int specifierIndex,
                             int specifierCompositeIndex,
                             boolean concatValuesOnRepeat,
                             Collection<String> qualifiers,
                             Collection<String> specifiers,
                             List<DataDefinition> dataDefinitions) {
        super(mandatory, maxRepeat, parent);
        assignFields(name, qualifierIndex, qualifierCompositeIndex, specifierIndex, specifierCompositeIndex, concatValuesOnRepeat);
        createAndFillDefinitions(qualifiers, specifiers, dataDefinitions);
    }


    private void assignFields(String name, int qualifierIndex, int qualifierCompositeIndex, int specifierIndex, int specifierCompositeIndex, boolean concatValuesOnRepeat) {
        this.name = name;
        this.qualifierIndex = qualifierIndex;
        this.qualifierCompositeIndex = qualifierCompositeIndex;
        this.concatValuesOnRepeat = concatValuesOnRepeat;
    }

    private void createEmptyDefinitions() {
        this.qualifiers = new ArrayList<>();
        this.dataDefinitions = new ArrayList<>();
    }

    /**
     * Copies the arguments, so later changes to the caller's collections do not reach this
     * segment; null for qualifiers or dataDefinitions fails with a NullPointerException on size().
     */
    private void createAndFillDefinitions(Collection<String> qualifiers, Collection<String> specifiers, List<DataDefinition> dataDefinitions) {
        this.qualifiers = new ArrayList<>(qualifiers.size());
        this.qualifiers.addAll(qualifiers);
        this.dataDefinitions = new ArrayList<>(dataDefinitions.size());
        this.dataDefinitions.addAll(dataDefinitions);
    }

    /**
     * Refills the list in place; passing getQualifiers() itself empties it, because clear runs
     * before addAll.
     */
    public SegmentDefinition setQualifiers(Collection<String> qualifiers) {
        this.qualifiers.clear();
        this.qualifiers.addAll(qualifiers);
        return this;
    }

    /**
     * Qualifiers are kept in an ArrayList, so duplicates are allowed and insertion order is kept.
     */
    public SegmentDefinition addQualifier(String qualifier) {
        this.qualifiers.add(qualifier);
        return this;
    }

    /**
     * ArrayList.remove drops only the first equal qualifier, so a value that was added twice needs
     * two calls.
     */
    public SegmentDefinition removeQualifier(String qualifier) {
        this.qualifiers.remove(qualifier);
        return this;
    }

    public SegmentDefinition setSpecifiers(Collection<String> specifiers) {
        return this;
    }

    public SegmentDefinition addSpecifier(String specifier) {
        return this;
    }

    public SegmentDefinition removeSpecifier(String specifier) {
        return this;
    }

    public SegmentDefinition addDataDefinition(DataDefinition dataDefinition) {
        this.dataDefinitions.add(dataDefinition);
        return this;
    }

    /**
     * Matching uses the equals method of the stored elements and removes only the first match.
     */
    public SegmentDefinition removeDataDefinition(DataDefinition dataDefinition) {
        this.dataDefinitions.remove(dataDefinition);
        return this;
    }

    public SegmentDefinition setDataDefinitions(Collection<DataDefinition> dataDefinitions) {
        this.dataDefinitions.clear();
        this.dataDefinitions.addAll(dataDefinitions);
        return this;
    }

    /**
     * True only when this exact segment is the first part of its parent group, since equals is not
     * overridden here: for a group with parts [segA, segB], segA is the trigger and segB is not.
     * The parent must be set and its part list must not be empty, otherwise this throws
     * NullPointerException or IndexOutOfBoundsException.
     */
    public boolean isGroupTrigger() {
        return this.equals(getParent().getPartDefinitions().get(0));
    }

    public String getName() {
        return this.name;
    }

    public Collection<String> getQualifiers() {
        return this.qualifiers;
    }

    public int getQualifierIndex() {
        return this.qualifierIndex;
    }

    public int getQualifierCompositeIndex() {
        return this.qualifierCompositeIndex;
    }

    public boolean isConcatValuesOnRepeat() {
        return this.concatValuesOnRepeat;
    }

    /**
     * Returns the live list, so callers that modify it change this segment.
     */
    public List<DataDefinition> getDataDefinitions() {
        return this.dataDefinitions;
    }

    @Override
    public String toString() {
        return "SegmentDefinition(name=" + this.getName() + ", qualifiers=" + this.getQualifiers() + ", qualifierIndex=" + this.getQualifierIndex() + ", qualifierCompositeIndex=" + this.getQualifierCompositeIndex() + ", concatValuesOnRepeat=" + this.isConcatValuesOnRepeat() + ", dataDefinitions=" + this.getDataDefinitions() + ")";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQualifierIndex(int qualifierIndex) {
        this.qualifierIndex = qualifierIndex;
    }

    public void setQualifierCompositeIndex(int qualifierCompositeIndex) {
        this.qualifierCompositeIndex = qualifierCompositeIndex;
    }

    public void setConcatValuesOnRepeat(boolean concatValuesOnRepeat) {
        this.concatValuesOnRepeat = concatValuesOnRepeat;
    }
}
