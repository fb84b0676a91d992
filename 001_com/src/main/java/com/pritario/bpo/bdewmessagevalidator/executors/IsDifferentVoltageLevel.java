/*
 * Passes only when IsPowerExecutor accepts the entry and two CAV 7111 values differ in a way not
 * listed as allowed. One value comes from the SG10 group holding CCI 7037 value E04 inside the
 * enclosing SG8. The other comes from the SG7 group holding CCI 7037 value E03 inside the SG4 that
 * encloses that SG8.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import de.miroria.tools.Objects;

public class IsDifferentVoltageLevel extends AbstractUtilmdExecutor {

    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
        if (!getExecutorImpl(IsPowerExecutor.class).execute(entry, bdewEntry, parent, root, param)) return false;
        Objects.CollectionFilter<JBdewDataEntry<?>> filter = filter("SG0*SG4*SG8", "SG8", null);
        // The SG8 is searched upward from entry first, then upward from parent.
        JBdewDataEntry sg8 = searchParentDataEntry(entry, filter);
        if (sg8 == null) sg8 = searchParentDataEntry(parent, filter);
        if (sg8 == null) return false;
        final JBdewDataEntry cci7037 = searchFirstDataEntry(sg8, filter("SG0*SG4*SG8*SG10*CCI*C240*7037", "E04"));
        final JBdewDataEntry sg10 = searchParentDataEntry(cci7037, filter("SG0*SG4*SG8*SG10", "SG10",null));
        final JBdewDataEntry cav7111 = searchFirstDataEntry(sg10, filter("SG0*SG4*SG8*SG10*CAV*C889*7111"));
        final String spEbeneMsug = Tools.nvl(cav7111 == null ? null : cav7111.getValue(), "");

        final JBdewDataEntry sg4 = searchParentDataEntry(sg8, filter("SG0*SG4", "SG4",null));
        final JBdewDataEntry cci7037Lief = searchFirstDataEntry(sg4, filter("SG0*SG4*SG7*CCI*C240*7037", "E03"));
        final JBdewDataEntry sg7Lief = searchParentDataEntry(cci7037Lief, filter("SG0*SG4*SG7", "SG7",null));
        final JBdewDataEntry cav7111Lief = searchFirstDataEntry(sg7Lief, filter("SG0*SG4*SG7*CAV*C889*7111"));
        final String spEbeneLief = Tools.nvl(cav7111Lief == null ? null : cav7111Lief.getValue(), "");

        // Both values must exist. Equal values fail, and so do the pairs E04:E07, E05:E08 and
        // E06:E09 in that order: E05 with E08 fails, while E05 with E06 passes.
        if (cav7111 != null && cav7111Lief != null) {
            if (Objects.equal(spEbeneMsug, spEbeneLief)) return false;
            if (Objects.asSet("E04:E07", "E05:E08", "E06:E09" ).contains(spEbeneMsug + ":" + spEbeneLief)) return false;
            return true;
        }
        else return false;
    }


}
