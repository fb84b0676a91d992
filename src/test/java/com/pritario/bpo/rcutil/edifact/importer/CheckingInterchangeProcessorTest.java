/*
 * Feeds UTILMD interchange text through CheckingInterchangeProcessor, using the configuration read
 * from the rcutil-testconfig folder, and checks the errors, status and record trees of the
 * CheckingResult. A well-formed interchange of two messages is the base case. The other tests
 * alter one piece of its text by string replacement and look for the expected error code and
 * segment name. Each check builds a new processor, so no state carries over between cases.
 */
package com.pritario.bpo.rcutil.edifact.importer;

import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.system.DummySystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueSegment;
import com.pritario.bpo.rcutil.edifact.jsonconfig.JsonConfigurationPersistenceService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Checks interchanges against the test configuration in the classpath folder rcutil-testconfig
 * (edifact.json with "s3" and release 11A, UTILMD_5.2e.json).
 */
class CheckingInterchangeProcessorTest {

    /** Two UTILMD messages; UNB is segment 0, each message has 7 segments. */
    static final String INTERCHANGE = "UNA:+.? 'UNB+UNOC:3+9900000000001:500+9900000000002:500+240101:1200+REF1'"
            + message("1") + message("2") + "UNZ+2+REF1'";

    /**
     * Seven segments from UNH to UNT, which is why UNT carries the count 7; ref makes each
     * message's reference and document number unique.
     */
    static String message(String ref) {
        return "UNH+" + ref + "+UTILMD:D:11A:UN:5.2e'BGM+E01+DOC" + ref + "'DTM+137:20240101:102'"
                + "NAD+MS+9900000000001::293'NAD+MR+9900000000002::293'IDE+24+VORGANG" + ref + "'UNT+7+" + ref + "'";
    }

    static Configuration configuration() throws Exception {
        return new JsonConfigurationPersistenceService().read(
                new File(CheckingInterchangeProcessorTest.class.getResource("/rcutil-testconfig").toURI()));
    }

    /**
     * Renders each error as code and segment name, e.g. "MISSING DTM", so a test can compare plain
     * strings.
     */
    static List<String> codes(Collection<DataError> errors) {
        return errors.stream().map(e -> e.getErrorCode() + " " + e.getSegmentName()).collect(Collectors.toList());
    }

    private CheckingInterchangeProcessor.CheckingResult check(String text) throws Exception {
        return new CheckingInterchangeProcessor(configuration(), new DummySystemInfo()).process(text);
    }

    @Test
    void wellFormedInterchangeIsOkWithOneRecordTreePerMessage() throws Exception {
        CheckingInterchangeProcessor.CheckingResult result = check(INTERCHANGE);

        assertEquals(List.of(), codes(result.getErrors()));
        assertEquals(ProtocolEntry.Status.SUCCESS, result.getStatus());
        assertEquals(2, result.getMessages().size());
        // The second record tree's container at index 1 is read as a ValueSegment; value (1, 0) of
        // "BGM+E01+DOC2" is "DOC2".
        assertEquals("DOC2", ((ValueSegment) result.getMessages().get(1).getContainers().get(1)).getSegment().getValue(1, 0));
    }

    /**
     * An empty middle column arrives as null, so that row deletes its part. The rows change the
     * UNA service characters, drop the first message's BGM, raise the counts in UNT and UNZ, add a
     * trailing separator to UNZ and change the UNB date to 241301.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "UNA:+.? '|UNA:+.?\u00e4'|CHARACTER_INVALID_AS_SERVICE_CHARACTER UNA",
            "BGM+E01+DOC1'||MISSING DTM",
            "UNT+7+1'|UNT+8+1'|CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED UNT",
            "UNZ+2+|UNZ+3+|CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED UNZ",
            "UNZ+2+REF1'|UNZ+2+REF1+|INVALID_CHARACTER null",
            "240101:1200|241301:1200|INVALID_VALUE UNB"})
    void syntaxFaultGivesItsError(String part, String replacement, String expected) throws Exception {
        // Turns null into "", because String.replace rejects a null replacement.
        CheckingInterchangeProcessor.CheckingResult result =
                check(INTERCHANGE.replace(part, replacement == null ? "" : replacement));

        // When the expected code is missing, the supplier prints all codes received.
        assertTrue(codes(result.getErrors()).contains(expected), () -> codes(result.getErrors()).toString());
        // Each of these faults must also set the overall syntax failure status.
        assertEquals(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE, result.getStatus());
    }

    @Test
    void missingMandatoryComponentBeforeAValueIsReportedOnce() throws Exception {
        // Empties the date component while the time stays, so UNB lacks a mandatory value that is
        // followed by another one.
        CheckingInterchangeProcessor.CheckingResult result = check(INTERCHANGE.replace("+240101:1200+", "+:1200+"));

        // Exactly one error is expected, with no second one for the same gap.
        assertEquals(List.of("MISSING UNB"), codes(result.getErrors()));
    }
}
