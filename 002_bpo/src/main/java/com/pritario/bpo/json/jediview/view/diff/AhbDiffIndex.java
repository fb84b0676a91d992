/*
 * Compares the AHB check identifiers and AHB values configured on a left and a right view
 * configuration of a message diff. The constructor resolves each side's identifiers with
 * descriptions for that side's BDEW version, unites them, and builds one AhbMessageRecord per
 * identifier, whose merged list of AhbEntry rows pairs left and right values. The
 * CheckIdentifierStateProvider queries classify an identifier as new, deleted or changed from set
 * membership and the record's change flag. AhbEntry keeps string keys next to transient model
 * references, so after deserialization validateJsonInstance must run on the index before entry
 * getters that format labels, codes, descriptions and expressions are used.
 */
package com.pritario.bpo.json.jediview.view.diff;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierDescriptionProvider;
import com.pritario.bpo.jedilib.view.diff.CheckIdentifierStateProvider;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

public class AhbDiffIndex implements CheckIdentifierStateProvider {

    /**
     * Transient, so it is null after deserialization until validateJsonInstance sets it again.
     */
    @Getter
    private transient DiffTreeIndex diffTreeIndex;

    @Getter
    private final SortedSet<CheckIdentifier> mergedIdentifiers;

    @Getter
    private final SortedSet<CheckIdentifier> leftIdentifiers;

    @Getter
    private final SortedSet<CheckIdentifier> rightIdentifiers;

    /**
     * One record per merged identifier, ordered and kept unique by identifier through
     * AhbMessageRecord.compareTo.
     */
    private final SortedSet<AhbMessageRecord> ahbMessageRecords;

    @Getter
    private final String leftLabel;

    @Getter
    private final String rightLabel;

