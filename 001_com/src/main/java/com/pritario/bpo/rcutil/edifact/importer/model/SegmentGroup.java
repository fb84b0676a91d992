package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationGroup;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Transient;

/**
 * A structure for storing segments (and other groups) according
 * to the EDIFACT configuration.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class SegmentGroup extends Part {

    /**
     * The currently used index of the parts (segments or groups).<br>
     * Behaves like a pointer tracking mechanism, and therefore is an attribute of this class.
     */
    @Transient
    private transient int configurationIndex = 0;
    /**
     * A copy of {@link #configurationIndex} for restoring this case.
     */
    @Transient
    private transient int savedConfigurationIndex = -1;

    /**
     * The number identifying the group in the edifact configuration.
     */
    private int groupNumber;

    /**
     * The children can be segments and segment groups.
     */
    @Transient
    private final transient List<Part> oModifiableParts = new ArrayList<Part>();
    /**
     * The actual children (segments and segment groups) of the group.
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "segmentGroup", fetch = FetchType.EAGER)
    @OrderColumn   //sort the content by index column
    private final List<Part> parts = new ArrayListCloneDecorator<Part>(Collections.unmodifiableList(oModifiableParts));

    /**
     * C'tor for top level segment groups.
     * 
     * @param conGroup
     *            the configuration group for this segment group.
     */
    public SegmentGroup(final ConfigurationGroup conGroup) {
        // A top-level group has no parent.
        this(conGroup, null);
    }

    /**
     * C'tor for "child" segment groups.
     * 
     * @param conGroup
     *            the configuration group for this segment group.
     * @param parent
     *            the parent SegmentGroup, which may be null for top level groups.
     */
    public SegmentGroup(final ConfigurationGroup conGroup, SegmentGroup parent) {
        super(parent, conGroup);
        this.groupNumber = conGroup.getGroup();
    }

    /**
     * Returns the configuration group of this segment group.
     * 
     * @return the configuration group of this segment group.
     */
    public ConfigurationGroup getConfigurationGroup() {
        return (ConfigurationGroup) getConfigurationPart();
    }

    /**
     * @return group number for the group.
     */
    public int getGroupNumber() {
        return groupNumber;
    }

    /**
     * Increments the configuration index of this segment group.
     */
    public void incConfigurationIndex() {
        // No upper bound is enforced. isComplete() reports when the index has passed the
        // configuration.
        configurationIndex++;
    }

    /**
     * Saves configuration index.
     */
    public void saveConfigurationIndex() {
        // Only one level is kept: a second save overwrites the first.
        savedConfigurationIndex = configurationIndex;
    }

    /**
     * Restores a saved configuration index.
     */
    public void restoreConfigurationIndex() {
        // -1 marks "nothing saved", so a restore without a prior save leaves the index unchanged.
        // A restore also discards the saved value.
        if (savedConfigurationIndex >=0) {
            configurationIndex = savedConfigurationIndex;
            savedConfigurationIndex = -1;
        }
    }

    /**
     * Commits a configuration index, i.e. discards a saved configuration index.
     */
    public void commitConfigurationIndex() {
        savedConfigurationIndex = -1;
    }

    /**
     * Adds the part to the oModifiableParts list.
     * 
     * @param part
     *            the part which should be added
     */
    public void addPart(final Part part) {
        // Parts can only be changed through addPart and setParts, because getParts() returns an
        // unmodifiable view.
        oModifiableParts.add(part);
    }

    /**
     * Clears and fills the {@link #oModifiableParts}.
     * 
     * @param parts
     *            the segment group's parts content.
     */
    public void setParts(List<Part> parts) {
        // Clearing comes first, so passing getParts() itself empties the group, and null throws.
        oModifiableParts.clear();
        oModifiableParts.addAll(parts);
    }

    /**
     * Getter for configured index.
     * 
     * @return the configuration index
     */
    public int getConfigurationIndex() {
        return configurationIndex;
    }

    /**
     * Getter for the part list.
     * 
     * @return the parts of this group.
     */
    public List<Part> getParts() {
        return parts;
    }

    /**
     * Counts how many of the last added parts belong to the given configuration part.
     * 
     * @param part current part
     * @return true if that count has reached the configured repeat of the part, false if there are no parts.
     */
    public boolean isCurrentPartRepeatComplete(final ConfigurationPart part) {
        if (parts.isEmpty()) {
            return false;
        }

        int repeats = 0;
        // Only the trailing run of parts with this configuration part counts. Configuration parts
        // A, B, B give 2 for B, which is complete for repeat 2 but not for repeat 3.
        ListIterator<Part> it = parts.listIterator(parts.size());
        while (it.hasPrevious()) {
            Part p = it.previous();
            if (part.equals(p.getConfigurationPart())) {
                repeats++;
            } else {
                break;
            }
        }
        return repeats >= part.getRepeat();
    }

    /**
     * Checks if the group is complete or the repeats of the current configuration part are complete.
     * 
     * @return true if the group has parts and is complete or the current part's repeat is complete.
     */
    public boolean isCurrentPartRepeatComplete() {
        if (parts.isEmpty()) {
            return false;
        }
        // isComplete() is evaluated first, so getPart is only reached while the index is below
        // getContentSize().
        return this.isComplete() || isCurrentPartRepeatComplete(this.getConfigurationGroup().getPart(this.getConfigurationIndex()));
    }

    /**
     * Checks if the configuration index has reached the end of the group's configuration.
     * 
     * @return true if no more parts can be added
     */
    public boolean isComplete() {
        // True once the index equals or exceeds the number of configured parts.
        return this.getConfigurationIndex() >= this.getConfigurationGroup().getContentSize();
    }

    /**
     * Checks if the provided part is the configuration part of the last added part.
     * 
     * @param part the configuration part to compare
     * @return true if the last added part has the given configuration part
     */
    public boolean isSameAsLastAdded(final ConfigurationPart part) {
        if (parts.isEmpty()) {
            return false;
        }

        // Only the last added part is compared; earlier parts are ignored.
        ConfigurationPart thisPart = parts.get(parts.size() - 1).getConfigurationPart();
        return thisPart.equals(part);
    }

    /**
     * Gets the current part according to the configuration index
     * 
     * @return the current Part
     */
    public ConfigurationPart getCurrentConfigurationPart() {
        // There is no isComplete() check here, so callers must check it before the index passes
        // the configured parts.
        return this.getConfigurationGroup().getPart(this.getConfigurationIndex());
    }

    @Override
    public String toString() {
        return "Group(" + getConfigurationGroup().getGroup() + ", parts=" + toString(parts) + ")";
    }

    /**
     * @param parts a list of parts
     * @return the string representation of the parts list.
     */
    private String toString(List<Part> parts) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Part part : parts) {
            sb.append(part.toString()).append(", ");
        }
        if (sb.length() > 1) {
            // Removes the trailing ", " of the last entry, giving e.g. "[Segment(...),
            // Group(...)]".
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Getting the first segment from an unsorted or sorted group.
     * @return the segment the group was created with or null
     */
    public Segment getTriggerSegment() {
        // The first part must be a Segment; a group in first place fails the cast.
        return parts.isEmpty() ? null : (Segment) parts.get(0);
    }
    
    /**
     * Checks whether the trigger segment has the given name and, if a qualifier is given, that qualifier.
     */
    public boolean isTriggeredBy(String segName, String qual) {
        Segment seg = getTriggerSegment();
        // A null qualifier matches any qualifier. A non-null one needs the trigger segment's
        // segmentDefinition to be set.
        return seg != null && seg.getName().equals(segName) && 
                (qual == null || qual.equals(seg.getQualifier()));
    }
    
    /**
     * JPA default constructor.
     */
    protected SegmentGroup() {
        // reserved for JPA
    }

    /**
     * Access for {@link #configurationIndex}
     * @param configurationIndex the configuration index to set
     */
    public void setConfigurationIndex(int configurationIndex) {
        this.configurationIndex = configurationIndex;
    }
}
