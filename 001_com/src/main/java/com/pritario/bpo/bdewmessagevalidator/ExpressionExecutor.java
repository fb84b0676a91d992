/*
 * Decides whether a BDEW entry's condition expression holds for one data entry, and which state it
 * yields. Expressions refer to bracketed rule ids. Each id resolves to a JBdewCondition from the
 * executor binding. The condition's rule sets and rules run IExecutor instances built by the
 * ExecutorFactory, which receive the messages and a JDBC wrapper around the connection.
 * evalFormatExpression handles three-digit 9xx ids, and evalGlobalRuleExpression handles UB ids,
 * both through RuleExpressionEvaluator. eval and eval2 return a state: they prefix the caller's
 * state keyword, split the text into must/shall/can parts and return the state of the first part
 * that holds, falling back to Can.
 */
package com.pritario.bpo.bdewmessagevalidator;

import com.pritario.bpo.bdewmessagevalidator.database.JdbcInterface;
import com.pritario.bpo.bdewmessagevalidator.executors.DummyExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.Executor;
import com.pritario.bpo.bdewmessagevalidator.executors.IExecutor;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewBinding;
import com.pritario.bpo.json.bdew.configuration.JBdewCondition;
import com.pritario.bpo.json.bdew.configuration.JBdewOperator;
import com.pritario.bpo.json.bdew.configuration.JBdewRule;
import com.pritario.bpo.json.bdew.configuration.JBdewRuleSet;
import com.pritario.bpo.json.ebdc.JEbdcMessage;

import de.miroria.tools.Objects;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mvel2.MVEL;
import org.slf4j.Logger;

public class ExpressionExecutor {

    private static final Logger log = new RequestBasedLogger(ExpressionExecutor.class);

    public static final String RETURNING_STATE = "Returning state";

    /**
     * Matches a three-digit id starting with 9, such as [950], which marks a format rule.
     */
    private static final Pattern PATTERN_900 = Pattern.compile("\\[9\\d\\d]");
    /**
     * Matches UB followed by one digit in brackets, such as [UB1].
     */
    private static final Pattern PATTERN_UB = Pattern.compile("\\[UB\\d]");
    /**
     * Covers ids 1 to 4999 (first digit 1-4, up to three more digits) and 5 to 99 (first digit
     * 5-9, at most one more). "[950]" fails both alternatives, so format ids are excluded.
     */
    private static final Pattern PATTERN_NORMAL_RULE = Pattern.compile("\\[([1-4])\\d{0,3}]|\\[[5-9]\\d?]");

    /**
     * The format fixer is used only by evalFormatExpression, while eval and eval2 use the
     * non-format fixer; evalGlobalRuleExpression uses neither.
     */
    private static final FormatExpressionFixer FORMAT_EXPRESSION_FIXER = new FormatExpressionFixer();
    private static final NonFormatExpressionFixer NON_FORMAT_EXPRESSION_FIXER = new NonFormatExpressionFixer();
    private final ExecutorFactory executorFactory;

    private final JBdewEntry bdewEntry;
    private final JBdewDataEntry<?> bdewDataEntry;
    private final JBdewDataEntry<?> bdewDataParent;
    private final JBdewBinding executorBinding;
    private final JBdewMessage message;
    private final JBdewDataMessage dataMessage;
    private final JEbdcMessage ebdcMessage;
    private final Connection connection;

    public ExpressionExecutor(JBdewEntry bdewEntry, JBdewDataEntry<?> bdewDataEntry, JBdewDataEntry<?> bdewDataParent, JBdewBinding executorBinding, JBdewMessage message, JBdewDataMessage dataMessage, JEbdcMessage ebdcMessage, Connection connection, ExecutorFactory executorFactory) {
        // When the data entry carries its own entry, that entry wins, so expression, type and
        // logged path all come from the matched data.
        this.bdewEntry = (bdewDataEntry != null && bdewDataEntry.getEntry() != null) ? bdewDataEntry.getEntry() : bdewEntry;
        this.bdewDataEntry = bdewDataEntry;
        this.bdewDataParent = bdewDataParent;
        this.executorBinding = executorBinding;
        this.message = message;
        this.dataMessage = dataMessage;
        this.ebdcMessage = ebdcMessage;
        this.connection = connection;
        this.executorFactory = executorFactory;
    }

