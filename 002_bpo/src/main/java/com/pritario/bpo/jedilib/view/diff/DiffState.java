/*
 * Immutable result for one node: its diff state plus the left and right mig paths, either of which
 * is null when the node exists on one side only.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Node;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * model object of a diffed node value
 *
 */
@RequiredArgsConstructor
public final class DiffState {

    public static enum State { NEW, REMOVED, CHANGED, REALLY_CHANGED, SAME }

    @Getter private final State state;
    @Getter private final String left;
    @Getter private final String right;

    /**
     * Converts nodes to their mig paths; a null node gives a null path.
     */
    public DiffState(final State state, final Node<?> left, final Node<?> right) {
        this(state, left == null ? null : left.getMigPath(), right == null ? null : right.getMigPath());
    }

}
