/*
 * Decides whether the connected database serves gas. A schema prefix answers directly, and any
 * other schema falls back to querying a database function for the sector.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.JdbcInterface;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

public class IsGasExecutor extends Executor {

	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry,
			final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		// A null schema becomes empty and the name is lowercased, so both prefixes match in any
		// case; an empty schema goes on to the query.
		final String schema = Tools.nvl(getJdbc().getSchema(), "").toLowerCase();

		if (schema.startsWith("rcgas_"))
			return true;
		else if (schema.startsWith("rcstrom_"))
			return false;

		final JdbcInterface.SelectStatement select = getJdbc()
				.createSelect("select INTERFACE_USER_API.F_GET_SPARTE as SPARTE from dual");
		// Only GAS, in any case, counts; a null read becomes the text "null" and yields false.
		return "GAS".equalsIgnoreCase(String.valueOf(select.read("SPARTE")));
	}

}
