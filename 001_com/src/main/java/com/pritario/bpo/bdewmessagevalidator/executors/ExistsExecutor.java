/*
 * Tests that the child path occurs at least once below the resolved parent. It does this by
 * re-encoding the Identity parameter as a Count parameter with limit 0, which turns the inherited
 * more-than test into an existence test.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

/**
 * Prüft, ob der in childPath angegebene Pfad mindestens einmal vorhanden ist.
 */
public class ExistsExecutor extends ExistsMoreThanExecutor {

    @Override
    protected boolean execute(
        final JBdewDataEntry<?> entry,
        final JBdewEntry bdewEntry,
        final JBdewDataEntry<?> parent,
        final JBdewDataEntry<?> root,
        final String param
    ) {
        final JBdewParamTypes.Identity identity = JBdewParamTypes.fromJson(param, JBdewParamTypes.Identity.class);
        return super.execute(entry, bdewEntry, parent, root,
                JBdewParamTypes.Count.toJson(identity.getParentPath(), identity.getChildPath(), 0)
        );
    }

}
