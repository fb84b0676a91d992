/*
 * Pairs a status kind with an optional expression text, lets the expression be extended piece by
 * piece, and extracts the bracketed indexes it mentions.
 */
package com.pritario.bpo.json.ahb.status;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JAhbStatus {

    private JAhbStatusEnum status;

    private String expression;

    public JAhbStatus(JAhbStatusEnum status, String expression) {

        this.status = status;

        this.expression = expression;
    }

    public JAhbStatusEnum getStatus() {

        return status;
    }

    public void setStatus(JAhbStatusEnum status) {

        this.status = status;
    }

    public String getExpression() {

        return expression;
    }

    public void setExpression(String expression) {

        this.expression = expression;
    }

    /**
     * A null argument changes nothing, and a null current expression is replaced outright.
     * Otherwise the two are joined with no separator, for example "[1]" and "U[2]" give "[1]U[2]".
     */
    public void appendExpression(String expression) {

        if (expression == null) {

            return;
        }

        if (getExpression() == null) {

            setExpression(expression);

            return;
        }

        setExpression(String.format("%s%s", getExpression(), expression));
    }

    public List<String> getExpressionIndexes() {

        String expression = getExpression();

        List<String> indexes = new LinkedList<>();

        String index = null;

        // Each pass removes every occurrence of the found index, so each distinct index is listed
        // once. The greedy leading group makes the last bracketed part match first, for example
        // "[1]U[2]" yields "[2]" then "[1]". The expression must be non-null.
        while ((index = findIndex(expression)) != null) {

            expression = expression.replace(index, "");

            indexes.add(index);
        }

        return indexes;
    }

    private String findIndex(String string) {

        Pattern pattern = Pattern.compile("(.*)(\\[.+])(.*)");

        Matcher matcher = pattern.matcher(string);

        if (matcher.matches()) {

            return matcher.group(2);

        } else {

            return null;
        }
    }
}
