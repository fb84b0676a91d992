/*
 * Writes a modified syntax configuration, a MIG, an AHB tree and its condition binding as
 * encrypted, gzipped data files into the test classpath root. It then parses UTILMD text while
 * every LicenseInfo built returns the key those files were written with. The checks cover the
 * lines of a clean message, CONTRL syntax errors, AHB errors that depend on the medium, and
 * placeholder lines for segments the syntax check reports missing.
 */
package com.pritario.bpo.jediview.model;

import static com.pritario.bpo.json.bdew.JBdewEntry.State.Must;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.bdewmessagevalidator.executors.IsPowerExecutor;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewEntry.Type;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.JBdewMessages;
import com.pritario.bpo.json.bdew.configuration.JBdewBinding;
import com.pritario.bpo.json.bdew.configuration.JBdewCondition;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessages;
import com.pritario.bpo.json.bdew.configuration.JBdewOperator;
import com.pritario.bpo.json.bdew.configuration.JBdewRule;
import com.pritario.bpo.json.bdew.configuration.JBdewRuleSet;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

/**
 * Parses UTILMD interchanges from the data files DataLoader reads: the importer's test configuration
 * with DTM optional and RFF+Z13 (check identifier) added to SG4, and an AHB for 11042 whose DTM is
 * required for Strom only.
 */
class EdifactParserTest {

    /**
     * The same key encrypts the files in write and is returned by the mocked LicenseInfo, so the
     * parser can decrypt what was written.
     */
    private static final String KEY = ConfigurationFiler.createKey("parser-test");
    /**
     * Eight segments from UNH to UNT, which is why UNT carries 8. UNA, UNB and UNZ surround the
     * message.
     */
    private static final String MSG = "UNA:+.? 'UNB+UNOC:3+9900000000001:500+9900000000002:500+240101:1200+REF1'"
            + "UNH+1+UTILMD:D:11A:UN:5.2e'BGM+E01+DOC1'DTM+137:20240101:102'NAD+MS+9900000000001::293'"
            + "NAD+MR+9900000000002::293'IDE+24+VORGANG1'RFF+Z13:11042'UNT+8+1'UNZ+1+REF1'";

