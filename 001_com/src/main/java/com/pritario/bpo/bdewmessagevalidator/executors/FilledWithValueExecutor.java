/*
 * Tests that the given path occurs at least once with the given value below the resolved parent.
 * The Value parameter is re-encoded as a Count parameter with limit 0, passing on the value and
 * the regex flag; in regex mode the value is a pattern that the whole entry value must match.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

/**
 * Prüft, ob der in path angegebene Pfad mindestens einmal mit dem angegebenen Wert vorhanden ist.
 */
public class FilledWithValueExecutor extends ExistsMoreThanExecutor {

    @Override
    protected boolean execute(
        final JBdewDataEntry<?> entry,
        final JBdewEntry bdewEntry,
        final JBdewDataEntry<?> parent,
        final JBdewDataEntry<?> root,
        final String param
    ) {
        final JBdewParamTypes.Value value = JBdewParamTypes.fromJson(param, JBdewParamTypes.Value.class);
        return super.execute(
                entry, bdewEntry, parent, root,
                JBdewParamTypes.Count.toJson(
                        value.getParentPath(),
                        value.getPath(),
                        0,
                        value.getValue(),
                        value.isRegex()
                )
        );
    }

}
