/*
 * Tests BdewMessageValidator against a small AHB tree built in the fields: a group SG0 with the
 * segments BGM, DTM, FTX and IMD and their data elements. The exec field binds four condition ids
 * to executors: two hard-coded rules, a FilledWithValue rule that ties FTX to 1001 being E02, and
 * a script that ties IMD to 1004 being 123. The data method builds a matching data tree, and each
 * of its arguments can break one rule. The validator method wires the data, msg, exec and an
 * executor factory mock together before each validate or evalExpression call.
 */
package com.pritario.bpo.bdewmessagevalidator;

import static com.pritario.bpo.json.bdew.JBdewEntry.State.Can;
import static com.pritario.bpo.json.bdew.JBdewEntry.State.Must;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.bdewmessagevalidator.executors.FilledWithValueExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.HardCodedRuleExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.ScriptExecutor;
import com.pritario.bpo.jediview.model.EdifactParser;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewEntry.Type;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewBinding;
import com.pritario.bpo.json.bdew.configuration.JBdewCondition;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewOperator;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;
import com.pritario.bpo.json.bdew.configuration.JBdewRule;
import com.pritario.bpo.json.bdew.configuration.JBdewRuleSet;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * AHB: BGM Muss (1001 Code E01/E02, 1004 [937]), DTM Kann max. 2 (2380 [UB3]), FTX Muss [1] (1001 = E02),
 * IMD Muss [2] (Skript: 1004 = 123).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class BdewMessageValidatorTest {

    // Time value given to every DTM/2380. The valid test passes with it, while
    // eachFaultGivesItsErrorWithTheFieldsPath expects a GlobalRuleError on 2380 when another time
    // value is used.
    private static final String T = "202401010500+00";

    // The e method also adds each entry to its parent and gives it the parent's MIG path plus
    // [NAME__0], so c1001 gets [SG0__0][BGM__0][1001__0].
    private final JBdewEntry sg0 = e(null, Type.Group, "SG0", Must, null, 1);
    private final JBdewEntry bgm = e(sg0, Type.Segment, "BGM", Must, null, 1);
    private final JBdewEntry c1001 = e(bgm, Type.Simple, "1001", Must, null, 1);
    // [937] is the condition id that exec binds to a hard-coded rule on this element's path.
    private final JBdewEntry c1004 = e(bgm, Type.Simple, "1004", Must, "[937]", 1);
    // DTM is optional and may repeat at most twice, so three DTMs give a RepetitionError.
    private final JBdewEntry dtm = e(sg0, Type.Segment, "DTM", Can, null, 2);
    private final JBdewEntry c2380 = e(dtm, Type.Simple, "2380", Must, "[UB3]", 1);
    // FTX is Must only while condition [1] holds; scriptAndExecutorRulesDecideTheState shows it
    // becomes Can when 1001 is not E02.
    private final JBdewEntry ftx = e(sg0, Type.Segment, "FTX", Must, "[1]", 1);
    private final JBdewEntry c4440 = e(ftx, Type.Simple, "4440", Must, null, 1);
    // IMD depends on condition [2], the script that compares 1004 with 123.
    private final JBdewEntry imd = e(sg0, Type.Segment, "IMD", Must, "[2]", 1);
    private final JBdewMessage msg = new JBdewMessage("T", "1", "1", "1", sg0, null, null);
    // The FilledWithValue rule gets the group path [SG0__0], the path of 1001 and the expected
    // value E02. The script compares the value of the first data entry found at 1004's path under
    // root with 123.
    private final JBdewExecutorMessage exec = new JBdewExecutorMessage("T", "1", "1", List.of(
            bind(c1004, "[937]", HardCodedRuleExecutor.class, JBdewParamTypes.HardCodedRule.toJson("X")),
            bind(c2380, "[UB3]", HardCodedRuleExecutor.class, JBdewParamTypes.HardCodedRule.toJson("X")),
            bind(ftx, "[1]", FilledWithValueExecutor.class, JBdewParamTypes.Value.toJson("[SG0__0]", c1001.getMigPath(), "E02")),
            bind(imd, "[2]", ScriptExecutor.class, JBdewParamTypes.Script.toJson(
                    "executor.findFirstDataEntry(root, '" + c1004.getMigPath() + "').getValue() == '123'"))));

    {
        // Codes E01 and E02 become children of 1001 in this initializer, which runs after the
        // field initializers above. Any other value, such as E99, then gives a CodeError.
        e(c1001, Type.Code, "E01", Must, null, 1);
        e(c1001, Type.Code, "E02", Must, null, 1);
    }

    @Test
    void messageMeetingItsRulesValidates() {
        // All rules are met: E02 makes FTX required and it is present, 123 makes IMD required and
        // it is present, and there is one DTM with T.
        BdewMessageValidator v = validator(data("E02", "123", 1, T, true));
        assertTrue(v.validate());
        assertEquals(List.of(), v.getErrors());
    }

    @Test
    void eachFaultGivesItsErrorWithTheFieldsPath() {
        // Each call breaks exactly one rule. Because errors reduces the list to distinct
        // class-and-path strings, each fault must show up as a single entry.
        assertEquals("MissingError [SG0__0][BGM__0][1001__0]", errors(data(null, "123", 1, T, true)));
        assertEquals("CodeError [SG0__0][BGM__0][1001__0]", errors(data("E99", "123", 1, T, true)));
        assertEquals("FormatError [SG0__0][BGM__0][1004__0]", errors(data("E02", "12a", 1, T, true)));
        assertEquals("RepetitionError [SG0__0][DTM__0]", errors(data("E02", "123", 3, T, true)));
        // With E02 in 1001, condition [1] makes FTX Must, so its absence is a MissingError on the
        // segment's own path.
        assertEquals("MissingError [SG0__0][FTX__0]", errors(data("E02", "123", 1, T, false)));
        // Only the time of DTM/2380 differs from the valid case, so the error lies on 2380, the
        // element bound to [UB3].
        assertEquals("GlobalRuleError [SG0__0][DTM__0][2380__0]", errors(data("E02", "123", 1, "202401010000+00", true)));
        BdewMessageValidator v = validator(data("E02", "12a", 1, T, true));
        v.validate();
        // The format fault is the only error here, so the first error text can be checked. It
        // names the value, the element and the segment.
        assertEquals("Datenformatfehler: '12a'. Name: '1004'. Segment: 'BGM'.", v.getErrors().get(0).getText());
    }

    @Test
    void scriptAndExecutorRulesDecideTheState() {
        // E01 and 124 meet neither condition, so FTX and IMD drop to Can, and validate passes
        // although FTX is absent.
        JBdewDataMessage d = data("E01", "124", 1, T, false);
        BdewMessageValidator v = validator(d);
        assertEquals(Can, v.evalExpression(ftx, null, d.getRoot()));
        assertEquals(Can, v.evalExpression(imd, null, d.getRoot()));
        assertTrue(v.validate());
        // With E02 and 123 both conditions hold and both entries become Must, even though this
        // data has no FTX.
        d = data("E02", "123", 1, T, false);
        v = validator(d);
        assertEquals(Must, v.evalExpression(ftx, null, d.getRoot()));
        assertEquals(Must, v.evalExpression(imd, null, d.getRoot()));
    }

    @Test
    void ruleUtilmd80HoldsForAMessageWithoutProcessIdentifier() {
        // A separate tree: a root group with UNH under condition [80], whose hard-coded rule gets
        // the parameter UTILMD.
        JBdewEntry root = e(null, Type.Group, "SG0", Must, null, 1);
        JBdewEntry unh = e(root, Type.Segment, "UNH", Must, "[80]", 1);
        // The data holds only the root and no process identifier, and the test expects the rule to
        // hold, making UNH Must.
        JBdewDataMessage d = new JBdewDataMessage(d(null, root, null));
        BdewMessageValidator v = new BdewMessageValidator(d, new JBdewMessage("T", "1", "1", "1", root, null, null),
                new JBdewExecutorMessage("T", "1", "1", List.of(bind(unh, "[80]", HardCodedRuleExecutor.class, JBdewParamTypes.HardCodedRule.toJson("UTILMD")))),
                null, 63, null, new EdifactParser.ExecutorFactoryMock(() -> EdifactParser.Medium.Gas, () -> Set.of(EdifactParser.Role.NB)));
        assertEquals(Must, v.evalExpression(unh, null, d.getRoot()));
    }

    // Runs a full validation and joins the distinct pairs of error class name and MIG path with ";
    // ". No errors give an empty string.
    private String errors(JBdewDataMessage d) {
        BdewMessageValidator v = validator(d);
        v.validate();
        return v.getErrors().stream().map(e -> e.getClass().getSimpleName() + " " + e.getBdewEntry().getMigPath())
                .distinct().collect(Collectors.joining("; "));
    }

    // Every validator shares msg and exec and uses a factory mock that reports medium Gas and role
    // NB.
    private BdewMessageValidator validator(JBdewDataMessage d) {
        return new BdewMessageValidator(d, msg, exec, null, 63, null, new EdifactParser.ExecutorFactoryMock(
                () -> EdifactParser.Medium.Gas, () -> Set.of(EdifactParser.Role.NB)));
    }

    // A null code leaves out 1001. There are dtms copies of DTM, each carrying time, and withFtx
    // adds FTX with a 4440 text. IMD is always present, without a value.
    private JBdewDataMessage data(String code, String num, int dtms, String time, boolean withFtx) {
        JBdewDataEntry r = d(null, sg0, null), b = d(r, bgm, null);
        if (code != null) d(b, c1001, code);
        d(b, c1004, num);
        for (int i = 0; i < dtms; i++) d(d(r, dtm, null), c2380, time);
        if (withFtx) d(d(r, ftx, null), c4440, "Text");
        d(r, imd, null);
        return new JBdewDataMessage(r);
    }

    // Creates a data entry for an AHB entry and hangs it under parent when there is one. It
    // returns the new entry so that calls can be nested.
    private static JBdewDataEntry d(JBdewDataEntry parent, JBdewEntry entry, String value) {
        JBdewDataEntry d = new JBdewDataEntry(entry, value);
        if (parent != null) parent.add(d);
        return d;
    }

    // Passes name for all three name arguments and state for both state arguments. The MIG path is
    // the parent's path (empty for a root) with [name__0] appended.
    private static JBdewEntry e(JBdewEntry parent, Type type, String name, JBdewEntry.State state, String expr, int rep) {
        JBdewEntry e = new JBdewEntry(parent, type, name, name, name, state, state, expr, rep, false,
                (parent == null ? "" : parent.getMigPath()) + "[" + name + "__0]", false, List.of(), null);
        if (parent != null) parent.add(e);
        return e;
    }

    // Binds a single executor rule, named by the executor's class name, to the entry's MIG path
    // under condition id. The rule sits in one AND rule set inside one AND condition.
    private static JBdewBinding bind(JBdewEntry e, String id, Class<?> executor, String param) {
        return new JBdewBinding(e.getMigPath(), List.of(new JBdewCondition(id, JBdewOperator.AND,
                List.of(new JBdewRuleSet(JBdewOperator.AND, List.of(new JBdewRule(executor.getName(), param)))))));
    }
}
