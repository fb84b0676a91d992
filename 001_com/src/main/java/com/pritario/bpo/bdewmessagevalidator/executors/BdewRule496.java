/*
 * Passes only when the root holds an SG0 DTM entry named 2005 with value 137, and the first SG0
 * DTM entry named 2380 and the current entry both convert to dates, with the current entry's date
 * strictly later. Any missing entry or unconvertible value yields false.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import de.miroria.tools.Objects;

import java.util.Date;

/**
 * Prüft, ob das Datum des aktuellen Eintrags nach dem Datum aus
 * SG0\DTM\C507\2380 liegt, sofern ein SG0\DTM\C507[2005=137] vorhanden ist.
 */
public class BdewRule496 extends Executor {
    /**
     * Three-argument filter: the entry name must be 2380, while a null value accepts any value.
     */
    private final static Objects.CollectionFilter<JBdewDataEntry<?>> F_DATE = filter(
        "SG0*DTM*C507*2380", "2380", null
    );
    private final static Objects.CollectionFilter<JBdewDataEntry<?>> F_DTM137 = filter(
            "SG0*DTM*C507*2005",  "2005", "137"
    );

    @Override
    protected boolean execute(
        JBdewDataEntry<?> entry,
        JBdewEntry bdewEntry,
        JBdewDataEntry<?> parent,
        JBdewDataEntry<?> root,
        String param
    ) {
        final JBdewDataEntry<?> lin = searchFirstDataEntry(root, F_DTM137);
        if (lin == null) return false;
        // The 137 entry is only required to exist; its value is not read again, and the date comes
        // from this separate entry.
        final JBdewDataEntry<?> num = searchFirstDataEntry(root, F_DATE);
        if (num == null) return false;
        final Date date1 = DateRuleHelper.convertToDate(num.getValue());
        if (date1 == null) return false;
        final Date date2 = DateRuleHelper.convertToDate(entry.getValue());
        if (date2 == null) return false;

        // after is strict, so equal dates fail.
        return date2.after(date1);
    }
    
}