    @Test
    void parseGivesLinesSyntaxAndAhbErrors() throws Exception {
        // The configuration's key becomes the prefix of every data file name written below.
        ViewConfiguration cfg = new ViewConfiguration(new Message(Message.Type.UTILMD, "11A", "5.2e", null, null, null), List.of());
        // Root of the test classes on the classpath, where the data files are placed.
        Path dir = Paths.get(getClass().getResource("/").toURI());
        // Resolved against the working directory, so the source configuration is read from the
        // project tree.
        Path src = Paths.get("src/test/resources/rcutil-testconfig");
        // Composite C506 with two mandatory elements: 1153 alphanumeric up to 3 and 1154
        // alphanumeric up to 35.
        String rff = "{\"code\": \"C506\", \"mandatory\": true, \"repeat\": 1, \"simpleDefinitions\": ["
                + "{\"code\": \"1153\", \"mandatory\": true, \"repeat\": 1, \"valueDefinition\": {\"type\": \"ALPHANUMERIC\", \"variableLength\": true, \"size\": 3}},"
                + "{\"code\": \"1154\", \"mandatory\": true, \"repeat\": 1, \"valueDefinition\": {\"type\": \"ALPHANUMERIC\", \"variableLength\": true, \"size\": 35}}]}";
        // Each replace makes DTM optional, adds a mandatory RFF after IDE, or adds RFF's composite
        // C506, its elements and their value types. String.replace needs the exact substring; if
        // the source file's text differs, the file is written unchanged and nothing fails here.
        write(dir, cfg.getKey() + ".edifact", Files.readString(src.resolve("edifact.json")).replace("\"DTM\", \"mandatory\": true", "\"DTM\", \"mandatory\": false")
                .replace("\"IDE\", \"mandatory\": true, \"repeat\": 1}", "\"IDE\", \"mandatory\": true, \"repeat\": 1}, {\"segment\": \"RFF\", \"mandatory\": true, \"repeat\": 1}")
                .replace("\"IDE\": [", "\"RFF\": [{\"code\": \"C506\", \"mandatory\": true, \"repeat\": 1}], \"IDE\": [")
                .replace("\"C206\": [", "\"C506\": [{\"code\": \"1153\", \"mandatory\": true, \"repeat\": 1}, {\"code\": \"1154\", \"mandatory\": true, \"repeat\": 1}], \"C206\": [")
                .replace("\"7402\": {", "\"1153\": {\"type\": \"an\", \"variableLength\": true, \"size\": 3}, \"1154\": {\"type\": \"an\", \"variableLength\": true, \"size\": 35}, \"7402\": {"));
        // The MIG gets the same DTM change, plus an RFF segment built from the rff composite
        // above, appended after the segment whose last element has size 35.
        write(dir, cfg.getKey() + ".jim", Files.readString(src.resolve("UTILMD_5.2e.json"))
                .replace("\"DTM\", \"mandatory\": true", "\"DTM\", \"mandatory\": false").replace("\"size\": 35}}]}]}]},",
                "\"size\": 35}}]}]}, {\"name\": \"RFF\", \"mandatory\": true, \"maxRepeat\": 1, \"qualifierIndex\": 2, \"qualifierCompositeIndex\": 1, \"dataDefinitions\": [" + rff + "]}]},"));
        // Builds the AHB tree with e(). Each entry's MIG path extends its parent's, starting from
        // "[SG0__0]".
        JBdewEntry sg0 = e(null, Type.Group, "SG0", null, 1);
        e(sg0, Type.Segment, "UNH", null, 1);
        JBdewEntry c002 = e(e(sg0, Type.Segment, "BGM", null, 1), Type.Composite, "C002", null, 1);
        JBdewEntry c1001 = e(c002, Type.Simple, "1001", null, 1);
        e(c1001, Type.Code, "E01", null, 1);
        e(c1001, Type.Code, "E02", null, 1);
        // DTM's expression "[2]" is the condition id that the executor binding below resolves.
        JBdewEntry dtm = e(sg0, Type.Segment, "DTM", "[2]", 1);
        e(e(sg0, Type.Group, "SG2", null, 2), Type.Segment, "NAD", null, 1);
        // SG4 may repeat up to 99 times and holds IDE and RFF.
        JBdewEntry sg4 = e(sg0, Type.Group, "SG4", null, 99);
        e(sg4, Type.Segment, "IDE", null, 1);
        e(sg4, Type.Segment, "RFF", null, 1);
        e(sg0, Type.Segment, "UNT", null, 1);
        // The AHB file is named by the key plus 11042, the value the message's RFF+Z13 carries.
        write(dir, cfg.getKey() + ".11042.muka", new JBdewMessages(List.of(new JBdewMessage("UTILMD", "5.2e", "5.2e", "11042", sg0, null, null))).toJson());
        // Binds DTM's MIG path to condition "[2]": an AND over one rule set holding a single
        // IsPowerExecutor rule.
        write(dir, cfg.getKey() + ".11042.mukex", new JBdewExecutorMessages(List.of(new JBdewExecutorMessage("UTILMD", "5.2e", "11042", List.of(
                new JBdewBinding(dtm.getMigPath(), List.of(new JBdewCondition("[2]", JBdewOperator.AND, List.of(new JBdewRuleSet(JBdewOperator.AND,
                        List.of(new JBdewRule(IsPowerExecutor.class.getName(), null))))))))))).toJson());

        // Only LicenseInfo objects built inside this try return KEY. After the block, construction
        // is no longer mocked.
        try (MockedConstruction<LicenseInfo> li = mockConstruction(LicenseInfo.class, (m, c) -> when(m.getDecryptionKey()).thenReturn(KEY))) {
            EdifactParser.Messages ok = parse(cfg, EdifactParser.Medium.Gas, MSG);
            // The clean message parsed as Gas has neither CONTRL nor AHB errors.
            assertEquals(List.of(), ok.getContrlErrors());
            EdifactParser.Message m = ok.getMessages().get(0);
            assertEquals(List.of(), m.getAhbErrors());
            // Lines are the message's segments without the terminator, from UNH to UNT. The
            // service segments outside the message are not included.
            assertEquals("UNH+1+UTILMD:D:11A:UN:5.2e|BGM+E01+DOC1|DTM+137:20240101:102|NAD+MS+9900000000001::293|NAD+MR+9900000000002::293"
                    + "|IDE+24+VORGANG1|RFF+Z13:11042|UNT+8+1", text(m));

            // a message without check identifier gives its lines and no AHB errors
            m = parse(cfg, EdifactParser.Medium.Power, MSG.replace("Z13", "Z14")).getMessages().get(0);
            assertEquals(List.of(), m.getAhbErrors());
            // Index 6 is the seventh line, the RFF segment, printed unchanged.
            assertEquals("RFF+Z14:11042", m.getLines().get(6).getText(List.of(), List.of(), List.of(), List.of()));

            // E09 is an invalid BGM code and DTM is removed. UNT is lowered to 7 so the segment
            // count still matches.
            String bad = MSG.replace("E01", "E09").replace("DTM+137:20240101:102'", "").replace("UNT+8", "UNT+7");
            EdifactParser.Messages power = parse(cfg, EdifactParser.Medium.Power, bad);
            // The syntax check reports only the invalid value at BGM position 2. DTM is optional
            // in the changed configuration, so its absence is no syntax error.
            assertEquals(List.of("12 - INVALID_VALUE BGM, Position 2"), power.getContrlErrors().stream()
                    .map(c -> c.getCode() + " " + c.getFileSegment()).collect(Collectors.toList()));
            m = power.getMessages().get(0);
            assertEquals(List.of("4 - CodeError BGM", "1 - MissingError DTM"), ahb(m));
            // Passing the AHB errors to getText wraps the faulty value in a red span.
            assertEquals("BGM+<span style=\"color: #ff0000;\">E09</span>+DOC1", m.getLines().get(1).getText(List.of(), List.of(), m.getAhbErrors(), List.of()));
            assertEquals(List.of("4 - CodeError BGM"), ahb(parse(cfg, EdifactParser.Medium.Gas, bad).getMessages().get(0)));

            // every position the syntax check reports missing gets its own placeholder line, also two in a row
            EdifactParser.Messages gap = parse(cfg, EdifactParser.Medium.Gas, MSG.replace("BGM+E01+DOC1'", "").replace("UNT+8", "UNT+7"));
            // Error code 13 entries are the positions reported missing. Removing BGM yields
            // positions 1 and 2.
            List<Integer> missing = gap.getContrlErrors().stream().filter(c -> c.getErrorCode() == 13).map(ContrlErrorData::getFileSegmentPosition).collect(Collectors.toList());
            assertEquals(List.of(1, 2), missing);
            // Dummy lines are placed exactly at those positions, in the same order.
            assertEquals(missing, gap.getMessages().get(0).getLines().stream().filter(EdifactParser.Line::isDummy).map(EdifactParser.Line::getPosition).collect(Collectors.toList()));
        }
    }

