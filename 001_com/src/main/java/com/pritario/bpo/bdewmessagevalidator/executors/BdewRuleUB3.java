package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Prüft, ob der Zeitpunkt des aktuellen Eintrags auf den Tagesbeginn in gesetzlicher deutscher
 * Zeit fällt: 06:00 Uhr bei Gas (Gastag), 00:00 Uhr bei Strom.
 */
public class BdewRuleUB3 extends Executor {

    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
        final boolean gas = getExecutorImpl(IsGasExecutor.class).execute(entry, bdewEntry, parent, root, param);
        return checkUB3(entry.getValue(), gas ? "Gas" : "Strom");
    }

    /**
     * The medium counts as gas when its text contains "gas" in any case, e.g. "Gas" or a resource key.
     * A value that is no date gives false.
     */
    public static boolean checkUB3(final String value, final String medium) {
        final Date date = DateRuleHelper.convertToDate(value);
        if (date == null) return false;
        final LocalTime time = date.toInstant().atZone(ZoneId.of("Europe/Berlin")).toLocalTime();
        return time.equals(medium.toLowerCase().contains("gas") ? LocalTime.of(6, 0) : LocalTime.MIDNIGHT);
    }
}
