/*
 * Comparable value that pairs a mutable migPath with an immutable EbdcState, expression,
 * conditions, impState and impDescription. Constructors trim the text inputs so comparisons see
 * normalized values, and compareTo sorts field by field, ignoring spaces in text fields. The
 * nested EbdcState enum maps short codes to states and can merge its two mandatory states into
 * one.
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
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public class EbdcValue implements Comparable<EbdcValue> {

    private List<String> migPath;
    /**
     * Derived from getMigPath through Utils.toString inside a PhoenixValue; Lombok generates no
     * getter for it.
     */
    @Getter(AccessLevel.NONE)
    private final transient PhoenixValue<String> key = new PhoenixValue<>(() -> Utils.toString(getMigPath()));
    private final EbdcState state;
    private final String expression;
    private final List<String> conditions;
    private final JAhbStatusEnum impState;
    private final String impDescription;

    public EbdcValue() {
        this(null, null, null, null, null);
    }

    /**
     * Each condition is trimmed into a newly collected list, so the caller's list is not stored.
     */
    public EbdcValue(EbdcState state, String expression, List<String> conditions, JAhbStatusEnum impState, String impDescription) {
        this.state = state;
        this.expression = expression == null ? null : expression.trim();
        this.conditions = conditions == null ? null : conditions.stream().map(String::trim).collect(Collectors.toList());
        this.impState = impState;
        this.impDescription = impDescription == null ? null : impDescription.trim();
    }

    public EbdcValue(EbdcValue ebdcValue) {
        // The conditions list is copied, but migPath is not carried over and stays null in the
        // copy.
        this(ebdcValue.state, ebdcValue.expression, ebdcValue.conditions == null ? null : new ArrayList<>(ebdcValue.conditions), ebdcValue.impState, ebdcValue.impDescription);
    }

    public List<String> getConditions() {
        if (conditions == null)
            return Collections.emptyList();
        return Collections.unmodifiableList(conditions);
    }

    /**
     * @param o other
     * @return negative, if this should be first,
     * positive (int), if o should be first and 0, if both are equal.
     */
    @Override
    public int compareTo(final EbdcValue o) {
        // No equals override exists, so this is the inherited identity check and returns 0 here
        // only for the same object.
        if (this.equals(o)) {
            return 0;
        }

        // Sort keys in order: rendered migPath, state, expression, conditions, impState,
        // impDescription; the first nonzero result wins.
        int c = ViewUtil.renderMigPath(this.getMigPath(), false).compareTo(ViewUtil.renderMigPath(o.getMigPath(), false));
        if (c != 0) {
            return c;
        } else {
            // A null state sorts before any state; two states compare by declaration order None,
            // Must, Required, Optional.
            c = getState() == null ? o.getState() == null ? 0 : -1 : o.getState() == null ? 1 : getState().compareTo(o.getState());
            if (c != 0) {
                return c;
            } else {
                // Spaces are removed before comparing, so "[1] U [2]" and "[1]U[2]" tie at this
                // step.
                c = Utils.nvl(this.getExpression(), "").replace(" ", "").compareTo(Utils.nvl(o.getExpression(), "").replace(" ", ""));
                if (c != 0) {
                    return c;
                } else {
                    c = Utils.nvl(Utils.toString(this.getConditions()), "").replace(" ", "").compareTo(Utils.nvl(Utils.toString(o.getConditions()), "").replace(" ", ""));
                    if (c != 0) {
                        return c;
                    } else {
                        c = getImpState() == null ? o.getImpState() == null ? 0 : -1 : o.getImpState() == null ? 1 : getImpState().compareTo(o.getImpState());
                        if (c != 0) {
                            return c;
                        } else {
                            return Utils.nvl(getImpDescription(), "").replace(" ", "").compareTo(Utils.nvl(o.getImpDescription(), "").replace(" ", ""));
                        }
                    }
                }
            }
        }
    }




    @RequiredArgsConstructor
    @Getter
    public enum EbdcState {
        None(""),
        Must("Muss", true),
        Required("X", true),
        Optional("O");
        private final String code;
        private final boolean mandatory;

        EbdcState(String s) {
            this(s, false);
        }

        /**
         * Returns the first constant whose code matches, for example "X" gives Required, and null
         * for a code that no constant has.
         */
        public static EbdcState get(final String code) {
            return Objects.asList(values()).stream().filter(o -> Objects.equal(code, o.getCode())).findFirst().orElse(null);
        }

        /**
         * Maps both mandatory states, Must and Required, to Must; None and Optional are returned
         * unchanged.
         */
        public EbdcState equalized() {
            if (isMandatory()) {
                return Must;
            } else {
                return this;
            }
        }

        @Override
        public String toString() {
            return getCode();
        }
    }
}
