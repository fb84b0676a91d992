package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

public class IsParentMeteringPoint extends AbstractUtilmdExecutor {

	/**
	 * This method is final, so subclasses only change isValidMeteringPointType. Without a metering
	 * code the result is false and the hook is never asked. A missing type reaches the hook as an
	 * empty string.
	 */
	@Override
	protected final boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		// Search for parent SG8
		final JBdewDataEntry<?> sg8 = searchParentDataEntry((entry != null) ? entry : (parent != null ? parent : root), filter("SG0*SG4*SG8", "SG8", null));
		// Get MeteringLocationCodes
		final String zpt = getMeteringCodeFromSGxRFF(sg8, "SG8");
		if (!Tools.nvl(zpt, "").isEmpty()) {
			// We have MeteringLocationCodes, get SG8 for Z01 code
			final JBdewDataEntry<?> sg8forZPT = getSG8bySEQandZPT(sg8, "Z01", zpt);
			return isValidMeteringPointType(Tools.nvl(getZptTyp(sg8forZPT), ""));
		}
		return false;
	}

	/**
	 * Returns true if the given Marktlokationstyp is valid for what we search for
	 * @param meteringPointType
	 * @return True if valid, false otherwise
	 */
	protected boolean isValidMeteringPointType(String meteringPointType) {
		return "Z30".equals(meteringPointType);
	}

	/**
	 * Get Marktlokationstyp of the ZPT
	 * 
	 * @param sg8forZPT
	 *            Code element (CCI) contains the id with type
	 * @return 1. found Marktlokationstyp
	 */
	private String getZptTyp(final JBdewDataEntry<?> sg8forZPT) {
		// Search first entry for Z01
		final JBdewDataEntry<?> cciZ01 = searchFirstDataEntry(sg8forZPT, filter("SG0*SG4*SG8*SG10*CCI*7059", "Z01"));
		// If there isn't a first entry with Z01 return empty String, no first entry means no possibility for an Z30 Marktlokationstyp
		if (cciZ01 == null) {
			// An empty type here is exactly what IsRealOrParentMeteringPoint accepts.
			return "";
		}
		// Search in the parent of cciZ01 entry which is the CCI
		final JBdewDataEntry<?> cci = cciZ01.getParent();

		// The search is limited to the CCI holding the Z01, so a 7037 from another CCI in the same
		// SG10 is not taken.
		final JBdewDataEntry<?> z30 = searchFirstDataEntry(cci, filter("SG0*SG4*SG8*SG10*CCI*C240*7037"));
		// if there is no entry with 7037 return empty String, otherwise the value of the Marktlokationstyp
		if (z30 != null) {
			return z30.getValue();
		}
		return "";
	}
}
