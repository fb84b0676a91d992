/*
 * Mutable holder of a status value with an expression and a condition. JEbdcCode stores the
 * reference itself, so setter calls on an attached instance change what that code reports.
 */
package com.pritario.bpo.json.ebdc;

public class JEbdcStatus {
    private JEbdcStatusEnum status;
    private String expression;
    private String condition;

    public JEbdcStatus(JEbdcStatusEnum status, String expression, String condition) {
        this.status = status;
        this.expression = expression;
        this.condition = condition;
    }

    public JEbdcStatusEnum getStatus() {
        return status;
    }

    public String getExpression() {
        return expression;
    }

    public String getCondition() {
        return condition;
    }

    public void setStatus(JEbdcStatusEnum status) {
        this.status = status;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
