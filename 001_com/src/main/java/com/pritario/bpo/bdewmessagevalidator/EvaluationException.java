package com.pritario.bpo.bdewmessagevalidator;

/**
 * Thrown when a rule expression cannot be evaluated; position is the character index of the fault.
 */
public class EvaluationException extends RuntimeException {

    private final int position;

    public EvaluationException(String message, int position) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
