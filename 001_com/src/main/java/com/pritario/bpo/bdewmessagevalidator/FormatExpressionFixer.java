/*
 * Holds fixed text rewrites, applied through the StringReplacer base, that repair known malformed
 * format expressions. For example, it inserts the missing "&" in "[912][914][915]" and drops the
 * [8]/[9] parts after [913].
 */
package com.pritario.bpo.bdewmessagevalidator;

public class FormatExpressionFixer extends StringReplacer {

    public FormatExpressionFixer() {
        addReplacement("[3]&(([950][521]&[6])^([951][522])^([950][523]&[6]&[35]))", "(([950][521]&[6])^([951][522])^([950][523]&[6]&[35]))");
        addReplacement("([950][509]^[951][510])", "(([950][509])^([951][510]))");
        addReplacement("[912][914][915]", "[912]&[914]&[915]");
        addReplacement("[913][8]&[9]", "[913]");
        addReplacement("[913][8]", "[913]");
    }

}
