/*
 * Builds a side-by-side comparison of two configurations' AHB data, keyed by check identifier. The
 * constructor asks a DiffTreeIndexProvider for the left, right and merged message trees. It turns
 * each side's check identifiers into described CheckIdentifier objects and creates one
 * AhbMessageRecord per identifier in their union. Each record pairs left and right AhbEntry
 * objects that map to the same node of the merged tree, in that tree's order. The
 * CheckIdentifierStateProvider methods classify identifiers from set membership and the records'
 * change flags, while validateJsonInstance finds the transient message references again by their
 * stored keys, down through every record and entry.
 */
package com.pritario.bpo.json.jediview.view.diff;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierStateProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndexProvider;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.Configurations;

import de.miroria.tools.Indexer;
import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Class represents a ahb-diff.
 */
@EqualsAndHashCode
public class AhbDiffIndex implements CheckIdentifierStateProvider {

    /**
     * Together with rightKey, the only state that equals and hashCode compare; also the input to
     * getKey.
     */
    private final String leftKey;

    private final String rightKey;

    /**
     * Key of the left message of the diff tree, kept so validateJsonInstance can find that message
     * again in a set of loaded messages.
     */
    @EqualsAndHashCode.Exclude
    private final String leftMsgKey;

    @EqualsAndHashCode.Exclude
    private final String rightMsgKey;

    /**
     * Replaced by validateJsonInstance, since Java serialization does not keep transient fields.
     */
    @Getter
    @EqualsAndHashCode.Exclude
    private transient DiffTreeIndex diffTreeIndex;

    /**
     * Sorted union of both sides; the constructor builds one AhbMessageRecord for each element.
     */
    @Getter
    @EqualsAndHashCode.Exclude
    private final SortedSet<CheckIdentifier> mergedIdentifiers;

    @Getter
    @EqualsAndHashCode.Exclude
    private final SortedSet<CheckIdentifier> leftIdentifiers;

    @Getter
    @EqualsAndHashCode.Exclude
    private final SortedSet<CheckIdentifier> rightIdentifiers;

    /**
     * Ordered by check identifier through AhbMessageRecord.compareTo, but searched by a linear
     * scan in getAhbMessageRecord.
     */
    @EqualsAndHashCode.Exclude
    private final SortedSet<AhbMessageRecord> ahbMessageRecords;

    @Getter
    @EqualsAndHashCode.Exclude
    private final String leftLabel;

    @Getter
    @EqualsAndHashCode.Exclude
    private final String rightLabel;

