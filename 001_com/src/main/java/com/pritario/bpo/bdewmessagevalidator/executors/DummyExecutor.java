package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

/**
 * Stands in for a condition without configuration; always true, so the rule's not flag decides.
 */
public class DummyExecutor extends Executor {

    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
        return true;
    }
}
