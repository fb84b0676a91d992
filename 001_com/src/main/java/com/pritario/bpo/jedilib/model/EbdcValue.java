/*
 * Holds one EBD code value placed by a MIG path, with a state, an expression, condition texts and
 * an implied status and description. The main constructor trims every text once, and all fields
 * except migPath are final, so the copy constructor and compareTo see fixed, trimmed data.
 * compareTo orders values by rendered MIG path, then state, expression, conditions, impState and
 * impDescription, ignoring spaces in the text fields. EbdcState maps short codes to states and
 * folds the mandatory ones into Must.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.PhoenixValue;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Ebdc Code (hier Key genannt) mit Status, Expression und Fehlertext.
 */
public class EbdcValue implements Comparable<EbdcValue> {

  @SuppressWarnings({"WeakerAccess", "unused"})
  public enum EbdcState {
    None("", false),
    Must("Muss", true),
    Required("X", true),
    Optional("O", false);

    private final String code;
    private final boolean mandatory;

    // Returns the first constant whose code matches per Objects.equal, or null when none does; for
    // example "O" yields Optional.
    public static EbdcState get(String code) {
      return Objects.asList(values()).stream().filter(o -> Objects.equal(code, o.getCode())).findFirst().orElse(null);
    }

    /**
     * Fasst alle verpflichtenden States zu Must zusammen.
     *
     * @return Must, wenn der State verpflichtend ist, sonst dieser State.
     */
    public EbdcState equalized() {
      // Must and Required both carry mandatory=true and fold to Must; None and Optional come back
      // unchanged.
      if (isMandatory()) {
        return Must;
      }

      return this;
    }

    // Prints the short code, so Required prints as X.
    @Override
    public String toString() {
      return getCode();
    }

    EbdcState(String code, boolean mandatory) {
      this.code = code;
      this.mandatory = mandatory;
    }

    public String getCode() {
      return code;
    }

    public boolean isMandatory() {
      return this.mandatory;
    }
  }

  private final transient PhoenixValue<String> key = new PhoenixValue<>(() -> Utils.toString(getMigPath()));

  /**
   * Der Pfad in der MIG, in dem das betreffende Datenelement zu finden ist.
   */
  @Getter
  @Setter
  private List<String> migPath;

  /**
   * Der Status des Codes.
   */
  @Getter
  private final EbdcState state;

  /**
   * Der Ausdruck des Codes, beim Setzen getrimmt.
   */
  @Getter
  private final String expression;

  /**
   * Conditions sind interne Texte, die AHB:Conditions repräsentieren.
   * Die implizierten Konsequenzen (Fehlermeldungen) werden über impState und impDescription beschrieben.
   */
  @Getter(AccessLevel.NONE)
  private final List<String> conditions;

  /**
   * Der Status der implizierten Konsequenz.
   */
  @Getter
  private final JAhbStatusEnum impState;

  /**
   * Freitext.
   */
  @Getter
  private final String impDescription;

  public EbdcValue() {
    this((EbdcState) null, null, null,
        null, null);
  }

  /**
   * Trims expression, every condition and impDescription while keeping nulls as null, so later
   * comparisons and getters see trimmed text.
   */
  public EbdcValue(EbdcState state,
                   String expression,
                   List<String> conditions,
                   JAhbStatusEnum impState,
                   String impDescription) {
    this.state = state;
    this.expression = expression == null ? null : expression.trim();
    this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
    this.impState = impState;
    this.impDescription = impDescription == null ? null : impDescription.trim();
  }

  /**
   * Gives the copy its own conditions list and runs all texts through the trimming constructor
   * again; migPath is not copied and starts as null.
   */
  public EbdcValue(EbdcValue ebdcValue) {
    this(ebdcValue.state,
        ebdcValue.expression,
        ebdcValue.conditions == null ? null : new ArrayList<>(ebdcValue.conditions),
        ebdcValue.impState,
        ebdcValue.impDescription);
  }

  /**
   * Returns an empty list for null conditions and otherwise a read-only view, so callers cannot
   * change the stored list.
   */
  public List<String> getConditions() {
    if (conditions == null) {
      return Collections.emptyList();
    }

    return Collections.unmodifiableList(conditions);
  }

  @Override
  public int compareTo(EbdcValue o) {
    // Since equals is not overridden, this shortcut returns 0 only for the same instance; distinct
    // values that match in every field still reach 0 through the chain below.
    if (this.equals(o)) {
      return 0;
    }
    int c = ViewUtil.renderMigPath(getMigPath(), false).compareTo(ViewUtil.renderMigPath(o.getMigPath(), false));
    if (c != 0) {
      return c;
    }
    // Null states sort before any state; non-null ones follow declaration order None, Must,
    // Required, Optional.
    c = (getState() == null) ? (o.getState() == null) ? 0 : -1 : (o.getState() == null) ? 1 : getState().compareTo(o.getState());
    if (c != 0) {
      return c;
    }
    // Spaces are removed before comparing, so "[1] U [2]" and "[1]U[2]" count as equal at this
    // step.
    c = ((String) Utils.nvl(getExpression(), "")).replace(" ", "")
      .compareTo(((String) Utils.nvl(o.getExpression(), "")).replace(" ", ""));
    if (c != 0) {
      return c;
    }
    // Conditions are compared as one string made by Utils.toString, again without spaces.
    c = ((String) Utils.nvl(Utils.toString(getConditions()), "")).replace(" ", "")
      .compareTo(((String) Utils.nvl(Utils.toString(o.getConditions()), "")).replace(" ", ""));
    if (c != 0) {
      return c;
    }
    // impState uses the same null-first rule as state.
    c = (getImpState() == null) ? (o.getImpState() == null) ? 0 : -1 : (o.getImpState() == null) ? 1 : getImpState().compareTo(o.getImpState());
    if (c != 0) {
      return c;
    }
    return ((String) Utils.nvl(getImpDescription(), "")).replace(" ", "")
      .compareTo(((String) Utils.nvl(o.getImpDescription(), "")).replace(" ", ""));
  }

}
