package com.pritario.bpo.jedilib.model;

import java.beans.ConstructorProperties;

import lombok.Getter;

/**
 * <p>Interface implemented by all descendants of a {@link Compound}.</p>
 */
public interface Item extends Node<Compound> {
    /**
     * Short aliases for the enum constants below, usable wherever Item is in scope.
     */
    static public final EdifactState M = EdifactState.MANDATORY;
    static public final EdifactState C = EdifactState.CONDITIONAL;

    static public final BdewState R = BdewState.REQUIRED;
    static public final BdewState D = BdewState.DEPENDENT;
    static public final BdewState O = BdewState.OPTIONAL;
    static public final BdewState N = BdewState.NOT_USED;

    static public final DataType a = DataType.ALPHA;
    static public final DataType an = DataType.ALPHANUMERIC;
    static public final DataType n = DataType.NUMERIC;

    void setParent(Compound parent);

    /**
     * Get the simple EDIFACT state (Mandatory/Conditional)
     *
     * @return edi state
     */
    EdifactState getEdifactState();

    /**
     * Get the BDEW-specific index/position/repetition-count.
     *
     * @return the repetition count
     */
    int getRepetitionCount();

    /**
     * Get the detailed BDEW interpretation
     * (Required/Optional/Dependent/Not used).
     *
     * @return the detailed BDEW interpretation
     */
    BdewState getBdewState();

    /**
     * Get the item's index position.
     *
     * @return the index position
     */
    int getIndex();

    /**
     * Set the new position index.
     * This automatically resets all path-caches.
     *
     * @param index the new position index to use
     */
    void setIndex(int index);

    public enum EdifactState {
        MANDATORY("M"),
        CONDITIONAL("C");

        private final @Getter String code;

        @ConstructorProperties({"code"})
        private EdifactState(String code) {
            this.code = code;
        }

        /**
         * The result stays MANDATORY only if both sides are MANDATORY; a single CONDITIONAL makes
         * it CONDITIONAL.
         */
        public EdifactState derive(EdifactState that) {
            return MANDATORY.equals(this) && MANDATORY.equals(that) ? MANDATORY : CONDITIONAL;
        }
    }

    public enum BdewState {
        /**
         * Each BDEW state carries its EDIFACT code: REQUIRED maps to M, OPTIONAL and DEPENDENT map
         * to C, and NOT_USED maps to an empty code.
         */
        REQUIRED("R", "M"),
        OPTIONAL("O", "C"),
        DEPENDENT("D", "C"),
        NOT_USED("N", "");

        private final @Getter
        String code;
        private final @Getter
        String ediCode;

        @ConstructorProperties({"code", "ediCode"})
        private BdewState(String code, String ediCode) {
            this.code = code;
            this.ediCode = ediCode;
        }

        /**
         * R with R gives R, and N on either side gives N. R with O or D gives the other state;
         * otherwise this is kept. The result depends on order: O.derive(D) is O but D.derive(O) is
         * D.
         */
        public BdewState derive(BdewState that) {
            if (REQUIRED.equals(this) && REQUIRED.equals(that)) {
                return REQUIRED;
            } else if (NOT_USED.equals(this) || NOT_USED.equals(that)) {
                return NOT_USED;
            } else if (REQUIRED.equals(this)) {
                return that;
            }
            return this;
        }
    }

    public enum DataType {
        ALPHA("a"),
        ALPHANUMERIC("an"),
        NUMERIC("n");

        private final @Getter String code;

        @ConstructorProperties({"code"})
        private DataType(String code) {
            this.code = code;
        }
    }
}
