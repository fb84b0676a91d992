/*
 * Tests the key of a ViewConfiguration and how it keeps AHB messages, using the left UTILMD
 * version from TestMessages.
 */
package com.pritario.bpo.jedilib.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractConfigurationTest {

    @Test
    void keyHoldsVersionReleaseAndActivationDateAndSurvivesJson() {
        ViewConfiguration conf = new ViewConfiguration(TestMessages.left(), List.of());
        // The key joins type, EDIFACT version, the BDEW version without its dot (S11) and a date
        // part.
        assertEquals("UTILMDD11AS1120230401", conf.getKey());
        // Copies the stored release value into a new activationDate property right after it. The
        // reread key therefore ends with the same date part twice.
        String json = conf.toGsonString().replaceFirst("(\"release\":(\"[^\"]*\"))", "$1,\"activationDate\":$2");
        ViewConfiguration read = ViewConfiguration.ViewConfigurationJsonizer.INSTANCE.fromGsonString(json);
        assertEquals("UTILMDD11AS112023040120230401", read.getKey());
        // Checks that reading the JSON back restores the parent links in the message tree.
        Node<?> ms = read.getMessage().getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MS]");
        assertEquals("[SG0__0][SG2__0][NAD__0][3035__0]", ms.getParent().getMigPath());
    }

    @Test
    void anAhbMessageWithoutReleaseLeavesTheStoredOneWithRelease() {
        ViewConfiguration conf = new ViewConfiguration(TestMessages.left(), List.of());
        AhbMessage released = new AhbMessage(Message.Type.UTILMD, "11001", "1.0", new GregorianCalendar(2023, 3, 1).getTime(), null);
        conf.add(released);
        // Adding the same check identifier again without a release keeps the earlier message,
        // which has one.
        conf.add(new AhbMessage(Message.Type.UTILMD, "11001", "1.0", null, null));
        assertSame(released, conf.getAhbMessage("11001"));
    }
}
