/*
 * Checks whether the code found at the parameter's path, together with the parameter's cluster
 * value, appears as a yes or no branch of exactly one entry in the attached EBD message. The EBD
 * code is read from a second path, derived by rewriting the parameter text. Without an attached
 * EBD message the check passes; any missing path, empty value or ambiguous EBD lookup fails it.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;
import com.pritario.bpo.json.ebdc.JEbdc;
import com.pritario.bpo.json.ebdc.JEbdcMessage;

import java.util.List;
import java.util.stream.Collectors;

public class IsClusterExecutor extends Executor {

    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
        if(getEbdcMessage() == null) {
            return true;
        }
        final JEbdcMessage ebdcMessage = getEbdcMessage();
        final JBdewParamTypes.Value value = JBdewParamTypes.fromJson(param, JBdewParamTypes.Value.class);
        // Each lookup searches downward from its start entry, not through ancestors.
        JBdewDataEntry<?> codepath = findFirstDataEntry(entry, value.getPath());          // Pfadsuche in aktueller Struktur
        if (codepath == null) codepath = findFirstDataEntry(parent, value.getPath());   // Pfadsuche in vorheriger Struktur
        if (codepath == null) codepath = findFirstDataEntry(root, value.getPath());     // Pfadsuche im root-Element

        if(Tools.nvl(value.getValue(), "").isEmpty() || (codepath == null) || Tools.nvl(codepath.getValue(), "").isEmpty()) return false;

        String code = codepath.getValue();

        String ebdcstring = null;
        // Each replacement works on the original param text and replaces every occurrence, so when
        // several markers occur the last one wins. The resulting JSON supplies the path and value
        // for the EBD lookup.
        if (param.contains("[C556__")){
            ebdcstring = param.replace("9013", "1131");
        }
        if (param.contains("[C555__")){
            ebdcstring = param.replace("4405", "1131");
        }
        if (param.contains("[AJT__")){
            ebdcstring = param.replace("4465", "1082");
        }
        if (param.contains("[FTX__")){
            ebdcstring = param.replace("4441", "1131");
        }
        final JBdewParamTypes.Value clusterValue = JBdewParamTypes.fromJson(ebdcstring, JBdewParamTypes.Value.class);
        String cluster = clusterValue.getValue();
        JBdewDataEntry<?> ebdcpath = findFirstDataEntry(entry, clusterValue.getPath());
        if (ebdcpath == null) ebdcpath = findFirstDataEntry(parent, clusterValue.getPath());    // Pfadsuche in vorheriger Struktur
        if (ebdcpath == null) ebdcpath = findFirstDataEntry(root, clusterValue.getPath());      // Pfadsuche im root-Element

        // The EBD value must contain E_ before it is used as a code.
        if(Tools.nvl(cluster, "").isEmpty() || (ebdcpath == null) || Tools.nvl(ebdcpath.getValue(), "").isEmpty() || !ebdcpath.getValue().contains("E_") ) return false;

        String ebdc = ebdcpath.getValue();
        List<JEbdc> jEbdc = ebdcMessage.getJEbdc().stream().filter(u -> u.getCode().equals(ebdc)).collect(Collectors.toList());
        // Zero matching EBD entries and several matching EBD entries both fail the check.
        if(jEbdc.size() != 1) return false;

        // && binds tighter than ||, so the yes pair and the no pair are alternatives. For example,
        // code A with cluster X passes when any item has codeYes A and clusterYes X.
        return jEbdc.get(0).getItems().stream().anyMatch(
                u -> u.getCodeYes() != null && u.getClusterYes() != null && u.getCodeYes().equals(code) && u.getClusterYes().equals(cluster)
                        || u.getCodeNo() != null && u.getClusterNo() != null && u.getCodeNo().equals(code) && u.getClusterNo().equals(cluster));
    }
}
