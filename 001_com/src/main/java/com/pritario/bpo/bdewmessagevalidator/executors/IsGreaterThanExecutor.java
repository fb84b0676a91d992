/*
 * Checks whether a value in the message is greater than a comparison value. The two sides are
 * compared as dates when both parse as dates, and as numbers otherwise. The left side comes from
 * the configured path or, without one, from the current entry. The right side comes from the
 * literal value or, without one, from an alternative root found through parentPath.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import java.util.Date;

public class IsGreaterThanExecutor extends Executor {

	/**
	 * {
	 *   "path":"<migPath>",
	 *   "parentPath": "<optionalMigPathToLookForParentsIfRequiredHasNoValue>"
	 *   "value":"<dateAsStringOrPath>"
	 * }
	 */
	@Override
	protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent,
			JBdewDataEntry<?> root, String param) {
		JBdewParamTypes.Value value = JBdewParamTypes.fromJson(param, JBdewParamTypes.Value.class);

		String toCompareMigPath = value.getPath();
		JBdewDataEntry<?> dataEntry;
		// A null or empty path means the entry under validation itself is compared.
		if (toCompareMigPath != null && !toCompareMigPath.isEmpty()) {
			dataEntry = findFirstDataEntry(root, toCompareMigPath);
		} else {
			dataEntry = entry;
		}
		if (dataEntry == null) return false;

		String compareWith = value.getValue();
		// With no literal value, the comparison value is read from an alternative root; if none is
		// found, the rule fails.
		if (compareWith == null || compareWith.isEmpty()) {
			JBdewDataEntry<?> altRoot = findAlternativeRoot(entry, parent, root, value.getParentPath(), true);
			if (altRoot == null) return false;
			compareWith = altRoot.getValue();
		}

		final Date date1 = DateRuleHelper.convertToDate(dataEntry.getValue());
		final Date date2 = DateRuleHelper.convertToDate(compareWith);

		// Both sides must parse as dates; a mix of a date and a non-date falls through to numeric
		// comparison.
		if (date1 != null && date2 != null) {
			return date1.after(date2);
		} else {
			// Any parse failure, including a null value, makes the rule pass; for example "abc"
			// against "5" returns true.
			try {
				return Double.parseDouble(dataEntry.getValue()) > Double.parseDouble(compareWith);
			} catch(Exception e) {
				// we tried to convert strings to double, thus one was a string and not a number
				return true;
			}
		}
	}

}