    /**
     * Each parse uses a fresh Model and the NB role only.
     */
    private static EdifactParser.Messages parse(ViewConfiguration cfg, EdifactParser.Medium medium, String text) {
        return new EdifactParser(new Model(), cfg, medium, Set.of(EdifactParser.Role.NB), text).parse();
    }

    /**
     * Each AHB error is shown as its code followed by the name of the segment of its AHB entry.
     */
    private static List<String> ahb(EdifactParser.Message m) {
        return m.getAhbErrors().stream().map(a -> a.getCode() + " " + a.getBdewEntry().getSegment().getName()).collect(Collectors.toList());
    }

    /**
     * With all mark lists empty, each line is plain segment text, joined with "|".
     */
    private static String text(EdifactParser.Message m) {
        return m.getLines().stream().map(l -> l.getText(List.of(), List.of(), List.of(), List.of())).collect(Collectors.joining("|"));
    }

    /**
     * The name fills all three name fields, both states are Must, and the path is the parent's
     * path plus "[name__0]". A child is also added to its parent, so building children fills the
     * tree.
     */
    private static JBdewEntry e(JBdewEntry parent, Type type, String name, String expr, int rep) {
        JBdewEntry e = new JBdewEntry(parent, type, name, name, name, Must, Must, expr, rep, false,
                (parent == null ? "" : parent.getMigPath()) + "[" + name + "__0]", false, List.of(), null);
        if (parent != null) parent.add(e);
        return e;
    }

    /** Writes the text gzipped and encrypted, as ConfigurationFiler writes its data files. */
    private static void write(Path dir, String name, String text) throws Exception {
        // The text is gzipped first and then encrypted, so a reader must decrypt before unzipping.
        // Closing the chain writes the gzip trailer and the last cipher block; without it the file
        // would be incomplete.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new CipherOutputStream(
                Files.newOutputStream(dir.resolve("Data." + name)), ConfigurationFiler.createCipher(Cipher.ENCRYPT_MODE, KEY))), StandardCharsets.UTF_8))) {
            bw.write(text);
        }
    }
}
