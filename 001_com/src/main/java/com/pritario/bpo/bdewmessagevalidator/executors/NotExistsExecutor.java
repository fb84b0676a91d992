package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

/**
 * This executor returns true if the selector does not exist.<br>
 * So the executor returns the negated value of an {@link ExistsExecutor}.
 * 
 */
@Deprecated
public class NotExistsExecutor extends ExistsExecutor {

	/**
	 * Negates the super.execute()
	 */
	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		// All arguments are passed through unchanged, so both executors read the selector the same
		// way, and the result is inverted.
		return !super.execute(entry, bdewEntry, parent, root, param);
	}

}
