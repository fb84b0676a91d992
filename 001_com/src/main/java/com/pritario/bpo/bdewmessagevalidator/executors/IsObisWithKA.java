/*
 * Its execute only logs an error and returns false, so this rule never passes on its own.
 * checkObis is left for subclasses: it scans the OBIS codes below an SG8 group and reports whether
 * any of them fits the gas or electricity code patterns.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.bdewmessagevalidator.RequestBasedLogger;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.util.List;

import org.slf4j.Logger;

public class IsObisWithKA extends AbstractUtilmdExecutor {

	private static final Logger log = new RequestBasedLogger(IsObisWithKA.class);

	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		log.error("IsObisWithKA is not implemented, because it's impossible.");
		return false;
	}

	protected final boolean checkObis(final boolean isGas, final JBdewDataEntry<?> sg8forObis) {
		// Collects the entries whose MIG path contains the PIA C212 7140 path.
		final List<JBdewDataEntry<?>> obisList = searchDataEntries(sg8forObis, e -> Tools.contains(e.getEntry().getMigPath(), "SG0*SG4*SG8*PIA*C212*7140"), true);
		for (JBdewDataEntry<?> obisSimple : obisList) {
			// A null value becomes empty and so matches no pattern.
			final String obis = Tools.nvl(obisSimple.getValue(), "");
			if (isGas) {
				// Gas codes start with medium 7 and a one- or two-digit channel, for example
				// 7-1:3.0.0 or 7-12:13.2.0; 99.33.17 is accepted only on channel 20.
				if (obis.matches("(7-[0-9]{1,2}:3\\.0\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:3\\.1\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:3\\.21\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:3\\.22\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:13\\.2\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:3\\.2\\.0)")
					|| obis.matches("(7-[0-9]{1,2}:13\\.21\\.0)") || obis.matches("(7-[0-9]{1,2}:13\\.23\\.0)")
					|| obis.matches("(7-20:99\\.33\\.17)")) {
					return true;
				}
			} else {
				// Electricity codes use medium 1, and the first two patterns accept any single
				// last digit, for example 1-1:1.8.0 or 1-2:1.9.5.
				if (obis.matches("(1-[0-9]{1,2}:1\\.8\\.[0-9]{1})")
					|| obis.matches("(1-[0-9]{1,2}:1\\.9\\.[0-9]{1})")
					|| obis.matches("(1-[0-9]{1,2}:1\\.29\\.0)")) {
					return true;
				}
			}
		}
		// Reached only when no code matched, including when the list is empty.
		return false;
	}
}
