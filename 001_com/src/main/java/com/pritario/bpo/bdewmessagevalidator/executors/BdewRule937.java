/*
 * Accepts the entry when its whole value is an optional minus sign followed by one to twelve
 * digits, so "-42" passes while "1.5" and a thirteen-digit number fail; a null entry fails.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

public class BdewRule937 extends Executor {


    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
        if (entry == null) return false;
        return entry.getValue().matches("[-]?[0-9]{1,12}");
    }


}