    /**
     * Create a new ahb-diff.
     *
     * @param leftConf                left side of the configuration diff
     * @param rightConf               right side of the configuration diff
     * @param diffTreeIndexProvider   provider
     * @param descriptionProvider     provider
     */
    public AhbDiffIndex(final Configurations.Configuration leftConf,
                        final Configurations.Configuration rightConf,
                        final DiffTreeIndexProvider diffTreeIndexProvider,
                        final CheckIdentifierDescriptionProvider descriptionProvider) {

        final Message leftMsg = leftConf.getMessage();
        final Message rightMsg = rightConf.getMessage();
        // The message keys below come from this diff tree index rather than from the
        // configurations.
        this.diffTreeIndex = diffTreeIndexProvider.getDiffTreeIndex(leftMsg, rightMsg);

        this.leftKey = leftConf.getKey();
        this.rightKey = rightConf.getKey();
        this.leftMsgKey = diffTreeIndex.getLeft().getKey();
        this.rightMsgKey = diffTreeIndex.getRight().getKey();
        this.leftLabel = leftConf.getLabel();
        this.rightLabel = rightConf.getLabel();
        this.mergedIdentifiers = new TreeSet<>();
        this.leftIdentifiers = new TreeSet<>();
        this.rightIdentifiers = new TreeSet<>();

        // A side without a message gets its descriptions looked up with an empty version string.
        final String leftBdewVers = leftMsg == null ? "" : leftMsg.getBdewVersion();
        final String rightBdewVers = rightMsg == null ? "" : rightMsg.getBdewVersion();
        // Descriptions are resolved in parallel and then added to the sorted set, so the set order
        // does not depend on stream order.
        this.leftIdentifiers.addAll(leftConf.getCheckIdentifiers().parallelStream()
            .map(c -> new CheckIdentifier(c, descriptionProvider.getDescription(c, leftBdewVers)))
            .collect(Collectors.toList()));
        this.rightIdentifiers.addAll(rightConf.getCheckIdentifiers().parallelStream()
            .map(c -> new CheckIdentifier(c, descriptionProvider.getDescription(c, rightBdewVers)))
            .collect(Collectors.toList()));
        // An identifier on both sides appears once, and the left-side instance with its left
        // description is kept, because TreeSet.add does not replace an element that compares
        // equal.
        this.mergedIdentifiers.addAll(this.leftIdentifiers);
        this.mergedIdentifiers.addAll(this.rightIdentifiers);

        this.ahbMessageRecords = new TreeSet<>();
        // If a side returns null for the identifier, the record reports no changes and merges only
        // the other side's entries.
        getMergedIdentifiers().forEach(i -> ahbMessageRecords.add(
            new AhbMessageRecord(i, diffTreeIndex, leftConf.getAhbMessage(i.getIdentifier()), rightConf.getAhbMessage(i.getIdentifier()))));
    }

    /**
     * Returns the key of this ahb-diff.
     */
    public String getKey() {
        return createKey(leftKey, rightKey);
    }

    /**
     * Create the key for id of this ahb-diff.
     */
    public static String createKey(final Configurations.Configuration left, final Configurations.Configuration right) {
        return createKey(left.getKey(), right.getKey());
    }

    /**
     * Create the key for id of this ahb-diff.
     */
    public static String createKey(final String left, final String right) {
        // Nulls become empty strings, so left "A" and right null give "A <-> ".
        return Utils.nvl(left, "") + " <-> " + Utils.nvl(right, "");
    }

    /**
     * Validate a list of json instance and injects them to this object.
     *
     * @param messages      messages
     * @param ahbMessages   other data
     * @param diffTreeIndexProvider   provider
     */
    public void validateJsonInstance(final Set<Message> messages, final Set<AhbMessage> ahbMessages, final DiffTreeIndexProvider diffTreeIndexProvider) {
        // A stored key with no matching message gives null for that side; the diff tree is rebuilt
        // from whatever was found.
        final Message left = messages.parallelStream().filter(m -> leftMsgKey.equals(m.getKey())).findFirst().orElse(null);
        final Message right = messages.parallelStream().filter(m -> rightMsgKey.equals(m.getKey())).findFirst().orElse(null);
        this.diffTreeIndex = diffTreeIndexProvider.getDiffTreeIndex(left, right);
        final Set<Message> msgs = Objects.asSet(left, right);
        final Set<String> msgKeys = msgs.stream().map(Message::getKey).collect(Collectors.toSet());
        // Only AHB messages that belong to the left or right message are passed on, so entries are
        // matched against these two alone.
        final Set<AhbMessage> ahbMsgs = ahbMessages.parallelStream().filter(m -> msgKeys.contains(m.getMessage().getKey())).collect(Collectors.toSet());
        ahbMessageRecords.parallelStream().forEach(r -> r.validateJsonInstance(msgs, ahbMsgs));
    }

    @Override
    public boolean isNew(final CheckIdentifier identifier) {
        // New means present only on the right side; isDeleted is the mirror case.
        return !getLeftIdentifiers().contains(identifier) && getRightIdentifiers().contains(identifier);
    }

    @Override
    public boolean isDeleted(final CheckIdentifier identifier) {
        return getLeftIdentifiers().contains(identifier) && !getRightIdentifiers().contains(identifier);
    }

