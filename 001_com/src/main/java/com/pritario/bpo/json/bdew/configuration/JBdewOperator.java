package com.pritario.bpo.json.bdew.configuration;

public enum JBdewOperator {

    AND, OR, MONO;

    /**
     * Executes an check/rule according to the operative logic and the previous state
     * @param curState the current state
     * @param check the additional rule/check to check
     * @return the new state
     */
    public boolean execute(boolean curState, Check check) {
        // Short-circuits: under OR the check is skipped once curState is true, and under AND it is
        // skipped once curState is false.
        switch (this) {
            case OR: return curState || check.check();
            case AND:
            // Every operator other than OR, MONO included, is evaluated as AND.
            default: return curState && check.check();
        }
    }

    /**
     * Deferred check, so the operator can skip running it.
     */
    public interface Check {
        boolean check();
    }

}
