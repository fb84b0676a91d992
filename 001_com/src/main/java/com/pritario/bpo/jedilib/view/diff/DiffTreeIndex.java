/*
 * Builds, for one pair of messages, a map from every node path of left.merge(right) to a
 * DiffState, and offers navigation over those paths. calcDiffState looks each merged node up in
 * both messages and compares their DiffFormat views to choose NEW, REMOVED, CHANGED,
 * REALLY_CHANGED or SAME. The ordered path list drives getFirst, getLast, getPrev and getNext.
 * These skip nodes whose state is not requested and nodes below a NEW or REMOVED ancestor.
 * Identity, ordering and hashing rest only on the two message keys, and validateJsonInstance
 * re-resolves the transient messages from those keys.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.NavigableList;

import de.miroria.tools.Objects;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Index and information service for the diff function for Messages
 * 
 */
@SuppressWarnings("javadoc")
public final class DiffTreeIndex implements Comparable<DiffTreeIndex>
{
    /**
     * Keys of the two compared messages
     */
    private final String leftKey;
    private final String rightKey;

    /**
     * Transient, so serializers that honor the modifier leave these out; validateJsonInstance sets
     * them again from leftKey and rightKey.
     */
    private transient Message left;
    private transient Message right;
    private transient Message merged;

    /**
     * Holds the node paths in the order of merged.getAll(); navigation never returns the entry at
     * index 0.
     */
    private final NavigableList<String> paths;
    private final Map<String, DiffState> states;

    public DiffTreeIndex(Message left, Message right)
    {
        this.left = left;
        this.right = right;
        this.leftKey = left.getKey();
        this.rightKey = right.getKey();
        this.merged = left.merge(right);

        states = new TreeMap<>();
        paths = new NavigableList<>();
        List<Node> all = merged.getAll();
        // Each anonymous object pairs a node's path with its computed state; they are then added
        // one at a time in the order of getAll, and that order is what getNext and getPrev walk.
        all.parallelStream().map(node -> new Object()
        {
            final String path = node.getMigPath();
            final DiffState state = calcDiffState(node, left, right);
        }).sequential().forEach((o) -> {
            paths.add(o.path);
            states.put(o.path, o.state);
        });
    }

    private NavigableList<String> getPaths()
    {
        return paths;
    }

    private Map<String, DiffState> getStates()
    {
        return states;
    }

    @Override
    public int compareTo(DiffTreeIndex that)
    {
        // Compares the combined key strings, so ordering agrees with equals, which also uses only
        // the two keys.
        return getKey().compareTo(that.getKey());
    }

    public String getKey()
    {
        return createKey(leftKey, rightKey);
    }

    public static String createKey(Message left, Message right)
    {
        return createKey(left.getKey(), right.getKey());
    }

    public static String createKey(String left, String right)
    {
        // A null key becomes empty: keys "A" and null give "A <-> ".
        return Utils.nvl(left, "") + " <-> " + Utils.nvl(right, "");
    }
    
    public void validateJsonInstance(Set<Message> messages)
    {
        // The first message in the set whose key matches wins, and merged is rebuilt from the two
        // found messages.
        left=messages.parallelStream().filter(m -> leftKey.equals(m.getKey())).findFirst().orElse(null);
        right=messages.parallelStream().filter(m -> rightKey.equals(m.getKey())).findFirst().orElse(null);
        merged=left.merge(right);       
    }

    private static DiffState calcDiffState(Node node, Message left, Message right)
    {
        Node leftNode = left.find(node);
        Node rightNode = right.find(node);
        // A node found only on the right is NEW, and one found only on the left is REMOVED; each
        // state carries only the side that exists.
        if (leftNode == null && rightNode != null)
        {
            return new DiffState(DiffState.State.NEW, null, rightNode);
        } else if (leftNode != null && rightNode == null)
        {
            return new DiffState(DiffState.State.REMOVED, leftNode, null);
        } else if (leftNode != null)
        {
            DiffFormat leftFormat = DiffFormat.format(leftNode, false);
            DiffFormat rightFormat = DiffFormat.format(rightNode, false);
            // For example, texts "Name X" and "namex" with equal code and states give SAME; a
            // different state code gives REALLY_CHANGED.
            if (leftFormat.isChanged(rightFormat))
            {
                DiffState.State state = DiffState.State.CHANGED;
                if (leftFormat.isReallyChanged(rightFormat)) state = DiffState.State.REALLY_CHANGED;
                return new DiffState(state, leftNode, rightNode);
            } else
            {
                return new DiffState(DiffState.State.SAME, leftNode, rightNode);
            }
        } else
        {
            // A merged node found in neither message still counts as SAME, with itself on both
            // sides.
            return new DiffState(DiffState.State.SAME, node, node);
        }
    }