    @Override
    public boolean isChanged(final CheckIdentifier identifier) {
        // Only an identifier that is neither new nor deleted can count as changed, and then only
        // when its record exists and was flagged at construction.
        return !isNew(identifier) && !isDeleted(identifier) && hasChanges(identifier);
    }

    private boolean hasChanges(final CheckIdentifier identifier) {
        final AhbMessageRecord ahbMessageRecord = getAhbMessageRecord(identifier);
        return ahbMessageRecord != null && ahbMessageRecord.hasChanges();
    }

    private AhbMessageRecord getAhbMessageRecord(final CheckIdentifier identifier) {
        // Matches by equals on the identifier while scanning the records in order; a null
        // identifier gives null.
        return identifier == null ? null
            : ahbMessageRecords.stream().filter(p -> identifier.equals(p.getIdentifier())).findFirst().orElse(null);
    }

    public List<AhbEntry> getMergedEntries(final CheckIdentifier identifier) {
        final AhbMessageRecord record = getAhbMessageRecord(identifier);
        // An unknown identifier gives an immutable empty list; a known one gives the record's own
        // list, not a copy.
        return record != null ? record.getMerged() : Collections.emptyList();
    }

    /**
     * Represents a ahb-entry.
     */
    public static final class AhbEntry {

        /**
         * The three keys are not transient and let validateJsonInstance find the message, AHB
         * message and value again.
         */
        private final String messageKey;

        private final String ahbMessageKey;

        private final String ahbValueKey;

        private transient Message message;

        private transient AhbMessage ahbMessage;

        private transient AhbValue ahbValue;

        /**
         * Node of the message reached by the value's MIG path; drives the path label, the code,
         * the description fallback and the ordering in merge.
         */
        private transient Node<?> migItem;

        /**
         * In entries built by AhbMessageRecord.merge, left and right hold separate entries for
         * each side's value; a left-only entry has just left set, a right-only one just right.
         */
        private AhbEntry left;

        private AhbEntry right;

        /**
         * Create.
         *
         * @param message       the message
         * @param ahbMessage    the message value
         * @param ahbValue      the ahb entry
         */
        public AhbEntry(final Message message, final AhbMessage ahbMessage, final AhbValue ahbValue) {
            this.messageKey = message.getKey();
            this.ahbMessageKey = ahbMessage.getKey();
            this.ahbValueKey = ahbValue.getKey();
            this.message = message;
            this.ahbMessage = ahbMessage;
            this.ahbValue = ahbValue;
            // Requires non-null message, AHB message and value, as all three are dereferenced
            // here.
            this.migItem = this.message.getNodeByPath(this.ahbValue.getMigPath());
        }

        public boolean isMerged() {
            return getLeft() != null && getRight() != null;
        }

        public boolean isChanged() {
            if (!isMerged()) {
                return false;
            }
            final AhbValue lv = getLeft().ahbValue;
            final AhbValue rv = getRight().ahbValue;
            // Compares the two sides' values by their natural order; a side whose value was not
            // found again gives false.
            return lv != null && rv != null && lv.compareTo(rv) != 0;
        }

        /**
         * Validate a list of json instance and injects them to this object.
         *
         * @param messages      messages
         * @param ahbMessages   other data
         */
        public void validateJsonInstance(final Set<Message> messages, final Set<AhbMessage> ahbMessages) {
            this.message = messages.parallelStream().filter(m -> messageKey.equals(m.getKey())).findFirst().orElse(null);
            // An AHB message matches only if it belongs to this entry's message and also has the
            // stored key.
            this.ahbMessage = ahbMessages.parallelStream().filter(m -> m.getMessage().getKey().equals(messageKey) && ahbMessageKey.equals(m.getKey())).findFirst().orElse(null);
            this.ahbValue = ahbMessage == null ? null : ahbMessage.getValues().parallelStream().filter(v -> v.getKey().equals(ahbValueKey)).findFirst().orElse(null);
            // Stays null when either lookup failed, so the accessors below see no MIG item.
            this.migItem = (message == null || ahbValue == null) ? null : message.getNodeByPath(ahbValue.getMigPath());
            final List<AhbEntry> entries = new ArrayList<>();
            if (left != null) {
                entries.add(left);
            }
            if (right != null) {
                entries.add(right);
            }
            if (!entries.isEmpty()) {
                // Side entries are refreshed with the same sets; those created by merge carry no
                // links of their own, so the recursion stops there.
                entries.parallelStream().forEach(e -> e.validateJsonInstance(messages, ahbMessages));
            }
        }

