package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Node;

/**
 * Diff state for Nodes
 * 
 */
public final class DiffState
{

    private final State state;
    private final String left;
    private final String right;

    /**
     * Diff state for Nodes
     * 
     * @param state the diff state
     * @param left  the node on the left side, may be null
     * @param right the node on the right side, may be null
     */
    public DiffState(State state, Node left, Node right)
    {
        // Only the mig paths of the nodes are kept; a null node gives a null path.
        this(state, left == null ? null : left.getMigPath(), right == null ? null : right.getMigPath());
    }

    /**
     * Diff state for Nodes
     * 
     * @param state the diff state
     * @param left  the path of the left node, may be null
     * @param right the path of the right node, may be null
     */
    public DiffState(State state, String left, String right)
    {
        this.state = state;
        this.left = left;
        this.right = right;
    }

    public State getState()
    {
        return state;
    }

    public String getLeft()
    {
        return left;
    }

    public String getRight()
    {
        return right;
    }

    public static enum State
    {
        NEW,
        REMOVED,
        /**
         * CHANGED is set when only the text differs, ignoring case and spaces; REALLY_CHANGED is
         * set when code or states differ.
         */
        CHANGED,
        REALLY_CHANGED,
        SAME
    }
}
