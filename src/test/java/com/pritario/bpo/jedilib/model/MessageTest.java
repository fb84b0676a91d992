/*
 * Tests lookups, cross-version matching, merging and path caching on the Message trees built by
 * TestMessages. Nodes are found by MIG path strings such as [SG0__0][BGM__0] or by lists of path
 * ids. The find method maps a node of one version onto the equivalent node of another.
 */
package com.pritario.bpo.jedilib.model;

import static com.pritario.bpo.jedilib.model.Item.M;
import static com.pritario.bpo.jedilib.model.Item.R;
import static com.pritario.bpo.jedilib.model.Item.an;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest {

    private final Message left = TestMessages.left();
    private final Message right = TestMessages.right();

    @Test
    void nodesAreFoundByMigPathAndByPathIds() {
        // A value node's path ends in the code itself, without an index suffix.
        Node<?> ms = left.getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MS]");
        assertEquals("Absender", ((Simple.Value) ms).getDescription());
        assertSame(ms, left.getNodeByPath(List.of("SG0__0", "SG2__0", "NAD__0", "3035__0", "MS")));
        assertSame(ms.getParent(), left.getByPath(List.of("SG0__0", "SG2__0", "NAD__0", "3035__0")));
        // DTM exists only in the right version.
        assertNull(left.getNodeByPath("[SG0__0][DTM__0]"));
        assertNull(left.getNodeByPath("[SG0__0][DTM__0]"));
        // getByPath finds the 3035 element but returns null for this group path.
        assertNull(left.getByPath(List.of("SG0__0", "SG2__0")));
        // After resetGroupZero, neither kind of lookup finds the nodes any more.
        left.resetGroupZero();
        assertNull(left.getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MS]"));
        assertNull(left.getByPath(List.of("SG0__0", "SG2__0", "NAD__0", "3035__0")));
    }

    @Test
    void findMatchesTheEquivalentNodeOfAnotherVersion() {
        Node<?> nad = left.getNodeByPath("[SG0__0][SG2__0][NAD__0]");
        assertSame(right.getNodeByPath("[SG0__0][SG2__0][NAD__0]"), right.find(nad));
        // A node with no counterpart in the other version gives null.
        assertNull(left.find(right.getNodeByPath("[SG0__0][DTM__0]")));
    }

    @Test
    void mergeAddsTheOtherSidesNodesToACopy() {
        Message merged = left.merge(right);
        // The merged root holds the children of both versions, with the right-only DTM placed
        // between BGM and FTX.
        assertEquals(List.of("UNH", "BGM", "DTM", "FTX", "SG2"),
                merged.getGroup().getChildren().stream().map(Node::getId).toList());
        assertEquals("[SG0__0][SG2__0][NAD__0][3035__0][MR]", merged.find(right.getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MR]")).getMigPath());
        // getAll counts the root group and the code values as well. Left has 13 nodes; right adds
        // DTM, 2005 and MR and lacks FTX, giving 15. Both stay unchanged by the merge.
        assertEquals(13, left.getAll().size());
        assertEquals(15, right.getAll().size());
    }

    @Test
    void pathCachesFollowMovedNodesAndAddedGroups() {
        Group root = left.getGroup();
        Group sg2 = (Group) root.getChildById("SG2");
        // After SG3 is added under SG2, the group list includes it.
        assertEquals(List.of(root, sg2), root.getAllGroups());
        Group sg3 = (Group) sg2.add(new Group(sg2, "SG3", 0, "Ansprechpartner", Item.C, Item.O, 5));
        assertEquals(List.of(root, sg2, sg3), sg3.getAllGroups());
        Segment bgm = (Segment) root.getChildById("BGM");
        assertEquals("[SG0__0][BGM__0]", bgm.getMigPath());
        // Changing the index changes the MIG path from BGM__0 to BGM__1.
        bgm.setIndex(1);
        assertEquals("[SG0__0][BGM__1]", bgm.getMigPath());
    }

    @Test
    void findTellsRepeatedSiblingGroupsApartByTheirFirstSegment() {
        // Both versions get a second SG2 whose qualifier is DP. find must match it by that first
        // segment, not by the first SG2, which holds MS.
        addSg2(left, "DP");
        Group rightDp = addSg2(right, "DP");
        assertSame(rightDp, right.find(left.getNodeByPath("[SG0__0][SG2__1]")));
    }

    /**
     * Adds an SG2 repetition with index 1 holding NAD, whose 3035 qualifier has one code value.
     */
    private static Group addSg2(Message m, String qualifier) {
        Group root = m.getGroup();
        Group sg2 = (Group) root.add(new Group(root, "SG2", 1, "Marktpartner", M, R, 1));
        Segment nad = (Segment) sg2.add(new Segment(sg2, "NAD", "Marktpartner", "Marktpartner", 0, "1", M, R, 1));
        ((Simple) nad.add(new Simple(nad, "3035", 0, M, R, 1, "Qualifier", an, true, 3, true))).addValue(qualifier, "Lieferstelle");
        return sg2;
    }
}