        /**
         * Builds a space-separated label of node ids from the last group down to the MIG item; a
         * missing item or a Simple.Value gives null, and a root node gives its own id.
         */
        public String getPathLabel() {
            final Node<?> mi = getMigItem();
            if (mi == null) {
                return null;
            }
            if (mi instanceof Simple.Value) {
                return null;
            } else if (mi.getParent() == null) {
                return mi.getId();
            }
            final List<Node> path = new LinkedList<>();
            // Each group met resets the list, so only the last group and what follows it remain;
            // composites are kept only when the item itself is a composite. For a path through
            // group G, node N, composite C and node M with a non-composite item, the list ends as
            // G, N, M.
            mi.getObjectPath().forEach(o -> {
                if (o instanceof Group) {
                    path.clear();
                }
                if (!(o instanceof Composite) || getMigItem() instanceof Composite) {
                    path.add(o);
                }
            });
            // Root and value nodes are dropped before joining; an empty list gives an empty
            // string.
            return path.stream().filter(o -> o.getParent() != null && !(o instanceof Simple.Value)).map(Node::getId).reduce((a, b) -> a.concat(" ").concat(b)).orElse("");
        }

        public String getCode() {
            final Node<?> mi = getMigItem();
            // Only a Simple.Value item has a code; any other item, or none, gives an empty string.
            return mi instanceof Simple.Value ? Utils.nvl(mi.getId(), "") : "";
        }

        public String getDescription() {
            // The value's own description wins; the description of a Simple.Value item is the
            // fallback, otherwise an empty string.
            final String desc = Utils.nvl(ahbValue.getImpDescription(), "");
            if (!desc.isEmpty()) {
                return desc;
            }
            final Node<?> mi = getMigItem();
            return mi instanceof Simple.Value ? Utils.nvl(((Simple.Value) mi).getDescription(), "") : "";
        }

        public JAhbStatusEnum getState() {
            // A missing state is reported as None.
            return Utils.nvl(ahbValue.getImpState(), JAhbStatusEnum.None);
        }

        public String getExpression() {
            return Utils.nvl(ahbValue.getExpression(), "");
        }

        public List<String> getConditions() {
            return Utils.nvl(ahbValue.getConditions(), Collections.emptyList());
        }

        public Message getMessage() {
            return message;
        }

        public AhbMessage getAhbMessage() {
            return ahbMessage;
        }

        public Node<?> getMigItem() {
            return migItem;
        }

        public AhbEntry getLeft() {
            return left;
        }

        public void setLeft(final AhbEntry left) {
            this.left = left;
        }

        public AhbEntry getRight() {
            return right;
        }

        public void setRight(final AhbEntry right) {
            this.right = right;
        }
    }

    /**
     * Contains all information for a ahb-value related to an exchange identifier.
     */
    public static class AhbMessageRecord implements Comparable<AhbMessageRecord> {

        private final CheckIdentifier identifier;

        /**
         * Computed once from the AHB messages at construction and not updated by
         * validateJsonInstance.
         */
        private final boolean changes;

        /**
         * Entries in the order of their nodes in the merged tree.
         */
        private final List<AhbEntry> merged;

