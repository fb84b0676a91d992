/*
 * Checks that JsonConverter turns the left TestMessages tree into a JMig tree node by node, with
 * each node's path listing the ids from the root down.
 */
package com.pritario.bpo.jedilib.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.jedilib.model.TestMessages;
import com.pritario.bpo.json.mig.JMigGroup;
import com.pritario.bpo.json.mig.JMigItem;
import com.pritario.bpo.json.mig.JMigMessage;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonConverterTest {

    /** Methods.execute picks the importObject overload by the runtime types of parent and child. */
    @Test
    void migTreeIsConvertedNodeByNode() {
        JMigMessage json = JsonConverter.convert(TestMessages.left());
        JMigGroup root = json.getGroupZero();
        JMigItem<?> unh = root.getChildren().get(0);
        // Goes from UNH to its second child S009, then to the element 0065 and its code UTILMD.
        JMigItem<?> code = unh.getChildren().get(1).getChildren().get(0).getChildren().get(0);
        assertEquals(List.of("SG0", "UNH", "S009", "0065", "UTILMD"), code.getPath());
        // Child 3 of the root is SG2; going down through NAD and 3035 reaches the code MS.
        assertEquals(List.of("SG0", "SG2", "NAD", "3035", "MS"), root.getChildren().get(3).getChildren().get(0).getChildren().get(0).getChildren().get(0).getPath());
    }
}
