/*
 * Runs an InterchangeProcessor on an in-memory interchange and inspects what reaches the
 * NoStoreDbInterface. Each test calls importText, which processes the text into the shared
 * ProtocolEntry and checks the common results, then checks its own status, error codes and
 * records.
 */
package com.pritario.bpo.rcutil.edifact.importer;

import com.pritario.bpo.rcutil.edifact.importer.db.DbSystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.db.DummyDbInterface;
import com.pritario.bpo.rcutil.edifact.importer.db.NoStoreDbInterface;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.StringInterchangeProvider;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static com.pritario.bpo.rcutil.edifact.importer.CheckingInterchangeProcessorTest.INTERCHANGE;
import static com.pritario.bpo.rcutil.edifact.importer.CheckingInterchangeProcessorTest.codes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Imports through the program's NoStoreDbInterface, with DbSystemInfo on a DummyDbInterface.
 */
class InterchangeProcessorTest {

    private final NoStoreDbInterface db = new NoStoreDbInterface();
    /**
     * JUnit creates a fresh test instance per test, so this entry starts with the failure status
     * each time; the success test thus shows that processing replaced it.
     */
    private final ProtocolEntry entry = new ProtocolEntry(1, "test.edi", false, true, false, false,
            ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);

    private void importText(String text) throws Exception {
        db.prepare();
        DbSystemInfo systemInfo = new DbSystemInfo();
        systemInfo.setDbInterface(new DummyDbInterface("file"));
        new InterchangeProcessor(CheckingInterchangeProcessorTest.configuration(), db, systemInfo)
                .process(entry, new StringInterchangeProvider(text));
        // These hold for clean and faulty input alike: the entry ends processed and the sender is
        // read even when the import reports errors.
        assertTrue(entry.isProcessed());
        assertEquals("9900000000001", entry.getSender());
    }

    @Test
    void importHandsOverTheRecordsOfEveryMessage() throws Exception {
        importText(INTERCHANGE);

        assertEquals(ProtocolEntry.Status.SUCCESS, entry.getStatus());
        assertEquals(List.of(), codes(db.getErrors()));
        // Records come in document order, one header then one UTILMD record per message, each
        // rendered as table name followed by its value map.
        assertEquals(List.of("SST_IMP_HEADER{IHE_DOKUMENTNR=DOC1}", "SST_IMP_UTILMD{IUT_VORGANGSNR=VORGANG1}",
                        "SST_IMP_HEADER{IHE_DOKUMENTNR=DOC2}", "SST_IMP_UTILMD{IUT_VORGANGSNR=VORGANG2}"),
                db.getRecordDatas().stream().map(r -> r.getTable().getTablename() + r.getValues())
                        .collect(Collectors.toList()));
    }

    @Test
    void faultyImportHandsOverItsErrors() throws Exception {
        // Replacing the reference in a UNT trailer with X makes it differ from its message header,
        // giving exactly one error.
        importText(INTERCHANGE.replace("UNT+7+2'", "UNT+7+X'"));

        assertEquals(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE, entry.getStatus());
        assertEquals(List.of("REFERENCES_DO_NOT_MATCH UNT"), codes(db.getErrors()));
    }
}
