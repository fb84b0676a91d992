/*
 * Builds one DiffTreeIndex over the left and right test messages for each test instance. It checks
 * the merged node list with each node's diff state, and the first/next/prev/last navigation, with
 * and without a state filter.
 */
package com.pritario.bpo.jedilib.view.diff;

import static com.pritario.bpo.jedilib.view.diff.DiffState.State.CHANGED;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.NEW;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.REALLY_CHANGED;
import static com.pritario.bpo.jedilib.view.diff.DiffState.State.REMOVED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.TestMessages;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DiffTreeIndexTest {

    private final DiffTreeIndex index = new DiffTreeIndex(TestMessages.left(), TestMessages.right());

    @Test
    void mergedTreeHoldsBothSidesWithTheirStates() {
        // The expected string lists each node before its children (SG0, then UNH, then its
        // elements). This pins both the order of getNodes and the state of every node.
        assertEquals("SG0=SAME UNH=SAME 0062=REALLY_CHANGED S009=SAME 0065=SAME UTILMD=SAME BGM=SAME 1004=CHANGED"
                        + " DTM=NEW 2005=NEW FTX=REMOVED SG2=SAME NAD=SAME 3035=SAME MR=NEW MS=SAME",
                index.getNodes().stream().map(n -> n.getId() + "=" + index.get(n).getState()).collect(Collectors.joining(" ")));
        // The merged message's BDEW version joins both sides' versions with " + ".
        assertEquals("S1.1 + S1.2", index.getMerged().getBdewVersion());
    }

    @Test
    void navigationFollowsStateFilterAndSkipsNodesBelowNewOrRemoved() {
        Node<?> dtm = index.getFirst(NEW);
        Node<?> mr = index.getNext(dtm, NEW);
        assertEquals("DTM", dtm.getId());
        assertEquals("MR", mr.getId());
        assertSame(mr, index.getNext(mr, NEW));
        assertSame(mr, index.getLast(NEW));
        assertSame(dtm, index.getPrev(mr, NEW));
        assertSame(dtm, index.getPrev(dtm, NEW));
        // Without a filter, the step from the new DTM goes straight to FTX. 2005, which lies under
        // DTM, is passed over.
        assertEquals("FTX", index.getNext(dtm).getId());
        // The skipped 2005 reports its parent's NEW state as its broken-parent state.
        assertEquals(NEW, index.getBrokenParentState(index.getMerged().getNodeByPath(dtm.getMigPath() + "[2005__0]")));
        // The unfiltered first node is UNH, not the root SG0.
        assertEquals("UNH", index.getFirst().getId());
        assertEquals("FTX", index.getFirst(REMOVED).getId());
        // Several states act as alternatives: the first node in either CHANGED or REALLY_CHANGED
        // is 0062, and the next is 1004.
        Node<?> changed = index.getFirst(CHANGED, REALLY_CHANGED);
        assertEquals("0062", changed.getId());
        assertEquals("1004", index.getNext(changed, CHANGED, REALLY_CHANGED).getId());
    }
}
