/*
 * Reads back the PID summary written by JvwFixture.writeAll and checks the merge that
 * PidConfigWriter stored for the left and right PID documents. It expects the first document,
 * which has no predecessor, as SAME and the second as merged against it. It also expects the AHB
 * changes to link the written configuration pair with the check identifiers that differ between
 * them.
 */
package com.pritario.bpo.json.jediview.model.pid;

import static com.pritario.bpo.json.jediview.model.configuration.JvwFixture.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PidConfigWriterTest {

    @Test
    void writtenPidDocumentsAreReadBackWithUseCaseAndAhbChanges() throws Exception {
        // Writes the data if needed; the returned summary supplies the configuration keys compared
        // below.
        final List<SummaryConfiguration> summary = JvwFixture.writeAll();
        final List<MergedPidDocument> pids = PidConfigWriter.readPidSummary(KEY).getPids();
        assertEquals("1.0 SAME, 1.1 DIFFERENT", pids.stream().map(p -> p.getBdewVersion() + " " + p.getMergedBusinessProcessesStatus())
                .collect(Collectors.joining(", ")));
        // JvwFixture has one process with one transaction, so the first of each is the only one.
        final MergedBusinessTransaction transaction = pids.get(1).getMergedBusinessProcesses().iterator().next()
                .getMergedBusinessTransactions().iterator().next();
        // 11002 differs by its renamed description; the removed 11003 is listed after the right's
        // entries.
        assertEquals("11001=SAME 11002=DIFFERENT 11004=NEW 11003=DELETED", transaction.getMergedUseCases().stream()
                .map(u -> u.getCheckIdentifier() + "=" + u.getStatus()).collect(Collectors.joining(" ")));
        final AhbChanges changes = pids.get(1).getAhbChanges().iterator().next();
        // The changes run from the left key to the right key and name the changed, removed and new
        // identifiers in that order.
        assertEquals(List.of(summary.get(0).getKey(), summary.get(1).getKey(), List.of(JvwFixture.PI_CHANGED, JvwFixture.PI_REMOVED, JvwFixture.PI_NEW)),
                List.of(changes.getOldConfigurationKey(), changes.getNewConfigurationKey(), changes.getPis()));
    }
}
