package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.bdewmessagevalidator.RequestBasedLogger;
import com.pritario.bpo.jeditools.tools.JdbcInterface;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import org.slf4j.Logger;

/**
 * This executor checks if the given value is a role of kind X for the marketparticipant Y from the {@link JBdewDataEntry}.
 * 
 * To check this it uses the table pfs_netzbetreiber_mv in the database and the given valid role from the
 * configuration your validator does.
 */
public class IsRoleExecutor extends Executor {

	private static final Logger log = new RequestBasedLogger(IsRoleExecutor.class);

	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {
		JBdewParamTypes.Value value = JBdewParamTypes.fromJson(param, JBdewParamTypes.Value.class);
		// The participant is looked up below entry first, then parent, then root; the first hit
		// wins.
		JBdewDataEntry<?> mp = findFirstDataEntry(entry, value.getPath());
		if (mp == null) {
			mp = findFirstDataEntry(parent, value.getPath());
		}
		if (mp == null) {
			mp = findFirstDataEntry(root, value.getPath());
		}
		// An empty configured role, a missing participant or an empty participant id gives false
		// without querying.
		if (Tools.nvl(value.getValue(), "").isEmpty() || mp == null || Tools.nvl(mp.getValue(), "").isEmpty()) {
			return false;
		}
		// Parameters are bound in order: participant number first, then role.
		final JdbcInterface.SelectStatement select = getJdbc().createSelect("select count(*) as CNT from pfs_netzbetreiber_mv t where t.nbe_nb_nr = ? and t.nbe_evu_rolle_dowid = ?");
		try {
			// A count above zero means at least one matching row. An unparsable result is logged
			// and treated as false.
			return Integer.parseInt(String.valueOf(select.read("CNT", mp.getValue(), value.getValue()))) > 0;
		} catch (NumberFormatException nfe) {
			log.error("Error while parsing db result.", nfe);
		}
		return false;
	}
}
