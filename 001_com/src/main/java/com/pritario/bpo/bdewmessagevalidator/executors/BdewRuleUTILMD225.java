/*
 * A parent-metering-point rule that accepts only type Z82, compared case-insensitively; a null
 * type fails.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;

public class BdewRuleUTILMD225 extends IsParentMeteringPoint {

    @Override
    protected boolean isValidMeteringPointType(String meteringPointType) {
        return "Z82".equals(Tools.nvl(meteringPointType, "").toUpperCase());
    }
}
