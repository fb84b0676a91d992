/*
 * Holds one AHB rule value: the MIG and AHB paths it applies to, a state, raw and AHB expressions,
 * conditions, and an implementation state and description. The constructors trim every string and
 * each condition, and the copy constructor copies the lists. Lombok generates equality over the
 * non-transient fields. compareTo checks equality first, then compares paths, state, expressions,
 * conditions and implementation data in turn. AhbState lists the status codes, marks which are
 * mandatory, and maps states onto Must, Can or themselves.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class AhbValue implements Comparable<AhbValue> {

    public AhbValue() {
        // Eight arguments select the constructor that also takes ahbExpression, so every field
        // starts as null.
        this(null, null, null, null, null, null, null, null);
    }

    public AhbValue(final List<String> migPath, final List<String> ahbPath, final AhbState state, final String expression, final List<String> conditions,
        final JAhbStatusEnum impState, final String impDescription) {
        super();
        this.migPath = migPath;
        this.ahbPath = ahbPath;
        this.state = state;
        this.expression = expression == null ? null : expression.trim();
        // This constructor has no ahbExpression parameter, so that field stays null.
        this.ahbExpression = null;
        // The conditions list must not contain null entries, since each one is trimmed; the stored
        // list is a new one, not the caller's.
        this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
        this.impState = impState;
        this.impDescription = impDescription == null ? null : impDescription.trim();
        this.ahbDescription = null;
    }

    public AhbValue(final List<String> migPath, final List<String> ahbPath, final AhbState state, final String expression, final String ahbExpression, final List<String> conditions,
        final JAhbStatusEnum impState, final String impDescription) {
        super();
        this.migPath = migPath;
        this.ahbPath = ahbPath;
        this.state = state;
        this.expression = expression == null ? null : expression.trim();
        this.ahbExpression = ahbExpression == null ? null : ahbExpression.trim();
        this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
        this.impState = impState;
        this.impDescription = impDescription == null ? null : impDescription.trim();
        this.ahbDescription = null;
    }

    public AhbValue(final AhbValue ahbValue) {
        // The copy's ahbDescription starts null. The lists are copied, not shared.
        this(ahbValue.migPath == null ? null : new ArrayList<>(ahbValue.migPath), ahbValue.ahbPath == null ? null : new ArrayList<>(ahbValue.ahbPath),
            ahbValue.state, ahbValue.expression, ahbValue.ahbExpression, ahbValue.conditions == null ? null : new ArrayList<>(ahbValue.conditions), ahbValue.impState, ahbValue.impDescription);
    }

    public List<String> getConditions() {
        if (conditions == null) {
            return Collections.emptyList();
        } else {
            // A null list reads as empty, and callers get a read-only view rather than the stored
            // list.
            return Collections.unmodifiableList(conditions);
        }
    }

    public String getImpDescription() {
        // A non-empty ahbDescription takes precedence; an empty or null one falls back to
        // impDescription. compareTo also reads the value through this getter.
        if ((getAhbDescription() != null) && !getAhbDescription().isEmpty()) {
            return getAhbDescription();
        }
        return impDescription;
    }

    /**
     * Metadata key.
     */
    private final transient PhoenixValue<String> key = new PhoenixValue<>(() -> Utils.toString(getMigPath()) + " # " + Utils.toString(getAhbPath()));

    /**
     * The key joins the MIG path and the AHB path, each passed through Utils.toString, with " # ";
     * because the holder is transient, Lombok leaves it out of equals and hashCode.
     */
    public String getKey() {
        return key.get();
    }

    /**
     * Defines the available AHB status states.
     */
    @Getter
    @RequiredArgsConstructor
    public static enum AhbState {

        /**
         * None state.
         */
        None("", false),
        /**
         * Must state.
         */
        Must("Muss", true),
        /**
         * Can state.
         */
        Can("Kann", false),
        /**
         * Shall state.
         */
        Shall("Soll", false),
        /**
         * Required state.
         */
        Required("X", true),
        /**
         * Optional state.
         */
        Optional("O", false),
        /**
         * Together state.
         */
        Together("U", true);

        /**
         * The state code.
         */
        private final String code;

        /**
         * Flag whether here represented state is mandatory or not.
         */
        private final boolean mandatory;

        /**
         * Returns the corresponding enumeration constant by code.
         *
         * @param code code to find enumeration constant for to return.
         * @return enumeration instance, if enumeration constant found, null otherwise.
         */
        public static AhbState get(final String code) {
            // Linear search over the constants: "Kann" yields Can, and a code that matches no
            // constant yields null.
            return Objects.asList(AhbState.values()).stream().filter(o -> Objects.equal(code, o.getCode())).findFirst().orElse(null);
        }

        /**
         * Must, Required and Together are mandatory and map to Must; Optional and Shall map to
         * Can; None and Can are returned unchanged.
         */
        public AhbState equalized() {
            if (isMandatory()) {
                return AhbState.Must;
            } else if (AhbState.Optional.equals(this) || AhbState.Shall.equals(this)) {
                return AhbState.Can;
            }
            return this;
        }

        @Override
        public String toString() {
            // The enum renders as its code, so Must prints as Muss.
            return getCode();
        }

    }

    /**
     * The MIG path.
     */
    private List<String> migPath;

    /**
     * The AHB path.
     */
    private final List<String> ahbPath;

    /**
     * The state.
     */
    private AhbState state;

    /**
     * The expression to evaluate.
     */
    private String expression;

    /**
     * The AHB expression to evaluate.
     */
    private String ahbExpression;

    /**
     * The conditions.
     */
    private List<String> conditions;

    /**
     * The implementation state.
     */
    private JAhbStatusEnum impState;

    /**
     * The implementation description.
     */
    private final String impDescription;

    /**
     * The AHB description.
     */
    private String ahbDescription;

    @Override
    public int compareTo(AhbValue o) {
        // Equal values return 0 at once, before any rendering work.
        if (this.equals(o)) {
            return 0;
        }
        // Paths are compared by the string that ViewUtil.renderMigPath produces, so the ordering
        // is textual on that rendering.
        int c = ViewUtil.renderMigPath(getMigPath(), false).compareTo(ViewUtil.renderMigPath(o.getMigPath(), false));
        if (c != 0) {
            return c;
        }
        c = ViewUtil.renderMigPath(getAhbPath(), false).compareTo(ViewUtil.renderMigPath(o.getAhbPath(), false));
        if (c != 0) {
            return c;
        }
        // A null state sorts before any state; non-null states follow declaration order, with None
        // first and Together last.
        c = (getState() == null ? o.getState() == null ? 0 : -1 : o.getState() == null ? 1 : getState().compareTo(o.getState()));
        if (c != 0) {
            return c;
        }
        // Spaces are removed and null counts as an empty string, so "A AND B" and "AANDB" tie at
        // this step and the comparison moves on.
        c = Utils.nvl(getExpression(), "").replace(" ", "").compareTo(Utils.nvl(o.getExpression(), "").replace(" ", ""));
        if (c != 0) {
            return c;
        }
        c = Utils.nvl(getAhbExpression(), "").replace(" ", "").compareTo(Utils.nvl(o.getAhbExpression(), "").replace(" ", ""));
        if (c != 0) {
            return c;
        }
        // Conditions are compared as one string from Utils.toString; a null list has already
        // become an empty one in getConditions.
        c = Utils.nvl(Utils.toString(getConditions()), "").replace(" ", "").compareTo(Utils.nvl(Utils.toString(o.getConditions()), "").replace(" ", ""));
        if (c != 0) {
            return c;
        }
        // The same null-first rule as for state applies, using JAhbStatusEnum's natural order.
        c = (getImpState() == null ? o.getImpState() == null ? 0 : -1 : o.getImpState() == null ? 1 : getImpState().compareTo(o.getImpState()));
        if (c != 0) {
            return c;
        }
        // This is the last tie-breaker, and its result is returned even when it is 0.
        c = Utils.nvl(getImpDescription(), "").replace(" ", "").compareTo(Utils.nvl(o.getImpDescription(), "").replace(" ", ""));

        return c;
    }

}
