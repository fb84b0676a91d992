/*
 * Decides whether the connected database serves electricity. A strom-prefixed schema returns true
 * and a gas-prefixed one false, while any other schema defers to a database function.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.JdbcInterface;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

public class IsPowerExecutor extends Executor {

	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry,
			final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		final String schema = Tools.nvl(getJdbc().getSchema(), "").toLowerCase();

		if (schema.startsWith("rcstrom_"))
			return true;
		else if (schema.startsWith("rcgas_"))
			return false;

		final JdbcInterface.SelectStatement select = getJdbc()
				.createSelect("select INTERFACE_USER_API.F_GET_SPARTE as SPARTE from dual");
		// Only STROM, in any case, counts; any other sector value, or a null read, yields false.
		return "STROM".equalsIgnoreCase(String.valueOf(select.read("SPARTE")));
	}

}
