/*
 * A rule that reads the first SG6 RFF C506 1154 value in the message and fails only for the listed
 * identifier.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BdewRuleUTILMD80 extends Executor {

    private static final Logger log = LoggerFactory.getLogger(BdewRuleUTILMD80.class);

    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry de, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String migPna) {
        // Valid unless the referenced process identifier is one of the listed ones.
        List<String> list = Arrays.asList("11062");
        // The search starts at root, so where entry sits in the tree does not change the result; a
        // missing element gives null, which passes.
        JBdewDataEntry<?> piEntry = searchFirstDataEntry(root, filter("SG0*SG4*SG6*RFF*C506*1154", "1154", null));
        String pi = piEntry == null ? null : piEntry.getValue();
        return !list.contains(pi);
    }
}
