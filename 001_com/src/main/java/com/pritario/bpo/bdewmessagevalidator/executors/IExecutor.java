package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.ebdc.JEbdcMessage;

/**
 * The context setters default to no-op, so implementations that do not override them ignore the
 * context.
 */
public interface IExecutor {
    default void setRuleId(String id) {
        // nothing to do here
    }

    default void setMessage(final JBdewMessage message) {
        // nothing to do here
    }

    default void setDataMessage(final JBdewDataMessage dataMessage)  {
        // nothing to do here
    }

    default void setEbdcMessage(final JEbdcMessage ebdcMessage)  {
        // nothing to do here
    }

    /**
     * not inverts the result; parameter is the rule's configuration string.
     */
    boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, boolean not, String parameter);
}
