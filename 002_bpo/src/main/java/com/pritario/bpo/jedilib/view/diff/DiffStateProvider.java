/*
 * Exposes a selection of diff states, both as an array and as a membership test.
 */
package com.pritario.bpo.jedilib.view.diff;

public interface DiffStateProvider {
    DiffState.State[] getStates();
    boolean contains(DiffState.State state);
}
