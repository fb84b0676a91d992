package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.common.edifactdata.SegmentIndexProvider;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Transient;

/**
 * A segment contains 0-n Data (composites/simple elements)
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class Segment extends Part {

    /**
     * The message to which this Segment belongs.
     */
    @Transient
    private transient Message message;
    /**
     * String representation of the segment's data, built when the data is set and used by {@link #toString()}.
     */
    @Transient
    private transient String dataString;
    /**
     * The data content of the segment.
     */
    @Transient
    private final transient List<Data> oModifiableDatas = new ArrayList<>();
    /**
     * Segment name (same as configurationSegment.getSegment()).
     */
    private String name;
    /**
     * The actual data content of the segment.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "segment", fetch = FetchType.EAGER)
    @OrderColumn
    private final List<Data> datas = new ArrayListCloneDecorator<>(Collections.unmodifiableList(oModifiableDatas));
    /**
     * Link to a segment definition that matches this segment (at least in basic structure).
     */
    @Transient
    private transient SegmentDefinition segmentDefinition = null;

    /**
     * Subset of {@link #datas}: references (index and composite sub-index) of data elements to be stored.<br>
     * Used by {@link #getStorables()} to return the respective simple elements.
     */
    private final transient List<IntPair> storables = new ArrayList<>(3);

    /**
     * C'tor.
     * @param configurationElement the edifact segment related to the newly created segment
     * @param parent the parent segment group
     * @param datas the content of the new segment
     * @param message the message to which this segment belongs
     */
    public Segment(final ConfigurationSegment configurationElement, SegmentGroup parent, List<Data> datas, final Message message) {
        // The parent group and configuration segment go to Part; the name is copied from the
        // configuration segment so it is stored with the entity.
        super(parent, configurationElement);
        this.message = message;
        // setData builds dataString and links every data element back to this segment, so the
        // message must already be set.
        this.setData(datas);
        this.name = configurationElement.getSegment();
    }

    /**
     * Adds the specified simple element (indices) to this segment's storable list.
     * @param index index (only) in the segment
     * @param subIndex the respective sub-index in a composite data
     */
    public void addStorable(int index, int subIndex) {
        // Indices are not checked here. An index outside the data list only fails when
        // getStorables() is iterated.
        storables.add(new IntPair(index, subIndex));
    }

    /**
     * Used for public access to simple elements that are going to be saved.
     */
    public Iterable<Simple> getStorables() {
        // Each call returns a new view over the current storables list.
        return new Iterable<Simple>() {

            @Override
            public Iterator<Simple> iterator() {

                return new Iterator<Simple>() {

                    /* An iterator of the storables' index pairs.
                     */
                    final Iterator<IntPair> storablesIterator = storables.iterator();

                    @Override
                    public boolean hasNext() {
                        return storablesIterator.hasNext();
                    }

                    @Override
                    public Simple next() {
                        // Index 0 is the first data element. A Simple yields itself only when the
                        // sub-index is 0 or below, and null otherwise, so callers must allow null
                        // entries.
                        IntPair intPair = storablesIterator.next();
                        Data data = oModifiableDatas.get(intPair.getI1());
                        // a simple element only matches if no sub-index is given
                        if (data instanceof Simple)
                            return intPair.getI2() <= 0 ? (Simple) data : null;
                        // Any data element that is not a Simple is cast to Composite.
                        return ((Composite) data).getSimple(intPair.getI2());
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("Method 'remove' not supported");
                    }
                };
            }
        };
    }

    /**
     * Sets the data for this segment.
     * @param datas the segment's data
     */
    public void setData(List<Data> datas) {
        // The old content is cleared first, so null or an empty list leaves the segment without
        // data.
        this.oModifiableDatas.clear();
        if (datas == null || datas.isEmpty()) {
            // An empty segment shows as "" rather than "[]".
            this.dataString = "";
        } else {
            // The caller's list is copied, so later changes to it do not reach this segment.
            this.oModifiableDatas.addAll(datas);
            for (Data curData : oModifiableDatas) {
                curData.setSegment(this);
            }
            this.dataString = this.toString(datas);
        }
    }

    /**
     * Returns the value of the element at the position given by the index provider.
     */
    public String getValue(SegmentIndexProvider enumElement) {
        return getValue(enumElement.getIndex(), enumElement.getCompositeIndex());
    }

    /**
     * Returns the value of the element at the specified index or null if the specified
     * element was not found.
     *
     * @param index
     *     the index which the wanted element has
     * @param subIndex
     *     the subindex which the wanted sub-element has or -1
     */
    public String getValue(int index, int subIndex) {
        // Out-of-range indices, including negative ones, return null rather than throwing.
        if (index >= 0 && index < datas.size()) {
            Data data = datas.get(index);
            if (data instanceof Simple) {
                // A Simple matches only with sub-index -1 or 0; any higher sub-index returns null.
                if (subIndex <= 0) {
                    // the index is already hit in datas
                    return ((Simple) data).getValue();
                }
            } else if (data instanceof Composite) {
                List<Simple> simples = ((Composite) data).getSimples();
                // For a composite the sub-index must lie in 0..size-1. -1 returns null here, as
                // does an empty slot.
                if (subIndex >= 0 && subIndex < simples.size()) {
                    Simple simple = simples.get(subIndex);
                    if (simple != null) {
                        return simple.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the segment's qualifier value
     */
    public String getQualifier() {
        // segmentDefinition must be set first. The definition's indices are shifted onto the
        // zero-based lists, e.g. qualifierIndex 2 and qualifierCompositeIndex 1 read getValue(0,
        // 0).
        return getValue(segmentDefinition.getQualifierIndex() - 2,
                segmentDefinition.getQualifierCompositeIndex() - 1);
    }

    /**
     * Checks if the qualifier of this segment is equal to any one of the passed in values.
     *
     * @param values
     *     the values which should be checked against
     *
     * @return true if the qualifier equals one of the to-compared values
     */
    public boolean isQualifier(String... values) {
        // No candidates never match.
        if (values.length == 0) {
            return false;
        }
        String qualifier = getQualifier();
        // A missing qualifier never matches. The candidate values must not contain null, since
        // equals is called on them.
        if (qualifier == null) {
            return false;
        }
        for (String value : values) {
                if (value.equals(qualifier)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Returns a String representation of this object.
     *
     * @param datas
     *     the segment data.
     *
     * @return the object string representation.
     */
    private String toString(List<Data> datas) {
        StringBuilder output = new StringBuilder();
        output.append("[");
        for (Data data : datas) {
            output.append("+");
            // A null value of a Simple is appended as "null". Data that is neither Simple nor
            // Composite adds only the separator.
            if (data instanceof Simple) {
                output.append(((Simple) data).getValue());
            } else if (data instanceof Composite) {
                StringBuilder compositeString = new StringBuilder();
                for (Simple curSimple : ((Composite) data).getSimples()) {
                    // Every composite slot gets a ":", so an empty slot still keeps its position.
                    // Simples "B", null, "C" give "B::C".
                    compositeString.append(":");
                    if (curSimple != null) {
                        compositeString.append(curSimple.getValue());
                    }
                }
                // Drops the leading ":". On an empty composite this is a no-op.
                compositeString.delete(0, 1);
                output.append(compositeString);
            }
        }
        if (output.length() > 1) {
            // Drops the "+" after "[", e.g. "[+A+B::C" becomes "[A+B::C".
            output.delete(1, 2);
        }
        output.append("]");
        return output.toString();
    }

    /**
     * @return the ConfigurationSegment
     */
    public ConfigurationSegment getConfigurationSegment() {
        return (ConfigurationSegment) getConfigurationPart();
    }

    @Override
    public String toString() {
        // dataString comes from the last setData call. It is null on entities built through the
        // JPA constructor.
        return "Segment(" + this.name + ", data=" + this.dataString + ")";
    }
    
    /**
     * JPA default constructor.
     */
    protected Segment() {
        // reserved for JPA
    }

    /**
     * Access for {@link #message}
     * @return the message to which this Segment belongs
     */
    public Message getMessage() {
        return this.message;
    }

    /**
     * Getter of {@link #name}.
     * @return the name of this segment
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for {@link #datas}
     * @return datas data of the segment
     */
    public List<Data> getDatas() {
        return datas;
    }
    
    /**
     * @return the segmentDefinition
     */
    public SegmentDefinition getSegmentDefinition() {
        return segmentDefinition;
    }

    /**
     * @param segmentDefinition the segmentDefinition to set
     */
    public void setSegmentDefinition(SegmentDefinition segmentDefinition) {
        this.segmentDefinition = segmentDefinition;
    }

    /**
     * A pair of int values.
     */
    private static class IntPair {

        /**
         * Index.
         */
        private final int i1;

        /**
         * Sub-index.
         */
        private final int i2;

        /**
         * Constructor.
         * @param i1 index
         * @param i2 sub-index
         */
        public IntPair(final int i1, final int i2) {
            this.i1 = i1;
            this.i2 = i2;
        }

        /**
         * Returns {@link #i1} for usage by inner class {@link #getStorables() }.
         * @return {@link #storables} index
         */
        public int getI1() {
            return this.i1;
        }

        /**
         * Returns {@link #i2} for usage by inner class {@link #getStorables() }.
         * @return {@link #storables} sub-index
         */
        public int getI2() {
            return this.i2;
        }
    }
}