    public AhbDiffIndex(final ViewConfiguration leftConf, final ViewConfiguration rightConf, final DiffTreeIndex diffTreeIndex,
                        final CheckIdentifierDescriptionProvider descriptionProvider) {
        final Message leftMsg = diffTreeIndex.getLeft();
        final Message rightMsg = diffTreeIndex.getRight();
        this.diffTreeIndex = diffTreeIndex;
        this.leftLabel = leftConf.getLabel();
        this.rightLabel = rightConf.getLabel();
        // Descriptions are looked up per side with that side's BDEW version, so one identifier can
        // carry different descriptions on left and right.
        final String leftBdewVers = leftMsg.getBdewVersion();
        final String rightBdewVers = rightMsg.getBdewVersion();
        this.leftIdentifiers = leftConf.getCheckIdentifiers().stream()
                .map(c -> new CheckIdentifier(c, descriptionProvider.getDescription(c, leftBdewVers)))
                .collect(Collectors.toCollection(TreeSet::new));
        this.rightIdentifiers = rightConf.getCheckIdentifiers().stream()
                .map(c -> new CheckIdentifier(c, descriptionProvider.getDescription(c, rightBdewVers)))
                .collect(Collectors.toCollection(TreeSet::new));
        this.mergedIdentifiers = new TreeSet<>(this.leftIdentifiers);
        // Where both sides hold identifiers the CheckIdentifier ordering treats as equal, the left
        // one stays, because TreeSet.addAll leaves an existing equal element in place.
        this.mergedIdentifiers.addAll(this.rightIdentifiers);
        // If getAhbMessage yields null for one side, AhbMessageRecord treats that side as absent:
        // it contributes no entries and no change flag.
        this.ahbMessageRecords = this.getMergedIdentifiers().stream()
                .map(i -> new AhbMessageRecord(i, this.diffTreeIndex, leftConf.getAhbMessage(i.getIdentifier()), rightConf.getAhbMessage(i.getIdentifier())))
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Stores the new diff tree, then lets every record resolve its entries by key against the two
     * messages and the given AHB messages; it must run before getters that read message, ahbValue
     * or migItem.
     */
    public void validateJsonInstance(final Set<AhbMessage> ahbMessages, final DiffTreeIndex diffTreeIndex) {
        this.diffTreeIndex = diffTreeIndex;
        // Only one message is kept if the Message ordering treats left and right as equal.
        final Set<Message> msgs = new TreeSet<>(Arrays.asList(diffTreeIndex.getLeft(), diffTreeIndex.getRight()));
        ahbMessageRecords.parallelStream()
                .forEach(r -> r.validateJsonInstance(msgs, ahbMessages));
    }

    @Override
    public boolean isNew(final CheckIdentifier identifier) {
        // New means present only on the right; isDeleted is the mirror case.
        return !getLeftIdentifiers().contains(identifier) && getRightIdentifiers().contains(identifier);
    }

    @Override
    public boolean isDeleted(final CheckIdentifier identifier) {
        return getLeftIdentifiers().contains(identifier) && !getRightIdentifiers().contains(identifier);
    }

    @Override
    public boolean isChanged(final CheckIdentifier identifier) {
        // Changed applies only to identifiers that are neither new nor deleted, so a one-sided
        // identifier is never also reported as changed.
        return !isNew(identifier) && !isDeleted(identifier) && hasChanges(identifier);
    }

    private boolean hasChanges(final CheckIdentifier identifier) {
        final AhbMessageRecord ahbMessageRecord = getAhbMessageRecord(identifier);
        // An unknown identifier has no record and reports no changes.
        return ahbMessageRecord != null && ahbMessageRecord.hasChanges();
    }

    private AhbMessageRecord getAhbMessageRecord(final CheckIdentifier identifier) {
        // Linear scan over the records; a null identifier short-circuits to null.
        return identifier == null ? null : ahbMessageRecords.stream().filter(p -> identifier.equals(p.getIdentifier())).findFirst().orElse(null);
    }

    /**
     * Yields the record's merged rows, or an empty list for a null or unknown identifier.
     */
    public List<AhbEntry> getMergedEntries(final CheckIdentifier identifier) {
        final AhbMessageRecord record = getAhbMessageRecord(identifier);
        return record != null ? record.getMerged() : Collections.emptyList();
    }

    /**
     * An AHB value bound to its message and MIG node; as a row built by AhbMessageRecord.merge it
     * also links left and right counterparts.
     */
    public static final class AhbEntry {

        /**
         * These three keys survive serialization and let validateJsonInstance find the transient
         * objects again.
         */
        private final String messageKey;

        private final String ahbMessageKey;

        private final String ahbValueKey;

        @Getter
        private transient Message message;

        @Getter
        private transient AhbMessage ahbMessage;

        /**
         * Package-private so AhbMessageRecord can read it directly for filtering and copying.
         */
        transient AhbValue ahbValue;

        @Getter
        private transient Node<?> migItem;

        @Getter
        @Setter
        private AhbEntry left;

        @Getter
        @Setter
        private AhbEntry right;

        public AhbEntry(final Message message, final AhbMessage ahbMessage, final AhbValue ahbValue) {
            this.messageKey = message.getKey();
            this.ahbMessageKey = ahbMessage.getKey();
            this.ahbValueKey = ahbValue.getKey();
            this.message = message;
            this.ahbMessage = ahbMessage;
            this.ahbValue = ahbValue;
            // Resolves the MIG node the value refers to by its path inside the message.
            this.migItem = this.message.getNodeByPath(this.ahbValue.getMigPath());
        }

        public boolean isMerged() {
            return getLeft() != null && getRight() != null;
        }

        public boolean isChanged() {
            final AhbEntry left = getLeft();
            final AhbEntry right = getRight();
            // A row with neither side has nothing to compare.
            if (left == null && right == null) {
                return false;
            } else if (left != null && right == null) {
                return true;
            } else if (left == null) { // right is non-null here
                return true;
            } else {
                final AhbValue lv = left.ahbValue;
                final AhbValue rv = right.ahbValue;
                // Both sides present: the AhbValues are compared by their ordering; if either was
                // not found again after deserialization, the row reads as unchanged.
                return lv != null && rv != null && lv.compareTo(rv) != 0;
            }
        }

        /*
          Called after deserialization, initializes transient fields.
         */
        public void validateJsonInstance(final Set<Message> messages, final Set<AhbMessage> ahbMessages) {
            // The message is matched by key alone; the AHB message must also belong to a message
            // with this entry's message key.
            this.message = messages.parallelStream()
                    .filter(m -> this.messageKey.equals(m.getKey()))
                    .findFirst()
                    .orElse(null);
            this.ahbMessage = ahbMessages.parallelStream()
                    .filter(m -> m.getMessage().getKey().equals(this.messageKey) && this.ahbMessageKey.equals(m.getKey()))
                    .findFirst()
                    .orElse(null);
            // Each lookup depends on the previous one, so a missing AHB message or value leaves
            // ahbValue and migItem null.
            this.ahbValue = ahbMessage == null ? null : ahbMessage.getValues().parallelStream()
                    .filter(v -> v.getKey().equals(this.ahbValueKey))
                    .findFirst()
                    .orElse(null);
            this.migItem = (message == null || ahbValue == null) ? null : message.getNodeByPath(ahbValue.getMigPath());
            // Side entries are rebound too; as built by merge they carry no sides of their own, so
            // the recursion stops one level down.
            List<AhbEntry> entries = new ArrayList<AhbEntry>();
            if (left != null) {
                entries.add(left);
            }
            if (right != null) {
                entries.add(right);
            }
            if (!entries.isEmpty()) {
                entries.parallelStream()
                        .forEach(e -> {
                            e.validateJsonInstance(messages, ahbMessages);
                        });
            }

        }

        /**
         * Builds a short location label for the MIG node; code values get no label, since getCode
         * shows them.
         */
        public String getPathLabel() {
            final Node<?> mi = getMigItem();
            if (mi == null) {
                return null;
            }
            if (mi instanceof Simple.Value) {
                return null;
            }
            // Example: a segment named NAD with number 3 gives NAD 3.
            if (mi instanceof Segment) {
                Segment seg = (Segment) mi;
                return seg.getName() + " " + Utils.nvl(seg.getNr(), "");
            }
            // A root node is labelled by its own id.
            if (mi.getParent() == null) {
                return mi.getId();
            }
            final List<Node<?>> path = new LinkedList<>();
            // Each Group met along the object path drops everything collected before it, so the
            // label starts at the innermost enclosing group; Composite nodes are left out unless
            // the item itself is a Composite.
            mi.getObjectPath().forEach(o -> {
                if (o instanceof Group) {
                    path.clear();
                }
                if (!(o instanceof Composite) || (getMigItem() instanceof Composite)) {
                    path.add(o);
                }
            });
            // Drops the root and any Simple.Value, then joins the ids with single spaces; an empty
            // path yields an empty string.
            return path.stream()
                    .filter(o -> o.getParent() != null && !(o instanceof Simple.Value))
                    .map(Node::getId)
                    .reduce((a, b) -> a.concat(" ").concat(b))
                    .orElse("");
        }

        public String getCode() {
            final Node<?> mi = getMigItem();
            // Only a Simple.Value has a code, its id; anything else gives an empty string.
            return (mi instanceof Simple.Value) ? Utils.nvl(mi.getId(), "") : "";
        }

        public String getDescription() {
            // The implementation description wins, then the Simple.Value description, then empty;
            // this and the getters below need ahbValue to be set.
            final String desc = Utils.nvl(ahbValue.getImpDescription(), "");
            if (!desc.isEmpty()) {
                return desc;
            }
            final Node<?> mi = getMigItem();
            return (mi instanceof Simple.Value) ? Utils.nvl(((Simple.Value) mi).getDescription(), "") : "";
        }

        public JAhbStatusEnum getState() {
            // A missing implementation state reads as None.
            return Utils.nvl(ahbValue.getImpState(), JAhbStatusEnum.None);
        }

        public String getExpression() {
            // An AHB expression, when present, takes precedence over the plain expression;
            // getNoPackageExpression always uses the plain one.
            if (ahbValue.getAhbExpression() != null) {
                return replaceWithMathOperators(ahbValue.getAhbExpression());
            }
            return replaceWithMathOperators(Utils.nvl(ahbValue.getExpression(), ""));
        }

        public String getNoPackageExpression() {
            return replaceWithMathOperators(Utils.nvl(ahbValue.getExpression(), ""));
        }

        public List<String> getConditions() {
            // Conditions are hidden when an AHB expression exists, matching getExpression;
            // getNoPackageConditions returns them regardless.
            if (ahbValue.getAhbExpression() != null) {
                return Collections.emptyList();
            }
            return Utils.nvl(ahbValue.getConditions(), Collections.emptyList());
        }

        public List<String> getNoPackageConditions() {
            return Utils.nvl(ahbValue.getConditions(), Collections.emptyList());
        }

        private String replaceWithMathOperators(String expression) {
            // The pipe and caret are escaped because replaceAll takes a regex. Example: A&B|C
            // becomes A ∧ B ∨ C; spaces already around an operator end up doubled.
            return expression.replaceAll("&", " ∧ ").replaceAll("\\|", " ∨ ").replaceAll("\\^", " ⊻ ");
        }
    }

}
