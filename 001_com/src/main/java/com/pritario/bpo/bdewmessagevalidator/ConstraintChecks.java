/*
 * Collects constraint errors by walking a BDEW entry tree alongside its data entries. The
 * collection overload of constraintChecks calls the single-entry overload once per data entry, or
 * once with null when there is none. The single-entry overload records an error for each present
 * data entry and then descends into the children. It finds each child's data entries in the
 * validator's data message index, keyed by the child entry and the current data entry. The errors
 * list is shared state that every pass appends to, and getErrors exposes it.
 */
package com.pritario.bpo.bdewmessagevalidator;

import com.pritario.bpo.bdewmessagevalidator.validationresult.ConstraintError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.ValidationError;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConstraintChecks {

    private static final Logger log = LoggerFactory.getLogger(ConstraintChecks.class);
    private static final boolean ___IS_ACTIVE___ = false;

    private final BdewMessageValidator validator;

    /**
     * Filled only by the recursive checks and never cleared here, so repeated walks with one
     * instance keep adding to it.
     */
    private final List<ValidationError> errors = new ArrayList<>();

    ConstraintChecks(BdewMessageValidator validator) {
        this.validator = validator;
    }

    /**
     * Returns a read-only view rather than a copy, so callers see errors added later but cannot
     * change the list.
     */
    public List<ValidationError> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    List<ValidationError> validateContraints() {
        if (ConstraintError.isActive(validator.getDetectionLevel())) {
        }
        return getErrors();
    }

    /**
     * A null or empty collection still triggers one visit with a null data entry, so an absent
     * entry is visited too.
     */
    private void constraintChecks(final JBdewEntry bdewEntry, final Collection<JBdewDataEntry> bdewDataEntries, final JBdewDataEntry parentDataEntry) {
        if (bdewDataEntries == null || bdewDataEntries.isEmpty()) {
            this.constraintChecks(bdewEntry, (JBdewDataEntry) null, parentDataEntry);
        } else {
            for (JBdewDataEntry bdewDataEntry : bdewDataEntries) {
                this.constraintChecks(bdewEntry, bdewDataEntry, parentDataEntry);
            }
        }
    }

    private void constraintChecks(final JBdewEntry bdewEntry, final JBdewDataEntry bdewDataEntry, final JBdewDataEntry parentDataEntry) {
        final JBdewEntry.Type bdewEntryType = bdewEntry.getType();

        // Code entries carry no data of their own, so neither errors nor descent happen below
        // them.
        if (JBdewEntry.Type.Code.equals(bdewEntryType)) {
            // Nothing to do.
            return;
        }

        final Map<BdewMessageValidator.DMIKey, List<JBdewDataEntry>> dataMessageIdx = validator.getDataMessageIndex();

        final boolean isPresent = bdewDataEntry != null;
        // A null data entry stops the descent, so children of an absent entry are never visited.
        if (isPresent) {
            if (ConstraintError.isActive(validator.getDetectionLevel())) {
                if (bdewDataEntry.getEntry().getExpression() != null) {
                    log.info(bdewDataEntry.getEntry().getMigPath() + ": " + bdewDataEntry.getEntry().getExpression());
                }
                ConstraintError.addTo(errors, validator.getDetectionLevel(), bdewDataEntry);
            }

            for (final JBdewEntry childBdewEntry : bdewEntry.getChildren()) {
                // Index lookup returns null when the child has no data under this parent; the
                // collection overload turns that into a single absent visit.
                this.constraintChecks(
                        childBdewEntry,
                        dataMessageIdx.get(new BdewMessageValidator.DMIKey(childBdewEntry, bdewDataEntry)),
                        bdewDataEntry
                );
            }
        }
    }
}
