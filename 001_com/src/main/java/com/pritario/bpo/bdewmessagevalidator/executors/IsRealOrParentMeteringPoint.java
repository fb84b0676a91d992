/*
 * Widens the parent metering point check so that both type Z30 and an empty type pass.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import de.miroria.tools.Objects;

public class IsRealOrParentMeteringPoint extends IsParentMeteringPoint {

	@Override
	protected boolean isValidMeteringPointType(String meteringPointType) {
		return Objects.asSet("", "Z30").contains(meteringPointType);
	}

}
