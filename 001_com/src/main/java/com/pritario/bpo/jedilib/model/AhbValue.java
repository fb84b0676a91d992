/*
 * Holds one AHB entry that ties a MIG path and an AHB path to a state, expression text, conditions
 * and an implementation status with description. Constructors trim incoming text, and the copy
 * constructor gives the new value its own lists. Lombok adds getters, setters for the three
 * non-final fields (migPath, state, impState), and equals/hashCode over the non-transient fields.
 * compareTo consults equals first and then orders the values field by field. The nested AhbState
 * maps short codes to states and folds them into Must, Can or None.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.PhoenixValue;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;

import de.miroria.tools.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@Getter
@Setter
@EqualsAndHashCode
public class AhbValue implements Comparable<AhbValue> {
    /**
     * Each state carries its written code and a mandatory flag; Must, Required and Together are
     * the mandatory ones.
     */
    public enum AhbState {
        None("", false),
        Must("Muss", true),
        Can("Kann", false),
        Shall("Soll", false),
        Required("X", true),
        Optional("O", false),
        Together("U", true),
        ;

        @Getter private final String code;
        @Getter private final boolean mandatory;

        /**
         * Scans every constant comparing codes with Objects.equal, so get("X") gives Required and
         * an unknown code gives null rather than an exception.
         */
        public static AhbState get(String code) {
            return Objects.asList(values()).stream().filter(o -> Objects.equal(code, o.getCode())).findFirst().orElse(null);
        }

        /**
         * Folds seven states into three: every mandatory state becomes Must, Optional and Shall
         * become Can, and None and Can return themselves; for example Together gives Must.
         */
        public AhbState equalized() {
            if (isMandatory()) return Must;
            if (Optional.equals(this) || Shall.equals(this)) return Can;
            return this;
        }

        @Override
        public String toString() {
            return getCode();
        }

        AhbState(String code, boolean mandatory) {
            this.code = code;
            this.mandatory = mandatory;
        }

    }

    private List<String> migPath;
    private final List<String> ahbPath;
    /**
     * Transient, so Lombok's equals and hashCode skip it; its supplier joins both paths with " # "
     * and reads them through the getters.
     */
    private final transient PhoenixValue<String> key = new PhoenixValue<>(() -> {
        return Utils.toString(getMigPath()) + " # " + Utils.toString(getAhbPath());
    });
    private AhbState state;
    private final String expression;
    private final String ahbExpression;
    private final List<String> conditions;
    private JAhbStatusEnum impState;
    private final String impDescription;

    public List<String> getConditions() {
        // A null list reads as empty, and the stored list is returned as a read-only view.
        if (conditions == null) return Collections.emptyList();
        return Collections.unmodifiableList(conditions);
    }

    public String getKey() {
        return key.get();
    }

    public AhbValue() {
        this(null, null, null, null, null, null, null, null);
    }

    /**
     * Leaves ahbExpression null; each element of conditions must be non-null, since String::trim
     * is called on it while collecting into a new list.
     */
    public AhbValue(List<String> migPath, List<String> ahbPath, AhbState state, String expression, List<String> conditions, JAhbStatusEnum impState, String impDescription) {
        this.migPath = migPath;
        this.ahbPath = ahbPath;
        this.state = state;
        this.expression = expression == null ? null : expression.trim();
        this.ahbExpression = null;
        this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
        this.impState = impState;
        this.impDescription = impDescription == null ? null : impDescription.trim();
    }

    public AhbValue(List<String> migPath, List<String> ahbPath, AhbState state, String expression, String ahbexpression, List<String> conditions, JAhbStatusEnum impState, String impDescription) {
        this.migPath = migPath;
        this.ahbPath = ahbPath;
        this.state = state;
        this.expression = expression == null ? null : expression.trim();
        this.ahbExpression = ahbexpression == null ? null : ahbexpression.trim();
        this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
        this.impState = impState;
        this.impDescription = impDescription == null ? null : impDescription.trim();
    }

    public AhbValue(AhbValue ahbValue) {
        // ahbValue must be non-null; the three lists are copied, so later changes to one value's
        // lists leave the other unchanged.
        this(ahbValue.migPath == null ? null : new ArrayList<>(ahbValue.migPath), ahbValue.ahbPath == null ? null : new ArrayList<>(ahbValue.ahbPath), ahbValue.state, ahbValue.expression, ahbValue.ahbExpression, ahbValue.conditions == null ? null : new ArrayList<>(ahbValue.conditions), ahbValue.impState, ahbValue.impDescription);
    }

    @Override
    public int compareTo(AhbValue o) {
        // Equal values return 0 before any path rendering.
        if (equals(o)) return 0;
        int c;
        // Both paths compare by their text from ViewUtil.renderMigPath, which renders the AHB path
        // too.
        c = ViewUtil.renderMigPath(getMigPath(), false).compareTo(ViewUtil.renderMigPath(o.getMigPath(), false));
        if (c != 0) return c;
        c = ViewUtil.renderMigPath(getAhbPath(), false).compareTo(ViewUtil.renderMigPath(o.getAhbPath(), false));
        if (c != 0) return c;
        // A null state sorts before any non-null one; otherwise declaration order decides, so Must
        // sorts before Can and Together last.
        c = getState() == null ? (o.getState() == null ? 0 : -1) : o.getState() == null ? 1 : getState().compareTo(o.getState());
        if (c != 0) return c;
        // Spaces are stripped first, so "A and B" and "Aand B" tie here and the next field
        // decides; values differing only in spacing can compare as 0 while equals is false.
        c = Utils.nvl(getExpression(), "").replace(" ", "").compareTo(Utils.nvl(o.getExpression(), "").replace(" ", ""));
        if (c != 0) return c;
        c = Utils.nvl(getAhbExpression(), "").replace(" ", "").compareTo(Utils.nvl(o.getAhbExpression(), "").replace(" ", ""));
        if (c != 0) return c;
        c = Utils.nvl(Utils.toString(getConditions()), "").replace(" ", "").compareTo(Utils.nvl(Utils.toString(o.getConditions()), "").replace(" ", ""));
        if (c != 0) return c;
        // impState follows the same null-first rule as state.
        c = getImpState() == null ? (o.getImpState() == null ? 0 : -1) : o.getImpState() == null ? 1 : getImpState().compareTo(o.getImpState());
        if (c != 0) return c;
        return Utils.nvl(getImpDescription(), "").replace(" ", "").compareTo(Utils.nvl(o.getImpDescription(), "").replace(" ", ""));
    }

}
