/*
 * Helpers for UTILMD rule executors that locate values in the parsed message tree by path filters
 * under SG0*SG4. getCodeFromSGxRFFx finds an RFF qualifier in a given segment group and reads the
 * reference value beside it in the same C506 composite. getSG8bySEQandZPT climbs to the enclosing
 * SG4 and picks the SG8 whose SEQ code matches and whose RFF holds a given value. Both rely on
 * parent links: a matched data element's parent is its composite or segment, and that parent's
 * parent is the group.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;

public abstract class AbstractUtilmdExecutor extends Executor {

    protected final String getCodeFromSGxRFFx(JBdewDataEntry<?> sgX, String sgName, String rffQual) {
        // A missing group, qualifier or composite yields an empty string rather than null.
        if (sgX == null) {
            return "";
        }
        // The path is built from sgName; for example, "SG8" gives "SG0*SG4*SG8*RFF*C506*1153",
        // filtered on rffQual.
        JBdewDataEntry rffX1153 = searchFirstDataEntry(sgX, filter("SG0*SG4*" + sgName + "*RFF*C506*1153", rffQual));
        JBdewDataEntry c506 = (rffX1153 != null) ? rffX1153.getParent() : null;
        if (c506 != null) {
            // The search is confined to the C506 that held the matching qualifier, so it reads the
            // 1154 paired with that qualifier.
            JBdewDataEntry s1154 = searchFirstDataEntry(c506, filter("SG0*SG4*" + sgName + "*RFF*C506*1154"));
            return s1154 != null ? s1154.getValue() : "";
        }
        return "";
    }

    protected final String getMeteringCodeFromSGxRFF(JBdewDataEntry<?> sgX, String sgName) {
        return getCodeFromSGxRFFx(sgX, sgName, "AVE");
    }

    /**
     * Finds the SG8 group whose SEQ has the given code and which references the given ZPT.
     */
    protected final JBdewDataEntry<?> getSG8bySEQandZPT(JBdewDataEntry<?> context, String seqCode, String zpt) {
        JBdewDataEntry sg4 = searchParentDataEntry(context, filter("SG0*SG4", "SG4", null));
        // A null seqCode is filtered as an empty string.
        JBdewDataEntry<?> seq1229Zxx = searchDataEntries(sg4, filter("SG0*SG4*SG8*SEQ*1229", Tools.nvl(seqCode, "")), true)
                                               .parallelStream()
                                               .filter(seqZxx_1229 -> {
                                                   JBdewDataEntry seq1;
                                                   JBdewDataEntry sg8;
                                                   // Climbs from the 1229 element to its SEQ segment
                                                   // and then to the SG8 group that is checked for the
                                                   // reference.
                                                   seq1 = seqZxx_1229 != null ? seqZxx_1229.getParent() : null;
                                                   sg8 = seq1 != null ? seq1.getParent() : null;
                                                   return searchFirstDataEntry(sg8
                                                                               , filter("SG0*SG4*SG8*RFF*C506*1154", zpt)) != null;
                                               })
                                               .findFirst()
                                               .orElse(null);

        // Repeats the same two-step climb for the matched element; if nothing matched, the result
        // is null.
        JBdewDataEntry seq = seq1229Zxx != null ? seq1229Zxx.getParent() : null;
        return seq != null ? seq.getParent() : null;
    }
}
