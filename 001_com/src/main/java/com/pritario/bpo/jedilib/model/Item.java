/*
 * Contract for items under a Compound parent, exposing EDIFACT and BDEW states, repetition count
 * and an index, plus short constants for the enum values.
 */
package com.pritario.bpo.jedilib.model;

import java.beans.ConstructorProperties;

public interface Item extends Node<Compound> {

  EdifactState M = EdifactState.MANDATORY;
  EdifactState C = EdifactState.CONDITIONAL;

  BdewState R = BdewState.REQUIRED;
  BdewState D = BdewState.DEPENDENT;
  BdewState O = BdewState.OPTIONAL;
  BdewState N = BdewState.NOT_USED;

  DataType a = DataType.ALPHA;
  DataType an = DataType.ALPHANUMERIC;
  DataType n = DataType.NUMERIC;

  enum EdifactState {

    MANDATORY("M"),
    CONDITIONAL("C");

    private final String code;

    /**
     * Names the constructor parameter's bean property for java.beans tooling.
     */
    @ConstructorProperties({"code"})
    EdifactState(String code) {
      this.code = code;
    }

    /**
     * Yields MANDATORY only when both sides are MANDATORY, otherwise CONDITIONAL.
     */
    public EdifactState derive(final EdifactState that) {
      return MANDATORY.equals(this) && MANDATORY.equals(that) ? MANDATORY : CONDITIONAL;
    }

    public String getCode() {
      return code;
    }
  }

  enum BdewState {

    REQUIRED("R", "M"), // <- DataElement muss verwendet werden
    OPTIONAL("O", "C"),
    DEPENDENT("D", "C"),
    NOT_USED("N", "");

    private final String code;
    /**
     * Maps to an EdifactState code: REQUIRED to M, OPTIONAL and DEPENDENT to C, NOT_USED to
     * nothing.
     */
    private final String ediCode;

    @ConstructorProperties({"code", "ediCode"})
    BdewState(String code, String ediCode) {
      this.code = code;
      this.ediCode = ediCode;
    }

    /**
     * Both REQUIRED stays REQUIRED, any NOT_USED wins, REQUIRED yields to the other side,
     * otherwise this side is kept; so OPTIONAL.derive(DEPENDENT) is OPTIONAL but
     * DEPENDENT.derive(OPTIONAL) is DEPENDENT.
     */
    public BdewState derive(final BdewState that) {
      if (REQUIRED.equals(this) && REQUIRED.equals(that)) {
        return REQUIRED;
      }

      if (NOT_USED.equals(this) || NOT_USED.equals(that)) {
        return NOT_USED;
      }

      if (REQUIRED.equals(this)) {
        return that;
      }

      return this;
    }

    public String getCode() {
      return code;
    }

    public String getEdiCode() {
      return ediCode;
    }
  }

  enum DataType {

    ALPHA("a"),
    ALPHANUMERIC("an"),
    NUMERIC("n");

    private final String code;

    @ConstructorProperties({"code"})
    DataType(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  }

  void setParent(final Compound p0);

  EdifactState getEdifactState();

  BdewState getBdewState();

  int getRepetitionCount();

  int getIndex();

  void setIndex(final int index);
}
