/*
 * Tracks, segment by segment, which EDIFACT segment groups of one message are open and what has
 * been seen in each, and reports structural errors into a DataError.Errors collection. A stack of
 * GroupData holds the open groups with the innermost on top. setCurrentSegmentDefinition, called
 * once per segment in message order, moves up and down this stack, counts segment and group
 * repetitions, and records each segment and subgroup with its segment index. Whenever a group
 * repetition ends, its recorded parts are compared with the mandatory parts of its definition.
 * setMessage must come before processing, because every error reads the message's description and
 * start segment number; checkRemainingForMissingRequiredParts closes whatever is still open at the
 * end.
 */
package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

import com.pritario.bpo.rcutil.edifact.bdewconfig.CompositeDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.DataDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

class CurrentGroupStatus {

    /**
     * Definition of the previous segment; a match with the next segment means an immediate repeat.
     */
    private SegmentDefinition currentSegmentDefinition = null;
    private final Deque<GroupData> groupDatas = new ArrayDeque<>(50);
    /**
     * Number of consecutive occurrences of the current non-trigger segment, compared with that
     * segment's maxRepeat.
     */
    private int sameSegmentCount = 0;
    private Message message = null; // only for creating messages

    public void clear() {

        currentSegmentDefinition = null;
        groupDatas.clear();
        sameSegmentCount = 0;
        message = null;
    }

    public void setMessage(Message message) {
        // Clearing first lets one instance be reused for the next message; after clear() alone the
        // message is null, yet every error built here reads from it.
        clear();
        this.message = message;
    }

    GroupDefinition getCurrentGroupDefinition() {
        return !groupDatas.isEmpty() ? groupDatas.peek().getGroupDefinition() : null;
    }

    /**
     * Pops from the innermost group outwards and checks each one for missing mandatory parts;
     * afterwards the stack is empty and getCurrentGroupDefinition returns null.
     */
    void checkRemainingForMissingRequiredParts(DataError.Errors errors) {
        while(!groupDatas.isEmpty()) {
            final GroupData groupData = groupDatas.pop();
            checkForMissingRequiredParts(groupData, errors);
        }
    }

