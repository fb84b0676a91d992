/*
 * Shared constants and a helper that folds a group of per-item difference statuses into one
 * overall status.
 */
package com.pritario.bpo.json.jediview.model;

import java.util.Collection;

public class Common {

    public static final String BLUE_ICO = "blue.ico";

    public static final String HOSSA = "Hossa";

    public static final String CONFIGFILE_EXT = ".jvw";

    public static final String JSON_NODE_TYPE_KEY = "node-type";

    public static ViewDiffStatus getStatusFromStatusList(Collection<ViewDiffStatus> statusList) {
        // An empty or null collection gives NEW. Any NEW, DELETED or DIFFERENT entry gives
        // DIFFERENT. Otherwise the result is SAME, so a list such as [SAME, DELETED] yields
        // DIFFERENT.
        return statusList == null || statusList.isEmpty() ? ViewDiffStatus.NEW :
                statusList.stream().anyMatch(status -> (ViewDiffStatus.NEW.equals(status) ||
                        ViewDiffStatus.DELETED.equals(status) ||
                        ViewDiffStatus.DIFFERENT.equals(status))) ? ViewDiffStatus.DIFFERENT :
                        ViewDiffStatus.SAME;
    }

}
