/*
 * Hands a rule to a dedicated executor class looked up by name. The rule type from the parameter
 * and the rule id together form the class name, the factory loads that class, and the rule id and
 * message objects are copied onto it before it runs. Failures while loading or running are logged
 * and reported as false.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HardCodedRuleExecutor extends Executor {
    private final static Logger log = LoggerFactory.getLogger(HardCodedRuleExecutor.class);
    private final static Pattern FORMAT_RULE_PATTERN = Pattern.compile("9\\d\\d");
    private final static Pattern UB_RULE_PATTERN = Pattern.compile("UB\\d");

    @Override
    protected boolean execute(
        final JBdewDataEntry<?> entry,
        final JBdewEntry bdewEntry,
        final JBdewDataEntry<?> parent,
        final JBdewDataEntry<?> root,
        final String param
    ) {
        final JBdewParamTypes.HardCodedRule hardCodedRule = JBdewParamTypes.fromJson(param, JBdewParamTypes.HardCodedRule.class);
        final String type = Tools.nvl(hardCodedRule.getType(), "UNKNOWN").toUpperCase();
        final String ruleId = Tools.nvl(getRuleId(), "-1").toUpperCase();
        String name = this.getClass().getPackage().getName() + ".BdewRule" + type + ruleId;
        // Ids such as 937, UB1, 495 or 496 drop the type: type x with id 123 gives BdewRuleX123,
        // while id 937 gives BdewRule937.
        if(FORMAT_RULE_PATTERN.matcher(ruleId).matches() || UB_RULE_PATTERN.matcher(ruleId).matches() || ruleId.matches("49[56]")) {
            name = this.getClass().getPackage().getName() + ".BdewRule" + ruleId;
        }
        try {
            IExecutor executorImpl = getExecutorImpl(name);
            executorImpl.setRuleId(getRuleId());
            executorImpl.setMessage(getMessage());
            executorImpl.setDataMessage(getDataMessage());
            executorImpl.setEbdcMessage(getEbdcMessage());
            // Runs without negation and with a null parameter, which Executor subclasses receive
            // as an empty string.
            return executorImpl.execute(entry, bdewEntry, parent, root, false, null);
        } catch (Exception e) {
            log.error("Error while loading and executing " + Tools.nvl(type, "NULL")  + "-Rule with id " + Tools.nvl(ruleId, "null") + ".", e);
        }
        return false;
    }

}
