/*
 * Holds, for one check identifier, whether its left and right AHB messages differ and a list of
 * AhbEntry rows pairing their values. merge orders entries by the position of their MIG node in
 * the diff tree's merged message and uses that position as identity, so a left and a right value
 * on the same merged node collapse into one row carrying both sides. Records sort by identifier
 * only, keeping one record per identifier in AhbDiffIndex's sorted set.
 */
package com.pritario.bpo.json.jediview.view.diff;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.jediview.model.AhbMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Getter;

public class AhbMessageRecord implements Comparable<AhbMessageRecord> {

    @Getter
    private final CheckIdentifier identifier;

    /**
     * The first constructor sets it to the same identifier.
     */
    @Getter
    private final CheckIdentifier rightIdentifier;

    private final boolean changes;

    @Getter
    private final List<AhbDiffIndex.AhbEntry> merged;

    public AhbMessageRecord(final CheckIdentifier identifier, final DiffTreeIndex diffTreeIndex, final AhbMessage left, final AhbMessage right) {
        this.identifier = identifier;
        this.rightIdentifier = identifier;
        this.changes = calculateChanges(left, right);
        this.merged = merge(diffTreeIndex, left, right);
    }

    public AhbMessageRecord(final CheckIdentifier identifier, final CheckIdentifier rightIdentifier, final DiffTreeIndex diffTreeIndex, final AhbMessage left, final AhbMessage right) {
        this.identifier = identifier;
        this.rightIdentifier = rightIdentifier;
        this.changes = calculateChanges(left, right);
        this.merged = merge(diffTreeIndex, left, right);
    }

    public void validateJsonInstance(final Set<Message> messages, final Set<AhbMessage> ahbMessages) {
        merged.parallelStream().forEach(e -> e.validateJsonInstance(messages, ahbMessages));
    }

    private List<AhbDiffIndex.AhbEntry> merge(final DiffTreeIndex diffTreeIndex, final AhbMessage left, final AhbMessage right) {
        final Message merged = diffTreeIndex.getMerged();
        final List<Tools.InstanceKey> idxList = merged.getAll().stream().map(Tools.InstanceKey::new).collect(Collectors.toList());
        // Compares the index of each entry's node match in the merged message's node list, keyed
        // by instance; entries on the same merged node compare equal, and entries whose node is
        // absent both get index -1.
        Comparator<AhbDiffIndex.AhbEntry> comparator = (a, b) -> {
            final Node<?> aNode = merged.find(a.getMigItem());
            final Node<?> bNode = merged.find(b.getMigItem());
            return idxList.indexOf(new Tools.InstanceKey<>(aNode)) - idxList.indexOf(new Tools.InstanceKey<>(bNode));
        };
        // Keyed by that comparator, so a right entry finds the left row on the same merged node
        // through get.
        final Map<AhbDiffIndex.AhbEntry, AhbDiffIndex.AhbEntry> values = new TreeMap<>(comparator);
        // Keeps only values whose AHB state is set and not None.
        Predicate<AhbDiffIndex.AhbEntry> filter = e -> {
            final AhbValue.AhbState state = e.ahbValue.getState();
            return state != null && !AhbValue.AhbState.None.equals(state);
        };
        List<AhbDiffIndex.AhbEntry> list = new ArrayList<>();
        if (left != null) {
            final Message lMsg = left.getMessage();
            final List<AhbDiffIndex.AhbEntry> leftList = left.getValues().parallelStream()
                    .map(ahbValue -> new AhbDiffIndex.AhbEntry(lMsg, left, ahbValue))
                    .filter(filter).collect(Collectors.toList());
            leftList.forEach(e -> {
                // The left entry itself becomes the row, with a fresh copy of itself as its left
                // side.
                e.setLeft(new AhbDiffIndex.AhbEntry(e.getMessage(), e.getAhbMessage(), e.ahbValue));
                // Two left values on the same merged node collide, and the later one replaces the
                // earlier as the stored row.
                values.put(e, e);
                list.add(e);
            });
        }
        if (right != null) {
            final Message rMsg = right.getMessage();
            final List<AhbDiffIndex.AhbEntry> rightList = right.getValues().parallelStream()
                    .map(ahbValue -> new AhbDiffIndex.AhbEntry(rMsg, right, ahbValue))
                    .filter(filter).collect(Collectors.toList());

            rightList.forEach(e -> {
                AhbDiffIndex.AhbEntry leftEntry = values.get(e);
                // On a matching node the left row gains this entry as its right side, so isChanged
                // compares both values.
                if (leftEntry != null) {
                    leftEntry.setRight(e);
                } else {
                    // Otherwise this entry becomes a right-only row, which isChanged reports as
                    // changed.
                    e.setRight(new AhbDiffIndex.AhbEntry(e.getMessage(), e.getAhbMessage(), e.ahbValue));
                    values.put(e, e);
                }
            });
        }
        list.sort(comparator);
        // The rows come back in merged-message node order, since the TreeMap sorts by the
        // comparator.
        return new ArrayList<>(values.values());
    }

    private boolean calculateChanges(final AhbMessage left, final AhbMessage right) {
        // There is no change flag when a side is missing or both sides are one instance.
        if (left == null || right == null || left == right) {
            return false;
        }
        return left.hasChangedValues(right);
    }

    @Override
    public int compareTo(final AhbMessageRecord that) {
        return getIdentifier().compareTo(that.getIdentifier());
    }

    public boolean hasChanges() {
        return changes;
    }

}
