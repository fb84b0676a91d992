/*
 * Tests static helpers of Utils: ordering of versions, mapping check identifiers to message types,
 * wildcard search patterns and looking up a check identifier's description.
 */
package com.pritario.bpo.jedilib.tools;

import static com.pritario.bpo.jedilib.model.Item.M;
import static com.pritario.bpo.jedilib.model.Item.R;
import static com.pritario.bpo.jedilib.model.Item.an;
import static com.pritario.bpo.jedilib.model.Message.Type.MSCONS;
import static com.pritario.bpo.jedilib.model.Message.Type.NOMINT;
import static com.pritario.bpo.jedilib.model.Message.Type.PARTIN;
import static com.pritario.bpo.jedilib.model.Message.Type.UTILMD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.model.TestMessages;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void versionsCompareByTypeThenEdifactThenBdewVersion() {
        // The message type decides first: MSCONS sorts before UTILMD although its EDIFACT version
        // is higher.
        assertTrue(Utils.compareVersions(MSCONS, "D11A", "S1.1", UTILMD, "D10A", "S1.0") < 0);
        // With equal types, the EDIFACT version decides before the BDEW version.
        assertTrue(Utils.compareVersions(UTILMD, "D11A", "S1.1", UTILMD, "D10A", "S1.2") > 0);
        assertTrue(Utils.compareVersions(UTILMD, "D11A", "S1.1", UTILMD, "D11A", "S1.2") < 0);
        // A null type sorts before a given one.
        assertTrue(Utils.compareVersions(null, "D11A", "S1.1", UTILMD, "D11A", "S1.1") < 0);
        assertEquals(0, Utils.compareVersions(UTILMD, "D11A", "S1.1", UTILMD, "D11A", "S1.1"));
    }

    @Test
    void checkIdentifierPrefixGivesMessageTypeAndGasTypesAreKnown() {
        // The type follows from the identifier's prefix; an unknown prefix gives null.
        assertEquals(UTILMD, Utils.getIdentifierType("55001"));
        assertEquals(MSCONS, Utils.getIdentifierType("13002"));
        assertEquals(PARTIN, Utils.getIdentifierType("37000"));
        assertNull(Utils.getIdentifierType("99000"));
        assertTrue(Utils.isGasType(NOMINT));
        assertFalse(Utils.isGasType(UTILMD));
        // isGasType accepts null and returns false.
        assertFalse(Utils.isGasType(null));
    }

    @Test
    void searchPatternsUseWildcardsAndNegation() {
        // Matching ignores case, and * joins parts that must appear in this order.
        assertTrue(Utils.contains("Anmeldung Lieferant", "AN*lief"));
        assertFalse(Utils.contains("Anmeldung Lieferant", "lief*mel"));
        // A leading ! inverts the match.
        assertFalse(Utils.contains("Anmeldung", "!anmeld"));
        assertTrue(Utils.contains("Abmeldung", "!anmeld"));
        assertTrue(Utils.contains("x", "*"));
        // A lone * does not match the empty text, while an empty pattern does.
        assertFalse(Utils.contains("", "*"));
        assertTrue(Utils.contains("", ""));
    }

    @Test
    void checkIdentifierDescriptionComesFromRffZ13OrTheFallbackList() {
        Message m = TestMessages.left();
        // Adds an RFF segment whose C506 holds the qualifier Z13 and the reference 55001,
        // described as Anmeldung.
        Segment rff = (Segment) m.getGroup().add(new Segment(m.getGroup(), "RFF", "Prüfidentifikator", "", 0, "1", M, R, 1));
        Composite c506 = (Composite) rff.add(new Composite(rff, "C506", 0, "Referenz", M, R, 1));
        c506.add(new Simple(c506, "1153", 0, M, R, 1, "Qualifier", an, true, 3, true)).addValue("Z13", "Prüfidentifikator");
        c506.add(new Simple(c506, "1154", 1, M, R, 1, "Referenz", an, true, 35, false)).addValue("55001", "Anmeldung");
        List<ViewConfiguration> confs = List.of(new ViewConfiguration(m, List.of()));
        // The description is found for the matching BDEW version. APRK1, which is not in the
        // message, falls back to a fixed description, and the unknown version S9.9 gives null.
        assertEquals("Anmeldung", Utils.getCheckIdentifier(confs, "55001", "S1.1").getDescription());
        assertEquals("Fehlermeldung", Utils.getCheckIdentifier(confs, "APRK1", null).getDescription());
        assertNull(Utils.getCheckIdentifier(confs, "55001", "S9.9"));
    }
}