    public DiffState get(Node node)
    {
        String path = node.getMigPath();
        DiffState diffState = getStates().get(path);
        // Paths missing from the map, such as nodes outside the merged message, get a fresh SAME
        // state instead of null.
        return diffState != null ? diffState
                : new DiffState(DiffState.State.SAME, node, node);
    }

    /**
     * Walks up from the parent and returns the nearest NEW or REMOVED ancestor's state, or null at
     * the root.
     */
    public DiffState.State getBrokenParentState(Node node)
    {
        Node parent = node.getParent();
        while (parent != null)
        {
            DiffState.State state = get(parent).getState();
            if (Objects.asSet(DiffState.State.NEW, DiffState.State.REMOVED).contains(state))
            {
                return state;
            } else
            {
                parent = parent.getParent();
            }
        }
        return null;
    }

    public boolean hasBrokenPath(Node node)
    {
        Node parent = node.getParent();
        while (parent != null)
        {
            if (Objects.asSet(DiffState.State.NEW, DiffState.State.REMOVED).contains(get(parent).getState()))
                return true;
            else
                parent = parent.getParent();
        }
        return false;
    }

    public Node getFirst(DiffState.State... states)
    {

        // Starts at index 1 of the path list. An empty states argument accepts any state;
        // otherwise a non-matching first node hands off to getNext, which returns that same node
        // if nothing later matches.
        Node result = getMerged().getNodeByPath(getPaths().get(1));
        if (result == null || Objects.isEmpty(states) || Objects.asSet(states).contains(get(result).getState()))
            return result;
        return getNext(result, states);
    }

    public Node getLast(DiffState.State... states)
    {

        Node result = getMerged().getNodeByPath(getPaths().get(getPaths().size() - 1));
        if (result == null || Objects.isEmpty(states) || Objects.asSet(states).contains(get(result).getState()))
            return result;
        return getPrev(result, states);
    }

    public Node getPrev(Node node, DiffState.State... states)
    {

        int rounds = 0;
        Node result = node;
        do
        {
            // Caps the walk at one step more than there are paths and then gives null.
            if (rounds++ > getPaths().size()) return null;
            String previous = getPaths().getPrevious(result.getMigPath());
            // Reaching index 0 counts as the start of the list, so the walk ends there.
            result = getPaths().indexOf(previous) == 0 ? null : getMerged().getNodeByPath(previous);
        } while ((result != null && !Objects.isEmpty(states) && !Objects.asSet(states).contains(get(result).getState())
                || (result != null && hasBrokenPath(result))));
        // When the walk runs off the list, the starting node is returned rather than null.
        return result == null ? node : result;
    }

    public Node getNext(Node node, DiffState.State... states)
    {

        int rounds = 0;
        Node result = node;
        do
        {
            if (rounds++ > getPaths().size()) return null;
            result = getMerged().getNodeByPath(getPaths().getNext(result.getMigPath()));
        } while ((result != null && !Objects.isEmpty(states) && !Objects.asSet(states).contains(get(result).getState())
                || (result != null && hasBrokenPath(result))));
        return result == null ? node : result;
    }

    public List<Node> getNodes()
    {
        return merged.getAll();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof DiffTreeIndex)) return false;
        final DiffTreeIndex other = (DiffTreeIndex) o;
        final Object this$leftKey = this.leftKey;
        final Object other$leftKey = other.leftKey;
        if (this$leftKey == null ? other$leftKey != null : !this$leftKey.equals(other$leftKey)) return false;
        final Object this$rightKey = this.rightKey;
        final Object other$rightKey = other.rightKey;
        if (this$rightKey == null ? other$rightKey != null : !this$rightKey.equals(other$rightKey)) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        final Object $leftKey = this.leftKey;
        // With both keys null the result is (1 * 59 + 43) * 59 + 43 = 6061.
        result = result * PRIME + ($leftKey == null ? 43 : $leftKey.hashCode());
        final Object $rightKey = this.rightKey;
        result = result * PRIME + ($rightKey == null ? 43 : $rightKey.hashCode());
        return result;
    }

    public Message getLeft()
    {
        return left;
    }

    public Message getRight()
    {
        return right;
    }

    public Message getMerged()
    {
        return merged;
    }

}
