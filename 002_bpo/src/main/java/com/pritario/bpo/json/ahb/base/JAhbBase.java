/*
 * Holds an id, description, status and condition strings for an element, and can narrow the
 * conditions to those whose bracketed index prefix appears in the status expression. The filtered
 * view is the default, so the status set on the object decides which conditions callers see.
 */
package com.pritario.bpo.json.ahb.base;

import com.pritario.bpo.json.ahb.status.JAhbStatus;

import java.util.LinkedList;
import java.util.List;

public class JAhbBase extends JAhbIdentifiable {

    private String description;

    private JAhbStatus status;

    private final String[] conditions;

    public JAhbBase(String id, String description, JAhbStatus status, String[] conditions) {

        super(id);

        this.description = description;

        this.status = status;

        this.conditions = conditions;
    }

    public final String getDescription() {

        return description;
    }

    public final JAhbStatus getStatus() {

        return this.status;
    }

    public final void setDescription(String description) {

        this.description = description;
    }

    public final void setStatus(JAhbStatus status) {

        this.status = status;
    }

    /**
     * Defaults to the bound view, so the result is a new filtered array rather than the stored
     * one.
     */
    public final String[] getConditions() {

        return getConditions(true);
    }

    public final String[] getConditions(boolean boundConditionsOnly) {

        if (boundConditionsOnly) {

            return getBoundConditions();

        } else {

            // Gives back the array held by this object, with no filtering.
            return this.conditions;
        }
    }

    /**
     * Gets only the conditions whose index is referenced by the status expression.
     *
     * @return The bound conditions, or null if there are no conditions.
     */
    private final String[] getBoundConditions() {

        if (this.conditions == null) {

            return null;
        }

        List<String> boundConditions = new LinkedList<>();

        for (String condition : this.conditions) {

            // Takes the prefix up to and including the first "]", for example "[5]" from "[5]
            // value".
            int rightIndex = condition.indexOf("]") + 1;

            String index = condition.substring(0, rightIndex);

            // A non-null status is required here whenever conditions exist, and a null expression
            // binds nothing.
            if (getStatus().getExpression() != null && getStatus().getExpression().contains(index)) {

                boundConditions.add(condition);
            }
        }

        // When no condition matches, the result is an empty array, not null.
        return boundConditions.toArray(new String[0]);
    }
}
