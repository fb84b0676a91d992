/*
 * Evaluates boolean expressions over bracketed rule names, such as "[12] & ([34] | [56])", by
 * asking a RuleEvaluator for each rule's result. The public eval turns the text into reverse
 * Polish notation with a shunting-yard pass (parseToRPN and pushOperator). The private eval then
 * folds that queue into a tree of Rule and Evaluation values, checks that the tree's format kind
 * matches the mode, and evaluates it through a per-call cache. Values yield null when they give no
 * result, and a null at the top counts as true. In format mode, adjacent operands are joined by an
 * implicit implication, tried first at lowest and then at highest precedence.
 */
package com.pritario.bpo.bdewmessagevalidator;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleExpressionEvaluator implements ExpressionEvaluator {
    private static final Logger log = LoggerFactory.getLogger(RuleExpressionEvaluator.class);
    /**
     * Rule names of three digits starting with 5 to 8 are hint rules: they are never sent to the
     * RuleEvaluator, and eval drops them from the tree when they meet an operator.
     */
    private static final Pattern HINT_RULE_PATTERN = Pattern.compile("\\[[5-8]\\d\\d]");
    /**
     * Rule names of three digits starting with 9 are format rules: they are only sent to the
     * RuleEvaluator in format mode, and they decide which operands may be combined.
     */
    private static final Pattern FORMAT_RULE_PATTERN = Pattern.compile("\\[9\\d\\d]");

    /**
     * In format mode, adjacent rules get an implicit implication, format rules are evaluated, XOR
     * acts as OR, and the whole expression must end up as a format value.
     */
    private final boolean formatEvaluation;
    private final RuleEvaluator ruleEvaluator;

    private enum Operator {
        /**
         * Higher precedence binds tighter: AND before XOR before OR. SEQ is the implicit
         * implication at lowest precedence, and SEQ_HIGH_PRECEDENCE is the same operation binding
         * tighter than AND, used on the retry in eval.
         */
        AND(3), XOR(2), OR(1), SEQ(0), SEQ_HIGH_PRECEDENCE(4);

        final int precedence;

        Operator(int precedence) {
            this.precedence = precedence;
        }

        public int getPrecedence() {
            return precedence;
        }
    }

    private interface Positional {
        int getCharIndex();
    }

    private interface ExpressionSymbol extends Positional {
    }

    /**
     * Symbols kept on the operator stack during parsing, that is parentheses and operators.
     */
    private interface OperationSymbol extends ExpressionSymbol {
    }

    /**
     * Symbols written to the RPN output queue, that is rules and operators.
     */
    private interface EvaluationSymbol extends ExpressionSymbol {
    }

    /**
     * A node of the evaluation tree; evaluate returns null when the node gives no result, which
     * the combining operations treat as absent rather than false.
     */
    private interface Value extends Positional {
        Boolean evaluate(RuleEvaluator ruleEvaluator);

        boolean isFormatValue();
    }

    public interface RuleEvaluator extends Function<String, Boolean> {
    }

    public RuleExpressionEvaluator(RuleEvaluator ruleEvaluator) {
        this(false, ruleEvaluator);
    }

    /**
     * The one-argument constructor uses non format mode.
     */
    public RuleExpressionEvaluator(boolean formatEvaluation, RuleEvaluator ruleEvaluator) {
        this.formatEvaluation = formatEvaluation;
        this.ruleEvaluator = ruleEvaluator;
    }

    private abstract static class AbstractPositional implements Positional {
        private final int charIndex;

        public AbstractPositional(int charIndex) {
            this.charIndex = charIndex;
        }

        @Override
        public int getCharIndex() {
            return charIndex;
        }
    }

    private static class LeftParenthesis extends AbstractPositional implements OperationSymbol {
        LeftParenthesis(int charIndex) {
            super(charIndex);
        }
    }

    /**
     * An operator lives on the operator stack while parsing and then moves to the output queue, so
     * it is both kinds of symbol.
     */
    private static class OperatorSymbol extends AbstractPositional implements OperationSymbol, EvaluationSymbol {
        private final Operator operator;

        OperatorSymbol(Operator operator, int charIndex) {
            super(charIndex);
            this.operator = operator;
        }

        @Override
        public String toString() {
            return String.valueOf(operator);
        }

        public Operator getOperator() {
            return operator;
        }
    }

    private static class Rule extends AbstractPositional implements EvaluationSymbol, Value {
        private final String rule;
        private final boolean formatEvaluation;

        Rule(String rule, int charIndex, boolean formatEvaluation) {
            super(charIndex);
            this.rule = rule;
            this.formatEvaluation = formatEvaluation;
        }

        @Override
        public String toString() {
            return rule;
        }

        private boolean isHintRule() {
            return HINT_RULE_PATTERN.matcher(rule).matches();
        }

        private boolean isFormatRule() {
            return FORMAT_RULE_PATTERN.matcher(rule).matches();
        }

        @Override
        public boolean isFormatValue() {
            return isFormatRule();
        }

        @Override
        public Boolean evaluate(RuleEvaluator ruleEvaluator) {
            return (!isHintRule() && (formatEvaluation || !isFormatRule()))
                    ? ruleEvaluator.apply(rule)
                    : null;
        }

        public String getRule() {
            return rule;
        }

        public boolean isFormatEvaluation() {
            return formatEvaluation;
        }
    }

    /**
     * An operator node whose left and right are subtrees popped from the RPN operand stack;
     * forceEvaluation turns off short-circuiting so that every operand's rules are still sent to
     * the evaluator.
     */
    private static class Evaluation extends AbstractPositional implements Value {
        private final Operator operator;
        private final Value left;
        private final Value right;
        private final boolean formatEvaluation;
        private final boolean forceEvaluation;

        Evaluation(Operator operator, Value left, Value right, int charIndex, boolean formatEvaluation, boolean forceEvaluation) {
            super(charIndex);
            this.operator = operator;
            this.left = left;
            this.right = right;
            this.formatEvaluation = formatEvaluation;
            this.forceEvaluation = forceEvaluation;
        }

        @Override
        public String toString() {
            return String.valueOf(operator);
        }

        @Override
        public boolean isFormatValue() {
            return operator == Operator.SEQ || operator == Operator.SEQ_HIGH_PRECEDENCE || left.isFormatValue() || right.isFormatValue();
        }

        @Override
        public Boolean evaluate(RuleEvaluator ruleEvaluator) {
            switch (operator) {
                case AND:
                    return doAnd(left, right, ruleEvaluator);
                case OR:
                    return doOr(left, right, ruleEvaluator);
                case XOR:
                    // In format mode XOR is evaluated as OR.
                    return formatEvaluation ? doOr(left, right, ruleEvaluator) : doXor(left, right, ruleEvaluator);
                case SEQ:
                case SEQ_HIGH_PRECEDENCE:
                    return doSeq(left, right, ruleEvaluator);
            }

            throw new UnsupportedOperationException("Operation '" + operator.name() + "' not implemented");
        }

        private Boolean doAnd(Value left, Value right, RuleEvaluator ruleEvaluator) {
            checkIsFormatMatching(left, right);
            Boolean leftResult = left.evaluate(ruleEvaluator);
            // A side with no result is ignored, so the other side decides; if both are null the
            // result stays null.
            if (leftResult == null) {
                return right.evaluate(ruleEvaluator);
            } else {
                // Short-circuits on false unless forceEvaluation asks for the right side anyway.
                if (!leftResult && !forceEvaluation) {
                    return Boolean.FALSE;
                }

                Boolean rightResult = right.evaluate(ruleEvaluator);
                // A null right side leaves the left result as the answer.
                return (rightResult != null) ? leftResult && rightResult : leftResult;
            }
        }

        private Boolean doOr(Value left, Value right, RuleEvaluator ruleEvaluator) {
            checkIsFormatMatching(left, right);
            Boolean leftResult = left.evaluate(ruleEvaluator);
            if (leftResult == null) {
                return right.evaluate(ruleEvaluator);
            } else {
                // Mirrors doAnd: it short-circuits on true unless forceEvaluation is set.
                if (leftResult && !forceEvaluation) {
                    return Boolean.TRUE;
                }

                Boolean rightResult = right.evaluate(ruleEvaluator);
                return (rightResult != null) ? leftResult || rightResult : leftResult;
            }
        }

        private Boolean doXor(Value left, Value right, RuleEvaluator ruleEvaluator) {
            checkIsFormatMatching(left, right);
            Boolean leftResult = left.evaluate(ruleEvaluator);
            // Both sides are always evaluated, since XOR cannot short-circuit; a null side yields
            // the other side's result.
            Boolean rightResult = right.evaluate(ruleEvaluator);
            if (leftResult == null) {
                return rightResult;
            } else if (rightResult == null) {
                return leftResult;
            } else {
                return leftResult.booleanValue() != rightResult.booleanValue();
            }
        }

        private Boolean doSeq(Value left, Value right, RuleEvaluator ruleEvaluator) {
            // An implication needs exactly one format side, on either side, so [1][901] and
            // [901][1] both make [1] the condition.
            if (left.isFormatValue()) {
                if (right.isFormatValue()) {
                    throw new EvaluationException("Implication between format rules", getCharIndex());
                }
            } else {
                if (!right.isFormatValue()) {
                    throw new EvaluationException("Implication between non format rules", getCharIndex());
                }
            }

            Value formatValue;
            Value nonFormatValue;
            if (left.isFormatValue()) {
                formatValue = left;
                nonFormatValue = right;
            } else {
                formatValue = right;
                nonFormatValue = left;
            }

            // The non format side is the condition: if it is true or has no result, the format
            // side's result is returned; if it is false, the implication yields null, which a
            // parent ignores and which becomes true at the top.
            Boolean nonFormatResult = nonFormatValue.evaluate(ruleEvaluator);
            if (nonFormatResult == null || nonFormatResult) {
                return formatValue.evaluate(ruleEvaluator);
            } else {
                // With forceEvaluation the format side is still evaluated, and its result is
                // discarded.
                if (forceEvaluation) {
                    formatValue.evaluate(ruleEvaluator);
                }

                return null;
            }
        }

        /**
         * Runs at evaluation time, so a mismatch inside a branch skipped by short-circuiting is
         * not reported.
         */
        private void checkIsFormatMatching(Value left, Value right) {
            if (left.isFormatValue() != right.isFormatValue()) {
                throw new EvaluationException("Operation " + operator.name()
                        + " between format rule and non format rule", getCharIndex());
            }
        }
    }

    /**
     * Wraps the caller's function so a rule name that appears several times is evaluated once per
     * call to eval, unless its result is null, which computeIfAbsent does not store.
     */
    private static class CachingRuleEvaluator implements RuleEvaluator {
        private final Function<String, Boolean> ruleEvaluator;
        private final Map<String, Boolean> resultCache = new HashMap<>();


        @Override
        public Boolean apply(String rule) {
            return resultCache.computeIfAbsent(rule, ruleName -> {
                Boolean result = null;
                try {
                    result = ruleEvaluator.apply(ruleName);
                } catch (Exception e) {
                    // The failure is logged and rethrown unchanged; no mapping is stored, and the
                    // exception reaches eval's caller.
                    log.error("Exception bei Auswertung der Regel {}", rule, e);
                    throw e;
                }
                log.debug("Regel {} = {}", ruleName, result);
                return result;
            });
        }

        public CachingRuleEvaluator(Function<String, Boolean> ruleEvaluator) {
            this.ruleEvaluator = ruleEvaluator;
        }
    }

    /**
     * Shunting-yard conversion: rules go straight to the output queue, while operators wait on the
     * stack until an operator of equal or lower precedence, a closing parenthesis or the end of
     * input pops them. For example, "[1] & [2] | [3]" gives [1] [2] AND [3] OR. seqOperator is the
     * operator inserted between adjacent operands in format mode.
     */
    private Queue<EvaluationSymbol> parseToRPN(String expression, Operator seqOperator) throws EvaluationException {
        Queue<EvaluationSymbol> output = new LinkedList<>();
        Stack<OperationSymbol> operationStack = new Stack<>();

        boolean inRule = false;
        StringBuilder ruleChars = null;
        int ruleStartIndex = 0;
        // Holds the last rule or operator read; parentheses and spaces do not change it, which
        // lets it detect two operators in a row, a missing operator between operands and a
        // trailing operator.
        ExpressionSymbol lastSymbol = null;

        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);

            if (inRule) {
                if (c == ']') {
                    // The builder already holds '[', so a length of 1 means "[]".
                    if (ruleChars.length() <= 1) {
                        throw new EvaluationException("Missing rulename", ruleStartIndex);
                    }

                    inRule = false;
                    ruleChars.append(c);

                    Rule rule = new Rule(ruleChars.toString(), ruleStartIndex, formatEvaluation);
                    lastSymbol = rule;
                    output.add(rule);
                } else if (Character.isDigit(c) || c == 'U' || c == 'B') {
                    ruleChars.append(c);
                } else {
                    throw new EvaluationException("Invalid character in rule: '" + c + "'", i);
                }
            } else {
                if (c == '[') {
                    // A rule right after a rule, or after a closing parenthesis since ')' leaves
                    // lastSymbol unchanged, means an implicit implication in format mode and an
                    // error otherwise.
                    if (lastSymbol instanceof Rule) {
                        if (formatEvaluation) {
                            OperatorSymbol operator = new OperatorSymbol(seqOperator, i);
                            pushOperator(operator, output, operationStack);
                            lastSymbol = operator;
                        } else {
                            throw new EvaluationException("Missing operator", i);
                        }
                    }

                    inRule = true;
                    ruleChars = new StringBuilder().append(c);
                    ruleStartIndex = i;
                } else if (c == '(') {
                    if (lastSymbol instanceof Rule) {
                        if (formatEvaluation) {
                            OperatorSymbol operator = new OperatorSymbol(seqOperator, i);
                            pushOperator(operator, output, operationStack);
                            lastSymbol = operator;
                        } else {
                            throw new EvaluationException("Missing operator", i);
                        }
                    }

                    // The parenthesis acts as a barrier: pushOperator never pops past it.
                    operationStack.push(new LeftParenthesis(i));
                } else if (c == ')') {
                    // An operator right before ')' has no right operand, as in "([1] &)".
                    if (lastSymbol instanceof OperatorSymbol) {
                        throw new EvaluationException("Missing operand", i);
                    }

                    boolean found = false;
                    while (!operationStack.isEmpty()) {
                        OperationSymbol operationSymbol = operationStack.pop();
                        if (operationSymbol instanceof LeftParenthesis) {
                            found = true;
                            break;
                        }
                        output.add((OperatorSymbol) operationSymbol);
                    }

                    // Reaching the stack bottom without a '(' means this ')' is unmatched.
                    if (!found) {
                        throw new EvaluationException("Too much closing parenthesis", i);
                    }
                } else if (c == ' ') {
                    continue;
                } else {
                    // Two operators in a row are rejected; an operator at the very start passes
                    // here and fails later in eval with "Missing operand".
                    if (lastSymbol instanceof OperatorSymbol) {
                        throw new EvaluationException("Invalid expression", i);
                    }

                    OperatorSymbol operator;
                    if (c == '|') {
                        operator = new OperatorSymbol(Operator.OR, i);
                    } else if (c == '^') {
                        operator = new OperatorSymbol(Operator.XOR, i);
                    } else if (c == '&') {
                        operator = new OperatorSymbol(Operator.AND, i);
                    } else {
                        throw new EvaluationException("Invalid operator: '" + c + "'", i);
                    }

                    pushOperator(operator, output, operationStack);
                    lastSymbol = operator;
                }
            }
        }

        if (inRule) {
            throw new EvaluationException("Rule not closed", ruleStartIndex);
        }

        // A trailing operator would have no right operand.
        if (lastSymbol instanceof OperatorSymbol) {
            throw new EvaluationException("Missing operand", expression.length());
        }

        // Any '(' still on the stack was never closed.
        while (!operationStack.empty()) {
            OperationSymbol operationSymbol = operationStack.pop();
            if (operationSymbol instanceof LeftParenthesis) {
                throw new EvaluationException("Missing closing parenthesis", operationSymbol.getCharIndex());
            }
            output.add((OperatorSymbol) operationSymbol);
        }

        return output;
    }

    /**
     * Pops every operator whose precedence is greater than or equal to the new one, which makes
     * equal operators left-associative: "[1] | [2] | [3]" gives [1] [2] OR [3] OR. Popping stops
     * at a parenthesis.
     */
    private void pushOperator(OperatorSymbol operator, Queue<EvaluationSymbol> output,
                              Stack<OperationSymbol> operationStack) {
        OperationSymbol operationSymbol;
        while (!operationStack.empty()) {
            operationSymbol = operationStack.peek();
            if (!(operationSymbol instanceof OperatorSymbol
                    && ((OperatorSymbol) operationSymbol).getOperator().precedence >= operator.getOperator().precedence)) {
                break;
            }
            output.add((OperatorSymbol) operationStack.pop());
        }

        operationStack.push(operator);
    }

    /**
     * Builds the tree from the RPN queue with an operand stack and then evaluates it; the cache is
     * new on each call, so the retry in the public eval asks for rules again.
     */
    private boolean eval(Queue<EvaluationSymbol> symbols, boolean forceEvaluation) throws EvaluationException {
        RuleEvaluator ruleEvaluator = new CachingRuleEvaluator(this.ruleEvaluator);

        Deque<Value> stack = new LinkedList<>();

        for (EvaluationSymbol symbol : symbols) {
            if (symbol instanceof Rule) {
                stack.push((Rule) symbol);
            } else if (symbol instanceof OperatorSymbol) {
                if (stack.isEmpty()) {
                    throw new EvaluationException("Missing operand", symbol.getCharIndex());
                }
                Value rightValue = stack.pop();

                if (stack.isEmpty()) {
                    throw new EvaluationException("Missing operand", symbol.getCharIndex());
                }
                Value leftValue = stack.pop();

                // An operator with a hint rule operand is dropped together with the hint, keeping
                // only the other operand, so [1] & [501] becomes just [1]; if both operands are
                // hints, one hint stays.
                if (leftValue instanceof Rule && ((Rule) leftValue).isHintRule()) {
                    stack.push(rightValue);
                    continue;
                } else if (rightValue instanceof Rule && ((Rule) rightValue).isHintRule()) {
                    stack.push(leftValue);
                    continue;
                }

                OperatorSymbol operatorSymbol = (OperatorSymbol) symbol;
                stack.push(new Evaluation(operatorSymbol.getOperator(), leftValue, rightValue,
                        operatorSymbol.getCharIndex(), formatEvaluation, forceEvaluation));
            } else {
                throw new EvaluationException("Invalid symbol '" + symbol + "'", symbol.getCharIndex());
            }
        }

        // Exactly one value must remain on the stack.
        if (stack.isEmpty()) {
            throw new EvaluationException("Invalid expression", -1);
        }

        Value topValue = stack.pop();
        if (!stack.isEmpty()) {
            throw new EvaluationException("Invalid expression", -1);
        }

        // The mode decides what the top must be: in format mode, an expression with no format rule
        // or implication is rejected, and in non format mode the reverse.
        if (topValue.isFormatValue() != formatEvaluation) {
            if (formatEvaluation) {
                throw new EvaluationException("Result for format evaluation is a non format value", -1);
            } else {
                throw new EvaluationException("Result for non format evaluation is a format value", -1);
            }
        }

        Boolean result = topValue.evaluate(ruleEvaluator);
        // No result at the top, for example a lone hint rule in non format mode, counts as
        // passing.
        return (result != null) ? result : true;
    }

    @Override
    public boolean eval(String expression, boolean forceEvaluation) throws EvaluationException {
        if (expression == null || expression.trim().length() == 0) {
            throw new EvaluationException("Empty expression", 0);
        }
        // The first attempt gives the implicit implication the lowest precedence, so everything
        // else on each side groups first.
        Queue<EvaluationSymbol> symbols = parseToRPN(expression, Operator.SEQ);
        if (log.isDebugEnabled()) {
            log.debug("Expression: {}", expression);
            if (log.isTraceEnabled()) {
                String symbol = symbols.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(" "));
                log.trace("Expression in RPN: {}", symbol);
            }
        }

        boolean result;
        try {
            result = eval(symbols, forceEvaluation);
        } catch (EvaluationException e) {
            // If the tree fails to build or evaluate, the text is parsed again with the implicit
            // implication binding tightest. For example, "[1][901] | [2][902]" first becomes (([1]
            // SEQ ([901] | [2])) SEQ [902]), whose outer implication joins two format values and
            // throws; the retry groups it as ([1] SEQ [901]) | ([2] SEQ [902]). If the retry also
            // fails, its exception is dropped and the first one rethrown.
            Queue<EvaluationSymbol> highPrecSymbols = parseToRPN(expression, Operator.SEQ_HIGH_PRECEDENCE);
            if (log.isTraceEnabled()) {
                String symbol = highPrecSymbols.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(" "));
                log.trace("Expression in RPN: {}", symbol);
            }

            try {
                result = eval(highPrecSymbols, forceEvaluation);
            } catch (EvaluationException e2) {
                throw e;
            }
        }

        log.debug("Result: {}\n", result);
        return result;
    }
}
