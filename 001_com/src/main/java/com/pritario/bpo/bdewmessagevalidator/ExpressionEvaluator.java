/*
 * Evaluates a rule expression to a boolean; the one-argument form delegates with pSkipBrackets set
 * to false.
 */
package com.pritario.bpo.bdewmessagevalidator;

public interface ExpressionEvaluator {

    default boolean eval(String expression) throws EvaluationException {
        return eval(expression, false);
    }

    boolean eval(String pExpression, boolean pSkipBrackets) throws EvaluationException;

}
