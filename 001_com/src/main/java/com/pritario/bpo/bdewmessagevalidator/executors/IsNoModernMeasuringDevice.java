package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

public class IsNoModernMeasuringDevice extends AbstractUtilmdExecutor {
	
	/**
	 * Returns false only when the Z03 device SG8 for the SG12 metering code has type MME. Missing
	 * SG12, missing code or missing type all count as no modern device. The search starts at
	 * entry, falling back to parent, then root.
	 */
	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		// Search for parent SG12
		final JBdewDataEntry<?> sg12 = searchParentDataEntry((entry != null) ? entry : (parent != null ? parent : root), filter("SG0*SG4*SG12", "SG12", null));
		// Get MeteringLocationCodes
		final String zpt = getMeteringCodeFromSGxRFF(sg12, "SG12");
		if (!Tools.nvl(zpt, "").isEmpty()) {
			// We have MeteringLocationCodes, get SG8 for Z03 code
			final JBdewDataEntry<?> sg8forDevice = getSG8bySEQandZPT(sg12, "Z03", zpt);
			return !"MME".equalsIgnoreCase(Tools.nvl(getDeviceType(sg8forDevice), ""));
		}
		return true; // Unknown but no modern measuring device
	}
	
	/**
	 * Get the device type of the device
	 * Valid values: MME
	 * 
	 * @param sg8forDevice
	 *            SG8 containing the technical device information
	 * @return Type of the device, otherwise an empty string.
	 */
	private String getDeviceType(final JBdewDataEntry<?> sg8forDevice) {
		// Get the code location and check for code "E13" 
		final JBdewDataEntry<?> cciE13 = searchFirstDataEntry(sg8forDevice, filter("SG0*SG4*SG8*SG10*CCI*C240*7037", "E13"));
		// The type is read only when a CCI with E13 exists. Otherwise the empty result never
		// equals MME.
		if (cciE13 == null) {
			return "";
		}
		// Get the device type value 
		final JBdewDataEntry<?> cav7111 = searchFirstDataEntry(sg8forDevice, filter("SG0*SG4*SG8*SG10*CAV*C889*7111"));
		if (cav7111 != null) {
			return cav7111.getValue();
		}
		return "";
	}
}
