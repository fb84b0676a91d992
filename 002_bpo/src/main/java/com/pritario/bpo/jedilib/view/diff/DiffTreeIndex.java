/*
 * Compares two messages by merging them and classifying each node of the merged tree as NEW,
 * REMOVED, CHANGED, REALLY_CHANGED or SAME against the left and right message. The constructor
 * fills an ordered list of mig paths and a map from path to DiffState. get reads that map, while
 * getFirst, getLast, getPrev and getNext walk the path list, optionally filtered by state, and
 * skip nodes under a new or removed ancestor. Equality and ordering rest on the two message keys
 * alone, so validateJsonInstance can restore the message fields later.
 */
package com.pritario.bpo.jedilib.view.diff;

import static com.pritario.bpo.jedilib.tools.Utils.nvl;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.NEW;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.REMOVED;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.SAME;
import static de.miroria.tools.Objects.asSet;
import static de.miroria.tools.Objects.isEmpty;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jeditools.tools.NavigableList;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * contains diff results of messages
 *
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public final class DiffTreeIndex implements Comparable<DiffTreeIndex> {

    /**
     * Only the two keys take part in equals and hashCode, so two indexes over the same pair of
     * message keys are equal whatever their content.
     */
    @EqualsAndHashCode.Include private final String leftKey;
    @EqualsAndHashCode.Include private final String rightKey;

    /**
     * Transient, so serialization leaves them out; validateJsonInstance resolves them again by
     * key.
     */
    @Getter private transient Message left;
    @Getter private transient Message right;
    @Getter private transient Message merged;

    /**
     * Mig paths in the order of merged.getAll; getFirst and getPrev treat position 0 as not
     * navigable.
     */
    @Getter(AccessLevel.PRIVATE) private final NavigableList<String> paths;
    @Getter(AccessLevel.PRIVATE) private final Map<String, DiffState> states;

    public DiffTreeIndex(final Message left, final Message right) {

        this.left = left;
        this.right = right;

        leftKey = left.getKey();
        rightKey = right.getKey();

        merged = left.merge(right);

        states = new TreeMap<>();
        paths = new NavigableList<>();

        // Only the nodes returned by merged.getAll are indexed; get answers SAME for any other
        // node.
        final List<Node> all = merged.getAll();

        // states are calculated in parallel, collected in order
        all
            .parallelStream()
            .map(node -> new Object() {
                final String path = node.getMigPath();
                final DiffState state = calcDiffState(node, left, right);
            })
            .sequential()
            .forEach(o -> { paths.add(o.path); states.put(o.path, o.state); });
    }

    @Override
    public int compareTo(final DiffTreeIndex that) {
        // Orders alphabetically by the combined key from createKey.
        return getKey().compareTo(that.getKey());
    }

    public String getKey() {
        return createKey(leftKey, rightKey);
    }

    public static String createKey(final Message left,  final Message right) {
        return createKey(left.getKey(), right.getKey());
    }

    public static String createKey(final String left,  final String right) {
        // Null keys become empty, so left "A" and right null give "A <-> ".
        return nvl(left, "") + " <-> " + nvl(right, "");
    }

    public void validateJsonInstance(final Set<Message> messages) {
        // Matches the messages by key and rebuilds merged, which the navigation methods read.
        // messages must contain the left key, because merged is built from left.
        left = messages.parallelStream().filter(m -> leftKey.equals(m.getKey())).findFirst().orElse(null);
        right = messages.parallelStream().filter(m -> rightKey.equals(m.getKey())).findFirst().orElse(null);

        merged = left.merge(right);
    }

    /**
     * A node found only on the right is NEW, and one found only on the left is REMOVED. When both
     * sides have it, different code or states give REALLY_CHANGED, a difference only in the text
     * (ignoring case and spaces) gives CHANGED, and anything else gives SAME. A node that neither
     * message finds counts as SAME, with the merged node on both sides.
     */
    private static DiffState calcDiffState(final Node<?> node, final Message left, final Message right) {

        final Node<?> leftNode = left.find(node);
        final Node<?> rightNode = right.find(node);

        if (leftNode == null && rightNode != null) return new DiffState(NEW, null, rightNode);
        else if (leftNode != null && rightNode == null) return new DiffState(REMOVED, leftNode, null);
        else if (leftNode != null){
            final DiffFormat leftFormat = DiffFormat.format(leftNode, false);
            final DiffFormat rightFormat = DiffFormat.format(rightNode, false);
            if (leftFormat.isChanged(rightFormat)) {
                DiffState.State state = DiffState.State.CHANGED;
                if (leftFormat.isReallyChanged(rightFormat)) {
                    state = DiffState.State.REALLY_CHANGED;
                }
                return new DiffState(state, leftNode, rightNode);
            }
            return new DiffState(SAME, leftNode, rightNode);
        }
        else return new DiffState(SAME, node, node);
    }

    /**
     * A path that was never indexed gets a fresh SAME state rather than null, so the result can be
     * used directly.
     */
    public DiffState get(final Node<?> node) {

        final String path = node.getMigPath();
        final DiffState diffState = getStates().get(path);

        return diffState != null ? diffState : new DiffState(SAME, node, node);
    }

    /**
     * Starts at the parent, not at the node itself, and returns the nearest ancestor state that is
     * NEW or REMOVED, or null when there is none.
     */
    public DiffState.State getBrokenParentState(final Node<?> node) {

        Node<?> parent = node.getParent();

        while (parent != null) {
            final DiffState.State state = get(parent).getState();
            if (asSet(NEW, REMOVED).contains(state)) return state;
            parent = parent.getParent();
        }

        return null;
    }

    /**
     * Same upward walk as getBrokenParentState but returns a boolean; getPrev and getNext use it
     * to skip any node under a new or removed ancestor.
     */
    public boolean hasBrokenPath(final Node<?> node) {

        Node<?> parent = node.getParent();

        while (parent != null) {
            if (asSet(NEW, REMOVED).contains(get(parent).getState())) return true;
            parent = parent.getParent();
        }

        return false;
    }

    /**
     * Starts at path index 1, skipping index 0. With no states every state matches; otherwise a
     * first node whose state does not match hands over to getNext.
     */
    public Node<?> getFirst(final DiffState.State ... states) {

        final Node<?> result = getMerged().getNodeByPath(getPaths().get(1));

        if (result != null && !isEmpty(states) && !asSet(states).contains(get(result).getState())) {
            return getNext(result, states);
        }

        return result;
    }

    /**
     * Mirrors getFirst from the last path and falls back to getPrev when the last node's state
     * does not match.
     */
    public Node<?> getLast(final DiffState.State ... states) {

        final Node<?> result = getMerged().getNodeByPath(getPaths().get(getPaths().size() -1));

        if (result != null && !isEmpty(states) && !asSet(states).contains(get(result).getState())) {
            return getPrev(result, states);
        }

        return result;
    }

    /**
     * Steps back through paths until it finds a node that matches the states and has no new or
     * removed ancestor; reaching index 0 ends the search.
     */
    public Node<?> getPrev(final Node<?> node, final DiffState.State ... states) {

        int rounds = 0;
        Node<?> result = node;

        // && binds tighter than ||, so the loop continues when the state does not match or when
        // the path is broken. It returns null once more steps have been taken than there are
        // paths, and the starting node when no candidate remains.
        do {
            if (rounds++ > getPaths().size()) return null;
            final String previous = getPaths().getPrevious(result.getMigPath());
            result = getPaths().indexOf(previous) == 0 ? null : getMerged().getNodeByPath(previous);
        } while (result != null && !isEmpty(states) && !asSet(states).contains(get(result).getState()) || result != null && hasBrokenPath(result));

        return result == null ? node : result;
    }

    /**
     * Walks forward in the same way: it continues while the next node fails the state filter or
     * lies under a new or removed ancestor, and a null next node makes it return the starting
     * node.
     */
    public Node<?> getNext(final Node<?> node, final DiffState.State ... states) {

        int rounds = 0;
        Node<?> result = node;

        do {
            if (rounds++ > getPaths().size()) return null;
            result = getMerged().getNodeByPath(getPaths().getNext(result.getMigPath()));
        } while (result != null && !isEmpty(states) && !asSet(states).contains(get(result).getState()) || result != null && hasBrokenPath(result));

        return result == null ? node : result;
    }

    /**
     * Reads merged, so after validateJsonInstance it reflects the rebuilt merge.
     */
    public List<Node> getNodes() {
        return merged.getAll();
    }
}