    /**
     * Rewrites the expression with the format fixer, then evaluates it only if it holds a 9xx id.
     * Both "nothing to check" and a parse error count as true.
     */
    boolean evalFormatExpression() {
        final String expression = FORMAT_EXPRESSION_FIXER.replace(this.bdewEntry.getExpression());
        final Matcher matcher = PATTERN_900.matcher(expression);

        if (!matcher.find()) {
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("### {} ###", this.getClass().getSimpleName());
            log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            log.debug("Evaluating format expression: '{}'.", expression);
        }

        // Every rule id the evaluator meets is resolved to its condition and run through the
        // executors right away, so evaluation can hit the database.
        final ExpressionEvaluator expressionEvaluator = new RuleExpressionEvaluator(true, rule -> {
            final JBdewCondition executorCondition = getExecutorCondition(rule);
            return execute(executorCondition);
        });
        try {
            final boolean result = expressionEvaluator.eval(expression);
            log.debug("Expression is {}\n", result);
            return result;
        } catch (final EvaluationException ee) {
            log.error("###########################################################################");
            log.error("### INVALID EXPRESSION                                                  ###");
            log.error("### Check Identifier: {} - Mig-Version: {} - AHB-Version: {}", message.getCheckIdentifier(), message.getBdewMigVersion(), message.getBdewAhbVersion());
            log.error("### For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            final String preExp = "Invalid Expression: '";

            log.error("### Invalid Expression: '{}'.", bdewEntry.getExpression());

            // The pointer line and the expression line both start with "### ". Padding with the 21
            // characters of preExp plus the error position puts the caret under the failing
            // character. At position 3 that is 24 spaces, so the caret sits under the fourth
            // character.
            final char[] errPointer = new char[preExp.length() + ee.getPosition()];
            Arrays.fill(errPointer, ' ');
            log.error("### {}^", new String(errPointer));

            log.error("### Reason: {}", ee.getMessage());
            log.error("###########################################################################");
        }

        return true;
    }

    /**
     * Same flow as evalFormatExpression for UB ids, but without a fixer and with false as the
     * evaluator's first argument. An invalid expression again yields true.
     */
    boolean evalGlobalRuleExpression() {
        final String expression = this.bdewEntry.getExpression();
        final Matcher matcher = PATTERN_UB.matcher(expression);

        if (!matcher.find()) {
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("### {} ###", this.getClass().getSimpleName());
            log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            log.debug("Evaluating time expression: '{}'.", expression);
        }

        try {
            final ExpressionEvaluator expressionEvaluator = new RuleExpressionEvaluator(false, rule -> {
                final JBdewCondition executorCondition = getExecutorCondition(rule);
                return execute(executorCondition);
            });
            final boolean result = expressionEvaluator.eval(expression);
            log.debug("Expression is {}\n", result);
            return result;
        } catch (final EvaluationException ee) {
            log.error("###########################################################################");
            log.error("### INVALID EXPRESSION                                                  ###");
            log.error("### Check Identifier: {} - Mig-Version: {} - AHB-Version: {}", message.getCheckIdentifier(), message.getBdewMigVersion(), message.getBdewAhbVersion());
            log.error("### For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            final String preExp = "Invalid Expression: '";

            log.error("### Invalid Expression: '{}'.", bdewEntry.getExpression());

            final char[] errPointer = new char[preExp.length() + ee.getPosition()];
            Arrays.fill(errPointer, ' ');
            log.error("### {}^", new String(errPointer));

            log.error("### Reason: {}", ee.getMessage());
            log.error("###########################################################################");
        }

        return true;
    }

    /**
     * Computes a state with RuleExpressionEvaluator per part instead of MVEL. Expressions holding
     * a 9xx or UB id are left to the format and global checks, so the incoming state is returned
     * untouched.
     */
    JBdewEntry.State eval2(JBdewEntry.State state) {
        final String expression = NON_FORMAT_EXPRESSION_FIXER.replace(this.bdewEntry.getExpression());

        if (PATTERN_900.matcher(expression).find() || PATTERN_UB.matcher(expression).find()) {
            log.debug("### {} ###", this.getClass().getSimpleName());
            log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            log.debug("Expression is format rule: {}", (JBdewEntry.State.Must.equals(state) ? "must" : "can") + expression);
            log.debug(RETURNING_STATE + " '{}'.\n", state.name());
            return state;
        }

        // Only Must maps to "must"; any other incoming state is treated as "can". For example,
        // Must with "[1]" becomes "must[1]".
        final String expressionWithState = (JBdewEntry.State.Must.equals(state) ? "must" : "can") + expression;

        if (log.isDebugEnabled()) {
            log.debug("### {} ###", this.getClass().getSimpleName());
            log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            log.debug("Evaluating expression: '{}' for state '{}' as '{}'.", bdewEntry.getExpression(), state.name(), expressionWithState);
        }

        final ExpressionEvaluator expressionEvaluator = new RuleExpressionEvaluator(rule -> {
            final JBdewCondition executorCondition = getExecutorCondition(rule);
            return execute(executorCondition);
        });

        for (final ExpressionPart ep : split(expressionWithState)) {
            try {
                final String partExpression = ep.getExpression();
                // Blank parts count as not satisfied without calling the evaluator.
                final JBdewEntry.State s = (partExpression == null
                        || partExpression.trim().length() <= 0
                        || !expressionEvaluator.eval(partExpression)) ? null : ep.getState();
                if (s == null) {
                    log.debug("Expression part: '{}' is not valid.", partExpression);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Expression part: '{}' is valid.", partExpression);
                        log.debug(RETURNING_STATE + " '{}'.\n", s.name());
                    }

                    return s;
                }
            } catch (final RuntimeException rte) {
                handleInvalidExpression(expressionWithState, ep, state, rte);
            }
        }

        log.debug(RETURNING_STATE + " 'Can' (default).\n");
        return JBdewEntry.State.Can;
    }

    /**
     * Computes a state by substituting each rule id with 1 or 0 and letting MVEL evaluate each
     * part. Format-only expressions (a 9xx or UB id and no normal id) return the incoming state.
     * Expressions that mix normal and format ids are evaluated here.
     */
    JBdewEntry.State eval(JBdewEntry.State state) {
        String expression = NON_FORMAT_EXPRESSION_FIXER.replace(this.bdewEntry.getExpression());

        if (!PATTERN_NORMAL_RULE.matcher(expression).find()) {
            if (PATTERN_900.matcher(expression).find() || PATTERN_UB.matcher(expression).find()) {
                log.debug("### {} ###", this.getClass().getSimpleName());
                log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
                log.debug("Expression is format rule: {}", (JBdewEntry.State.Must.equals(state) ? "must" : "can") + expression);
                log.debug(RETURNING_STATE + " '{}'.\n", state.name());
                return state;
            }
        }

        // For example, "[1]&[2]" with [1] true and [2] false becomes "1&0" and then "must1&0" for
        // Must. The part counts only if MVEL returns Integer 1, and otherwise the default Can
        // applies.
        Map<String, Integer> indexes = processIndexes(expression);
        for (Map.Entry<String, Integer> entry : indexes.entrySet()) {
            expression = expression.replace(entry.getKey(), entry.getValue().toString());
        }

        final String expressionWithState = (JBdewEntry.State.Must.equals(state) ? "must" : "can") + expression;


        if (log.isDebugEnabled()) {
            log.debug("### {} ###", this.getClass().getSimpleName());
            log.debug("For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());
            log.debug("Evaluating expression: '{}' for state '{}' as '{}'.", bdewEntry.getExpression(), state.name(), expressionWithState);
        }

        for (final ExpressionPart ep : split(expressionWithState)) {
            try {
                final JBdewEntry.State s = ep.eval();
                if (s == null) {
                    log.debug("Expression part: '{}' is not valid.", ep.getExpression());
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Expression part: '{}' is valid.", ep.getExpression());
                        log.debug(RETURNING_STATE + " '{}'.\n", s.name());
                    }

                    return s;
                }
            } catch (final RuntimeException rte) {
                handleInvalidExpression(expressionWithState, ep, state, rte);
            }
        }

        log.debug(RETURNING_STATE + " 'Can' (default).\n");
        return JBdewEntry.State.Can;
    }

    /**
     * JBdewEntry.findIndex yields the next index text or null. Removing each found index from the
     * working copy lets the loop advance. Duplicates collapse into one map key, so each condition
     * runs once even if its id appears several times.
     */
    private Map<String, Integer> processIndexes(String expression) {
        String replacedIndexes = expression;
        Map<String, Integer> indexes = new HashMap<>();
        String index;
        while ((index = JBdewEntry.findIndex(replacedIndexes)) != null) {
            replacedIndexes = replacedIndexes.replace(index, "");
            indexes.put(index, 0);
        }

        for (String indexIter : indexes.keySet()) {
            final JBdewCondition executorCondition = getExecutorCondition(indexIter);
            // All conditions run before any substitution, regardless of operators in the
            // expression.
            indexes.put(indexIter, execute(executorCondition) ? 1 : 0);
        }
        return indexes;
    }

    /**
     * Logs the whole expression and the failing part. For an EvaluationException it places a caret
     * under the error position, aligned after the 41-character preExp text. For any other
     * exception it logs the message lines at info level, or toString when the message is null.
     */
    private void handleInvalidExpression(String expressionWithState, ExpressionPart ep, JBdewEntry.State state, RuntimeException rte) {
        log.error("###########################################################################");
        log.error("### INVALID EXPRESSION                                                  ###");
        log.error("### Check Identifier: {} - Mig-Version: {} - AHB-Version: {}", message.getCheckIdentifier(), message.getBdewMigVersion(), message.getBdewAhbVersion());
        log.error("### For Entry: {} : {} - {}", bdewEntry.getMigPath(), bdewEntry.getName(), bdewEntry.getDescription());

        log.error("### Invalid Expression: '{}' for state '{}' as '{}'.", bdewEntry.getExpression(), state.name(), expressionWithState);

        final String preExp = "Error while evaluating expression part: '";
        log.error("### Error while evaluating expression part: '{}'.", ep.getExpression());

        if (rte instanceof EvaluationException) {
            final EvaluationException ee = (EvaluationException) rte;
            final char[] errPointer = new char[preExp.length() + ee.getPosition()];
            Arrays.fill(errPointer, ' ');
            log.error("### {}^", new String(errPointer));
            log.error("### Reason: {}", ee.getMessage());
        } else {
            for (String line : (rte.getMessage() != null ? rte.getMessage() : rte.toString()).split("\n")) {
                log.info("### {}", line);
            }
        }
        log.error("###########################################################################");
    }

    /**
     * Inserts ";" before every keyword and drops the first one, then cuts on ";". "must[1]can[2]"
     * becomes "must[1];can[2]", giving (Must, "[1]") and (Can, "[2]"). The keywords are matched
     * anywhere in the text, not only as whole words.
     */
    private Collection<ExpressionPart> split(final String expression) {
        final List<ExpressionPart> result = new ArrayList<>();

        final String exp = expression
                .replaceAll("(must|shall|can)", ";$1")
                .replaceFirst(";", "")
                ;
        for (final String s : exp.split(";")) {
            // A piece without a keyword, which a ";" already in the expression can produce, keeps
            // state None and an empty expression.
            JBdewEntry.State state = JBdewEntry.State.None;
            String current = "";
            if (s.startsWith("must")) {
                state = JBdewEntry.State.Must;
                current = s.substring(4);
            }

            if (s.startsWith("shall")) {
                // "shall" yields the same state as "can".
                state = JBdewEntry.State.Can;
                current = s.substring(5);
            }

            if (s.startsWith("can")) {
                state = JBdewEntry.State.Can;
                current = s.substring(3);
            }

            result.add(new ExpressionPart(state, current));
        }

        return result;
    }

    /**
     * Matches ids case-insensitively, and the first match wins. A missing id is logged at debug
     * level and replaced with a synthetic condition instead of failing.
     */
    private JBdewCondition getExecutorCondition(String index) {
        for (JBdewCondition executorCondition : this.executorBinding.getConditions()) {
            if (executorCondition.getId().equalsIgnoreCase(index)) {
                return executorCondition;
            }
        }

        log.debug("Missing ExecutorCondition for '{}'.", index);
        // The synthetic condition is AND over one OR rule set holding a single DummyExecutor rule.
        // Its not-flag is true for any entry type other than Code, and its parameter is empty.
        return new JBdewCondition(index, JBdewOperator.AND, Objects.asList(new JBdewRuleSet(JBdewOperator.OR, Objects.asList(new JBdewRule(DummyExecutor.class.getName(), !JBdewEntry.Type.Code.equals(this.bdewEntry.getType()), "")))));
    }

    /**
     * Folds the rule set's rules with its operator. The start value is false for OR and true
     * otherwise, the neutral element for OR and for AND.
     */
    private boolean execute(String id, JBdewRuleSet executorCondition) {
        boolean result = !JBdewOperator.OR.equals(executorCondition.getOperator());
        for (final JBdewRule executor : executorCondition.getRules()) {
            // A fresh executor is created per rule, with a new JdbcInterface over the shared
            // connection, and given the rule id and all three messages.
            final IExecutor executorImpl = executorFactory.getExecutorImpl(new JdbcInterface(connection), executor.getClassName());
            executorImpl.setRuleId(id);
            executorImpl.setMessage(message);
            executorImpl.setDataMessage(dataMessage);
            executorImpl.setEbdcMessage(ebdcMessage);

            // The executor call is passed as a supplier, so JBdewOperator.execute controls whether
            // it runs. dataMessage must be non-null here because its root is read inside the
            // supplier.
            result = executorCondition.getOperator().execute(result,
                    () -> executorImpl.execute(bdewDataEntry, bdewEntry, bdewDataParent, dataMessage.getRoot(), executor.isNot(), executor.getParam()));
        }

        return result;
    }

    /**
     * Same fold one level up: each rule set is evaluated with the condition's id as rule id and
     * combined with the condition's operator.
     */
    private boolean execute(JBdewCondition executorCondition) {
        boolean result = !JBdewOperator.OR.equals(executorCondition.getOperator());
        for (final JBdewRuleSet executor : executorCondition.getRuleSets()) {
            final JBdewRuleSet finalExecutor = executor;
            result = executorCondition.getOperator().execute(result, () -> execute(executorCondition.getId(), finalExecutor));
        }

        return result;
    }

    /**
     * Lets callers supply executor instances for a class name, for example to replace reflection.
     */
    public static interface ExecutorFactory {
        IExecutor getExecutorImpl(JdbcInterface jdbc, String className);
    }

    public static class SimpleExecutorFactory implements ExecutorFactory {
        @Override
        public IExecutor getExecutorImpl(JdbcInterface jdbc, String className) {
            try {
                // Requires a public no-argument constructor. A missing class, a missing
                // constructor or a class that is not an IExecutor all end up wrapped in a
                // RuntimeException.
                final Class<?> clazz = Class.forName(className);
                final Constructor<?> ctor = clazz.getConstructor();
                IExecutor instance = (IExecutor) ctor.newInstance();
                // Only Executor subclasses receive the JDBC wrapper and this factory. Other
                // IExecutor implementations get neither.
                if (instance instanceof Executor) {
                    Executor executor = (Executor) instance;
                    executor.setJdbc(jdbc);
                    executor.setExecutorFactory(this);
                }
                return instance;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * One piece of a split expression: the state it yields and the text after its keyword.
     */
    private static final class ExpressionPart {
        private static final Integer ONE = Integer.valueOf(1);

        private final JBdewEntry.State state;
        private final String expression;

        private JBdewEntry.State eval() {
            final Object eval = MVEL.eval(this.expression);
            // Only an Integer result equal to 1 selects the state. Any other result, including
            // Boolean true, gives null, meaning not satisfied.
            return ONE.equals(eval) ? this.state : null;
        }

        public ExpressionPart(JBdewEntry.State state, String expression) {
            this.state = state;
            this.expression = expression;
        }

        public JBdewEntry.State getState() {
            return state;
        }

        public String getExpression() {
            return expression;
        }
    }

}