    void setCurrentSegmentDefinition(Segment segment, SegmentDefinition segmentDefinition, int segmentIndex, DataError.Errors errors) {

        final GroupDefinition groupDefinition = segmentDefinition.getParent();
        final GroupData lastGroup = groupDatas.peek();

        final boolean isTriggerSegment = segment.getConfigurationSegment().isGroupTrigger();

        // Same definition as the previous segment: a group trigger starts a new repetition of the
        // top group, and any other segment counts as a segment repetition.
        if ((currentSegmentDefinition != null) && currentSegmentDefinition.equals(segmentDefinition)) {
            // gleiches Segment
            if(isTriggerSegment) {
                sameSegmentCount = 1;
                // The finished repetition is checked before its recorded parts are cleared, so
                // each repetition is validated on its own.
                checkForMissingRequiredParts(lastGroup, errors);
                lastGroup.clearPartDefinitions();
                lastGroup.inc();
                // Testing for equality reports the overflow only once: with maxRepeat 3, the
                // fourth repetition reaches count 4 and adds an error, while a fifth reaches 5 and
                // adds none.
                if (lastGroup.getCount() == (groupDefinition.getMaxRepeat() + 1)) {
                    // The position argument is 1-based within the message: with start segment
                    // number 20 and segment index 22 it is 3.
                    errors.add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_GROUP_REPETITIONS, segmentIndex,
                        message.getMessageDescription(),
                            segmentIndex - message.getStartSegmentNumber() + 1,
                            segment.getName(),
                            "Die Segmentgruppe " + groupDefinition.getGroup() + " wurde zu oft wiederholt"));
                }
            } else {
                ++sameSegmentCount;
                // Check for repetitions
                if (sameSegmentCount == (segmentDefinition.getMaxRepeat() + 1)) {
                    errors.add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_REPETITIONS, segmentIndex,
                        message.getMessageDescription(),
                            segmentIndex - message.getStartSegmentNumber() + 1,
                            segment.getName(),
                            "Das Segment '" + segmentDefinition.getName() + "' wurde zu oft wiederholt"));
                }
            }
        } else {
            if (lastGroup == null) {
                // No group is open yet, so the segment's group is opened without being recorded in
                // any parent.
                groupDatas.push(new GroupData(groupDefinition));
            } else {
                final GroupDefinition lastGroupDefinition = lastGroup.getGroupDefinition();
                if (lastGroupDefinition.equals(groupDefinition)) {
                    // Same group but a different segment: only a trigger starts a new repetition,
                    // and otherwise the segment is simply recorded at the end.
                    if (isTriggerSegment) {
                        checkForMissingRequiredParts(lastGroup, errors);
                        lastGroup.clearPartDefinitions();
                        lastGroup.inc();
                        if (lastGroup.getCount() == (groupDefinition.getMaxRepeat() + 1)) {
                            errors.add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_GROUP_REPETITIONS, segmentIndex,
                                message.getMessageDescription(),
                                segmentIndex - message.getStartSegmentNumber() + 1,
                                segment.getName(),
                                "Die Gruppe '" + groupDefinition.getGroup() + "' wurde zu oft wiederholt"));
                        }
                    }
                } else {
                    final GroupDefinition parent = groupDefinition.getParent();
                    // group not already on stack?
                    if (!lastGroupDefinition.equals(parent)) {

                        GroupData subParentGroupData;
                        // Trace: with the stack SG5, SG4, root and a segment of SG4 whose parent
                        // is root, SG5 is popped and checked; its parent SG4 differs from root, so
                        // SG4 is popped unchecked; SG4's parent is root, so the loop stops.
                        do {
                            subParentGroupData = groupDatas.pop();
                            // missing group detected ?
                            if (!subParentGroupData.getGroupDefinition().equals(groupDefinition)) {
                                checkForMissingRequiredParts(subParentGroupData, errors);
                            }
                        } while ((subParentGroupData.getGroupDefinition().getParent() != null) &&
                                !subParentGroupData.getGroupDefinition().getParent().equals(parent));

                        // The popped group is the segment's own group, still open further out, so
                        // it goes back on the stack and repeats if the segment is its trigger.
                        if (subParentGroupData.getGroupDefinition().equals(groupDefinition)) {
                            groupDatas.push(subParentGroupData);
                            if(isTriggerSegment) {
                                checkForMissingRequiredParts(subParentGroupData, errors);
                                subParentGroupData.clearPartDefinitions();
                                subParentGroupData.inc();
                                if (subParentGroupData.getCount() == (groupDefinition.getMaxRepeat() + 1)) {
                                    errors.add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_GROUP_REPETITIONS, segmentIndex,
                                        message.getMessageDescription(),
                                        segmentIndex - message.getStartSegmentNumber() + 1,
                                        segment.getName(),
                                        "Die Gruppe '" + groupDefinition.getGroup() + "' wurde zu oft wiederholt"));
                                }
                            }
                        } else if (groupDatas.isEmpty()) {
                            // Every group was popped without reaching the parent: the error is
                            // recorded, the outermost popped group is put back, and the segment's
                            // top-level ancestor is opened under it.
                            errors.add(new DataError(DataError.SegmentErrorCode.NOT_SUPPORTED_IN_THIS_POSITION, segmentIndex,
                                message.getMessageDescription(),
                                    segmentIndex - message.getStartSegmentNumber() + 1,
                                    segment.getName(),
                                    "Segment kann an dieser Stelle nicht verarbeitet werden: '" + segment.getName() + "'"));
                            groupDatas.push(subParentGroupData);
                            addGroupHierarchyToStack(groupDefinition, segmentIndex);
                        } else {
                            // A sibling group was closed and the top now holds the parent level,
                            // which records the new group as a part before the group is opened
                            // with count 1.
                            groupDatas.peek().addPartDefinition(groupDefinition, segmentIndex);
                            groupDatas.push(new GroupData(groupDefinition));
                        }

                    } else {
                        // The top is the parent, so a nested group is entered; recording it in the
                        // parent lets the parent's mandatory check find it.
                        lastGroup.addPartDefinition(groupDefinition, segmentIndex);
                        groupDatas.push(new GroupData(groupDefinition));
                    }
                }
            }
            // Any different segment restarts the consecutive count.
            sameSegmentCount = 1;
        }

        currentSegmentDefinition = segmentDefinition;

        // The segment is recorded with its index in whichever group is now on top, for the
        // mandatory check and for error positions.
        groupDatas.peek().addPartDefinition(segmentDefinition, segmentIndex);
    }

    /**
     * Walks up the parents until one has group number 0 and opens only the group directly below
     * it, not the groups in between: for SG10 in SG9 in group 0, SG9 is recorded in the top group
     * and pushed.
     */
    private void addGroupHierarchyToStack(GroupDefinition groupDefinition, int segmentIndex) {
        GroupDefinition parent = groupDefinition.getParent();
        if(parent.getGroup() == 0) {
            groupDatas.peek().addPartDefinition(groupDefinition, segmentIndex);
            groupDatas.push(new GroupData(groupDefinition));
        } else {
            addGroupHierarchyToStack(parent, segmentIndex);
        }
    }

    /**
     * Walks the definition's parts in order and looks up each mandatory one among the parts
     * recorded in the current repetition. A missing part is reported at the index of the last
     * mandatory part found before it, or -1 if there is none, and checking continues with the next
     * part.
     */
    private void checkForMissingRequiredParts(GroupData groupData, DataError.Errors errors) {

        final List<PartDefinition> partDefinitions = groupData.getGroupDefinition().getPartDefinitions();

        int lastFoundPartSegmentIndex = -1;
        for(PartDefinition partDefinition: partDefinitions) {
            if (partDefinition.isMandatory()) {
                final int foundPartSegmentIndex = groupData.findPartDefinition(partDefinition);
                if (foundPartSegmentIndex < 0) {
                    String segmentName;
                    if (partDefinition instanceof SegmentDefinition) {
                        segmentName = getBdewSegmentText((SegmentDefinition) partDefinition);
                    } else {
                        // A missing group is named after its first part, which this cast requires
                        // to be a segment definition.
                        segmentName = getBdewSegmentText((SegmentDefinition) ((GroupDefinition)partDefinition).getPartDefinitions().get(0));
                    }
                    final String errorText = "Erforderliches Segment fehlt: '" + segmentName + "'";
                    errors.add(new DataError(DataError.SegmentErrorCode.MISSING, lastFoundPartSegmentIndex,
                        message.getMessageDescription(),
                            lastFoundPartSegmentIndex - message.getStartSegmentNumber() + 1,
                            segmentName,
                            errorText));
                    // Fehlermeldung und mit nächstem Part weiter machen
                } else {
                    lastFoundPartSegmentIndex = foundPartSegmentIndex;
                }
            }
        }
    }

    private static final int MAX_PRINT_ALLOWED_VALUES = 5;
    /**
     * Builds a readable form of a segment definition: the group path, the segment name, then the
     * allowed values of each data element at its position. For QTY in SG6 inside SG4, with
     * composite element 0 whose first component allows only 220 and simple element 2 allowing A
     * and B, the result is "SG4-SG6-QTY+220++[A,B]".
     */
    private String getBdewSegmentText(SegmentDefinition segmentDefinition) {

        final StringBuilder sb = new StringBuilder();

        addGroupRecursive(segmentDefinition.getParent(), sb);

        sb.append(segmentDefinition.getName());

        int index = 0;
        // Last element position already given its '+' separator; elements without allowed values
        // add no text but still advance index, so later values keep their position through extra
        // '+' signs.
        int printedIndex = -1;
        for(DataDefinition dataDefinition: segmentDefinition.getDataDefinitions()) {
            if (dataDefinition instanceof CompositeDefinition) {
                int compositeIndex = 0;
                // Restarts at 0 for each composite, so the first component adds no ':' and a later
                // component adds one ':' for each component before it.
                int printedCompositeIndex = 0;
                final CompositeDefinition compositeDefinition = (CompositeDefinition) dataDefinition;
                for(SimpleDefinition simpleDefinition: compositeDefinition.getSimpleDefinitions()) {
                    final Collection<String> allowedValues = simpleDefinition.getAllowedValues();
                    if(!allowedValues.isEmpty()) {
                        while(printedIndex < index) {
                            ++printedIndex;
                            sb.append("+");
                        }
                        while(printedCompositeIndex < compositeIndex) {
                            ++printedCompositeIndex;
                            sb.append(":");
                        }
                        appendAllowedValues(sb, allowedValues);
                    }
                    ++compositeIndex;
                }
            } else {
                final SimpleDefinition simpleDefinition = (SimpleDefinition) dataDefinition;
                Collection<String> allowedValues = simpleDefinition.getAllowedValues();
                if (!allowedValues.isEmpty()) {
                    while (printedIndex < index) {
                        ++printedIndex;
                        sb.append("+");
                    }
                    appendAllowedValues(sb, allowedValues);
                }
            }
            ++index;
        }

        return sb.toString();
    }

    /**
     * A single value is appended bare; otherwise the values form a bracketed, comma-separated list
     * of at most MAX_PRINT_ALLOWED_VALUES, so seven values give "[a,b,c,d,e,...]".
     */
    private void appendAllowedValues(StringBuilder sb, Collection<String> allowedValues) {
        if(allowedValues.size() != 1) {
            sb.append("[");
            int printed = 0;
            for (String allowedValue : allowedValues) {
                if (printed > 0) {
                    sb.append(",");
                }
                if (printed >= MAX_PRINT_ALLOWED_VALUES) {
                    sb.append("...");
                    break;
                } else {
                    sb.append(allowedValue);
                }
                ++printed;
            }
            sb.append("]");
        } else {
            sb.append(allowedValues.iterator().next());
        }
    }
    /**
     * Recurses before appending, so the outermost numbered group comes first; a group numbered 0
     * or less ends the path and is not printed.
     */
    private void addGroupRecursive(GroupDefinition groupDefinition, StringBuilder sb) {
        if(groupDefinition.getGroup() > 0) {
            addGroupRecursive(groupDefinition.getParent(), sb);
            sb.append("SG").append(groupDefinition.getGroup()).append("-");
        }
    }

    /**
     * One open group: count is its repetition number starting at 1, and the part list holds the
     * segments and subgroups of the current repetition only, cleared when a trigger starts the
     * next.
     */
    private class GroupData {
        private final GroupDefinition groupDefinition;
        private int count = 1;
        private final List<PartData> modifiablePartDatas = new ArrayList<>();
        private final List<PartData> partDatas = Collections.unmodifiableList(modifiablePartDatas);

        public void inc() {
            ++count;
        }

        public void addPartDefinition(PartDefinition partDefinition, int segmentIndex) {
            modifiablePartDatas.add(new PartData(partDefinition, segmentIndex));
        }

        public void clearPartDefinitions() {
            modifiablePartDatas.clear();
        }

        /**
         * Returns the segment index of the first recorded part equal to the given definition, or
         * -1 when none was recorded.
         */
        public int findPartDefinition(PartDefinition partDefinition) {
            for (PartData partData : partDatas) {
                final PartDefinition partDataPartDefinition = partData.getPartDefinition();
                if (partDataPartDefinition.equals(partDefinition)) {
                    return partData.getSegmentIndex();
                }
            }
            return -1;
        }

        public GroupData(GroupDefinition groupDefinition) {
            this.groupDefinition = groupDefinition;
        }

        public GroupDefinition getGroupDefinition() {
            return groupDefinition;
        }

        public int getCount() {
            return count;
        }

        public List<PartData> getPartDatas() {
            return partDatas;
        }
    }

    /**
     * Pairs a recorded segment or group definition with the index of the segment at which it was
     * seen.
     */
    private class PartData {
        private final PartDefinition partDefinition;
        private final int segmentIndex;

        public PartData(PartDefinition partDefinition, int segmentIndex) {
            this.partDefinition = partDefinition;
            this.segmentIndex = segmentIndex;
        }

        public PartDefinition getPartDefinition() {
            return partDefinition;
        }

        public int getSegmentIndex() {
            return segmentIndex;
        }
    }

    /**
     * With null, true only while no group is open; otherwise true if the definition matches any
     * open group, not only the top one.
     */
    boolean containsGroupDataFor(GroupDefinition definition) {
        if(definition == null) {
            return groupDatas.isEmpty();
        } else {
            for (GroupData groupData : groupDatas) {
                if (groupData.getGroupDefinition().equals(definition)) {
                    return true;
                }
            }
            return false;
        }
    }
}
