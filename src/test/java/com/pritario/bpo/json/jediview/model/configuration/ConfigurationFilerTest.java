/*
 * Verifies the round trip of the written test data. JvwFixture.writeAll writes the left and right
 * configurations, code lists and PID documents under one key, and ConfigurationFiler reads them
 * back as a summary and as a compare pair. The first test follows the pair into its MIG, AHB and
 * EBD diff indexes and checks each change built into JvwFixture. The second shows that a key not
 * matching the written files makes each reader return an empty list, null, or a pair with null
 * members.
 */
package com.pritario.bpo.json.jediview.model.configuration;

import static com.pritario.bpo.json.jediview.model.configuration.JvwFixture.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.json.jediview.model.codelisten.ConfigWriter;
import com.pritario.bpo.json.jediview.model.pid.PidConfigWriter;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfigurationFilerTest {

    @Test
    void writtenPairIsReadBackWithItsDiffIndexes() throws Exception {
        final List<SummaryConfiguration> summary = JvwFixture.writeAll();
        // The summary comes back in write order, left S1.1 before right S1.2. Both sides share the
        // roles LF and NB and the process GPKE taken from their AHB messages.
        assertEquals("S1.1 [LF, NB] [GPKE], S1.2 [LF, NB] [GPKE]", summary.stream()
                .map(s -> s.getBdewVersion() + " " + s.getRoles() + " " + s.getBusinessProcesses()).collect(Collectors.joining(", ")));
        // reversed arguments find the same file
        final Configurations pair = ConfigurationFiler.readForCompare(summary.get(1), summary.get(0), KEY);
        // Messages are compared against fresh configurations that were never written, so this
        // checks the content of the read-back pair rather than object identity.
        assertEquals(JvwFixture.config(false).getMessage(), pair.getOldConfiguration().getMessage());
        assertEquals(JvwFixture.config(true).getMessage(), pair.getNewConfiguration().getMessage());
        // The old side of the pair keeps the left summary's key even though the arguments came in
        // reversed.
        assertEquals(summary.get(0).getKey(), pair.getOldConfiguration().getKey());

        final DiffTreeIndex mig = pair.getDiffTreeIndex();
        // Only nodes whose state is not SAME are listed. The right's FTX subtree is NEW and the
        // left's DTM subtree REMOVED. RFF is REALLY_CHANGED by its repetition going from 1 to 2,
        // UNT/0074 is CHANGED by its new name, and the 1154 values 11003 and 11004 are REMOVED and
        // NEW.
        assertEquals("FTX=NEW C107=NEW 1131=NEW E_0404=NEW DTM=REMOVED C507=REMOVED 2005=REMOVED 137=REMOVED RFF=REALLY_CHANGED 11003=REMOVED 11004=NEW 0074=CHANGED",
                mig.getNodes().stream().filter(n -> mig.get(n).getState() != DiffState.State.SAME)
                .map(n -> n.getId() + "=" + mig.get(n).getState()).collect(Collectors.joining(" ")));

        final AhbDiffIndex ahb = pair.getAhbDiffIndex();
        // Identifiers are merged over both sides. 11002 counts as changed because its 1154
        // expression gains a second condition on the right.
        assertEquals("11001 - Anmeldung, 11002 - Abmeldung changed, 11003 - Kündigung deleted, 11004 - Bestandsliste new",
                ahb.getMergedIdentifiers().stream().map(c -> c.getLabel() + (ahb.isNew(c) ? " new" : ahb.isDeleted(c) ? " deleted"
                        : ahb.isChanged(c) ? " changed" : "")).collect(Collectors.joining(", ")));
        // skip(1) picks 11002, the second merged identifier, and the only changed entry in it is
        // the one for MIG item 1154.
        assertEquals("1154", ahb.getMergedEntries(ahb.getMergedIdentifiers().stream().skip(1).findFirst().get()).stream()
                .filter(AhbDiffIndex.AhbEntry::isChanged).map(e -> e.getRight().getMigItem().getId()).collect(Collectors.joining()));

        // The EBD index follows the tables; E_0402 differs only by one answer code in its second
        // step.
        assertEquals("E_0401=SAME E_0402=DIFFERENT E_0403=DELETED E_0404=NEW", pair.getEbdDiffIndex().getMergedEbdTables().stream()
                .map(t -> t.getTableName() + "=" + t.getStatus()).collect(Collectors.joining(" ")));
    }

    @Test
    void wrongKeyGivesTheDocumentedEmptyResults() throws Exception {
        final List<SummaryConfiguration> summary = JvwFixture.writeAll();
        // A key made from another text, so the check files written for KEY cannot match it.
        final String wrong = ConfigurationFiler.createKey("wrong");
        // All three writers must accept the key the data was written with before the wrong key can
        // prove anything.
        assertTrue(ConfigurationFiler.isCheckFileValid(KEY) && ConfigWriter.isCheckFileValid(KEY) && PidConfigWriter.isCheckFileValid(KEY));
        assertFalse(ConfigurationFiler.isCheckFileValid(wrong) || ConfigWriter.isCheckFileValid(wrong) || PidConfigWriter.isCheckFileValid(wrong));
        assertTrue(ConfigurationFiler.readSummaryConfigurations(wrong).isEmpty());
        // A wrong key yields a Configurations object whose members are null, not an exception.
        final Configurations none = ConfigurationFiler.readForCompare(summary.get(0), summary.get(1), wrong);
        assertNull(none.getOldConfiguration());
        assertNull(none.getAhbDiffIndex());
        assertTrue(ConfigWriter.readSummaryConfigurations(wrong).isEmpty());
        assertTrue(ConfigWriter.readMergedArtikelDocumentConfigurations(wrong).isEmpty());
        assertTrue(ConfigWriter.readMergedMessproduktDocumentConfigurations(wrong).isEmpty());
        assertTrue(ConfigWriter.readMergedLokationDocumentConfigurations(wrong).isEmpty());
        assertTrue(ConfigWriter.readMergedVwzDocumentConfigurations(wrong).isEmpty());
        assertTrue(ConfigWriter.readMergedZeitDocumentConfigurations(wrong).isEmpty());
        assertNull(ConfigWriter.readApiEbdDocumentSummary(wrong));
        assertTrue(PidConfigWriter.readPidDocuments(wrong).isEmpty());
        assertNull(PidConfigWriter.readPidSummary(wrong));
    }
}
