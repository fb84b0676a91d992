/*
 * Pins down the yes/no answers of the role, medium and process filters in FilterTools, and of
 * EbdTools.isAllowedProcess, on small messages and one EBD table. Each assertion is one case of
 * inputs with the expected answer.
 */
package com.pritario.bpo.jediview.view.filter;

import static com.pritario.bpo.jediview.view.filter.FilterTools.filterCheckIdentifierByMedium;
import static com.pritario.bpo.jediview.view.filter.FilterTools.filterCheckIdentifierByProcess;
import static com.pritario.bpo.jediview.view.filter.FilterTools.filterCheckIdentifierByRole;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.ebd.EbdTools;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FilterToolsTest {

    /**
     * A single sender/receiver pair, LF to NB, used as the partner list of every message here.
     */
    private static final List<InteractorPair> LF_NB = List.of(new InteractorPair("LF", "NB"));

    private static AhbMessage message(boolean strom, boolean gas) {
        // Identifier 11001, with no business objects until the process test adds one.
        final AhbMessage m = new AhbMessage(Message.Type.UTILMD, "11001", "S1.1", null, LF_NB);
        m.setStrom(strom);
        m.setGas(gas);
        return m;
    }

    @Test
    void roleFilterWantsAnAllowedPartnerAndTheChosenRoleAmongThePartners() {
        // An empty allowed list rejects, and an empty partner list accepts. A pair with a null
        // first role still accepts MSB, while LF to NB does not.
        assertFalse(filterCheckIdentifierByRole(null, LF_NB, List.of()));
        assertTrue(filterCheckIdentifierByRole(null, List.of(), List.of("MSB")));
        assertTrue(filterCheckIdentifierByRole(null, List.of(new InteractorPair(null, "NB")), List.of("MSB")));
        assertFalse(filterCheckIdentifierByRole(null, LF_NB, List.of("MSB")));
        assertTrue(filterCheckIdentifierByRole("LF", LF_NB, List.of("NB")));
        // MSB is allowed but is not among the partners LF and NB, so the chosen role fails.
        assertFalse(filterCheckIdentifierByRole("MSB", LF_NB, List.of("NB", "MSB")));
    }

    @Test
    void mediumAndProcessFilters() {
        // the medium filter answers "hide"
        assertTrue(filterCheckIdentifierByMedium(null, List.of(Medium.STROM)));
        // A message with neither medium and no chosen medium is not hidden, while a Strom-only
        // message is hidden when Gas is chosen; one with both media stays.
        assertFalse(filterCheckIdentifierByMedium(message(false, false), List.of()));
        assertTrue(filterCheckIdentifierByMedium(message(true, false), List.of(Medium.GAS)));
        assertFalse(filterCheckIdentifierByMedium(message(true, true), List.of(Medium.GAS)));

        final AhbMessage m = message(true, false);
        // Before any business object is added, MaBiS alone gives true.
        assertTrue(filterCheckIdentifierByProcess(m, List.of("MaBiS")));
        m.addBusinessObject("GPKE", List.of("Lieferbeginn"));
        assertTrue(filterCheckIdentifierByProcess(m, List.of("MaBiS", "G PKE")));
        // With GPKE added, the list containing "G PKE" gives true and the one containing "gpke"
        // false, as does an empty list.
        assertFalse(filterCheckIdentifierByProcess(m, List.of("MaBiS", "gpke")));
        assertFalse(filterCheckIdentifierByProcess(m, List.of()));

        // EBD tables: case and spaces do not count, and the allowed process only has to contain the table's
        final ViewEbdTable table = new ViewEbdTable("E_0401", "d", List.of(), "NB", Map.of(), false, "WiM Strom", null);
        // "wimstrom Teil 2" contains the table's "WiM Strom" once case and spaces are ignored; an
        // empty process list allows every table.
        assertTrue(EbdTools.isAllowedProcess(table, List.of("GPKE", "wimstrom Teil 2")));
        assertTrue(EbdTools.isAllowedProcess(table, List.of()));
        assertFalse(EbdTools.isAllowedProcess(table, List.of("WiM Gas")));
    }
}
