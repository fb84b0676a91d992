/*
 * Holds a status value with an expression string that can be extended by appending text.
 * getExpressionIndexes repeatedly takes the last bracketed segment from a working copy of the
 * expression and deletes every occurrence of it, so the segments come back from last to first with
 * duplicates listed once.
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
     * A null argument leaves the expression unchanged.
     */
    public void appendExpression(String expression) {
        if (expression == null) {
            return;
        }
        setExpression(String.format("%s%s", getExpression(), expression));
    }

    /**
     * Example: "a[1]b[2][1]" yields "[1]", then "a b[2]" minus spaces yields "[2]", giving
     * ["[1]","[2]"].
     */
    public List<String> getExpressionIndexes() {
        String expression = getExpression();
        List<String> indexes = new LinkedList<>();
        String index = null;
        while ((index = findIndex(expression)) != null) {
            expression = expression.replace(index, "");
            indexes.add(index);
        }
        return indexes;
    }

    private String findIndex(String string) {
        // Greedy group 1 makes group 2 the last "[...]" in the string.
        Pattern pattern = Pattern.compile("(.*)(\\[.+\\])(.*)");
        Matcher matcher = pattern.matcher(string);
        if (matcher.matches()) {
            return matcher.group(2);
        }
        return null;
    }
}