        /**
         * Create.
         *
         * @param identifier    the identifier
         * @param diffTreeIndex the diff-tree-index
         * @param left          the message value
         * @param right         the message value
         */
        public AhbMessageRecord(final CheckIdentifier identifier, final DiffTreeIndex diffTreeIndex,
                        final AhbMessage left, final AhbMessage right) {
            this.identifier = identifier;
            // Both the change flag and the entry list come from the two AHB messages, either of
            // which may be null.
            this.changes = calculateChanges(left, right);
            this.merged = merge(diffTreeIndex, left, right);
        }

        /**
         * Validate a list of json instance and injects them to this object.
         *
         * @param messages      messages
         * @param ahbMessages   ahb messages
         */
        public void validateJsonInstance(final Set<Message> messages, final Set<AhbMessage> ahbMessages) {
            merged.parallelStream().forEach(e -> e.validateJsonInstance(messages, ahbMessages));
        }

        private List<AhbEntry> merge(final DiffTreeIndex diffTreeIndex, final AhbMessage left, final AhbMessage right) {
            final Message merged = diffTreeIndex.getMerged();
            final Indexer idx = new Indexer(merged.getAll().stream().map(Tools.InstanceKey::new).toArray());
            // Maps each entry's side node into the merged tree with find and compares the
            // positions in getAll, so entries on the same merged node compare equal.
            final Comparator<AhbEntry> comparator = (a, b) -> {
                final Node<?> aNode = merged.find(a.getMigItem());
                final Node<?> bNode = merged.find(b.getMigItem());
                return idx.indexOf(new Tools.InstanceKey<>(aNode)) - idx.indexOf(new Tools.InstanceKey<>(bNode));
            };
            // With this comparator a left and a right entry on the same merged node count as one
            // key, which is how the two sides get paired.
            final Map<AhbEntry, AhbEntry> values = new TreeMap<>(comparator);
            // Values with a null or None state are left out of the diff.
            final Predicate<AhbEntry> filter = e -> {
                final AhbValue.AhbState state = e.ahbValue.getState();
                return state != null && !AhbValue.AhbState.None.equals(state);
            };
            if (left != null) {
                final Message lMsg = left.getMessage();
                final List<AhbEntry> leftList = left.getValues().parallelStream().map(v -> new AhbEntry(lMsg, left, v)).filter(filter).collect(Collectors.toList());
                leftList.forEach(e -> {
                    // The stored entry gets a copy of itself as its left side, so left and right
                    // are read the same way later.
                    e.setLeft(new AhbEntry(e.message, e.ahbMessage, e.ahbValue));
                    values.put(e, e);
                });
            }
            if (right != null) {
                final Message rMsg = right.getMessage();
                final List<AhbEntry> rightList = right.getValues().parallelStream().map(v -> new AhbEntry(rMsg, right, v)).filter(filter).collect(Collectors.toList());
                rightList.forEach(e -> {
                    // A left entry on the same node receives this right entry; otherwise a new
                    // right-only entry is stored with a copy of itself as its right side.
                    final AhbEntry leftEntry = values.get(e);
                    if (leftEntry != null) {
                        leftEntry.setRight(e);
                    } else {
                        e.setRight(new AhbEntry(e.message, e.ahbMessage, e.ahbValue));
                        values.put(e, e);
                    }
                });
            }
            // Keys come out in merged-tree order: a left entry at position 3 and a right-only
            // entry at position 1 give the right-only one first.
            return new ArrayList<>(values.keySet());
        }

        private boolean calculateChanges(final AhbMessage left, final AhbMessage right) {
            // A missing side, or the same instance on both sides, counts as unchanged.
            if (left == null || right == null || left == right) {
                return false;
            }
            return left.hasChangedValues(right);
        }

        @Override
        public int compareTo(final AhbMessageRecord that) {
            // Records sort and compare equal by identifier alone.
            return this.getIdentifier().compareTo(that.getIdentifier());
        }

        public boolean hasChanges() {
            return changes;
        }

        public CheckIdentifier getIdentifier() {
            return identifier;
        }

        public List<AhbEntry> getMerged() {
            return merged;
        }
    }
}
