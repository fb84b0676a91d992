/*
 * Adapts the generic record building to INVOIC messages through three hooks of the base class.
 * When an SST_IMP_INV_HEADER record is created, it may get a document date derived from the
 * interchange's preparation time. When the message completes, each SST_IMP_INVOIC working record
 * copies version, category and party IDs up to its parent and receives a priority of 1, 2 or 3.
 * The billing start and end columns of two tables get a formatter that turns a 06:00 Berlin
 * timestamp into a plain date.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.common.value.DateValue;
import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.Locale;

public class InvoicRecordBuilderImpl extends RecordBuilderImpl {
    /**
     * Shared constants, so every matching record gets one of these three instances rather than a
     * fresh StringValue.
     */
    private static final StringValue PRIORITAET_1 = new StringValue("1");
    private static final StringValue PRIORITAET_2 = new StringValue("2");
    private static final StringValue PRIORITAET_3 = new StringValue("3");

    /**
     * Twelve digits from year to minute, with no offset; used for the local-time variant.
     */
    private static final java.time.format.DateTimeFormatter DOKUMENTENDATUM_FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    /**
     * The same twelve digits followed by an offset from "x"; because the value is formatted at
     * UTC, the suffix is always "+00".
     */
    private static final java.time.format.DateTimeFormatter DOKUMENTENDATUM_UTC_FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmx");

    InvoicRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected void completeMessage(MessageRecordBuildingStatus messageRecordBuildingStatus) {
        // Only working records are visited, that is, those not yet moved into allRecords by
        // closeWorkingRecords.
        for (RecordData recordData : messageRecordBuildingStatus.getRecords().getWorkingRecords()) {
            if ("SST_IMP_INVOIC".equals(recordData.getTable().getTablename())) {
                RecordData parent = recordData.getParent();

                // Values flow upward here: the child's fields overwrite the parent's, the opposite
                // direction from the MSCONS builder.
                parent.set("VERSION", recordData.get("VERSION"));
                // The child's NACHRICHTENTYP becomes the parent's KATEGORIE, so the two fields
                // carry different names.
                parent.set("KATEGORIE", recordData.get("NACHRICHTENTYP"));

                parent.set("VDEWIDA", recordData.get("VDEWIDA"));  // Absender
                parent.set("VDEWIDE", recordData.get("VDEWIDE"));  // Empfaenger
                parent.set("VDEWIDD", recordData.get("VDEWIDD"));  // Rechnungsadressat

                StringValue iiv_prioritaet;
                String nachrichtentyp = recordData.getString("NACHRICHTENTYP");
                // The message type is checked first: 457 or Z25 gives priority 1 whatever
                // RECHNUNGSTYP holds; otherwise ABS gives 2, and any other value, including a
                // missing one, gives 3.
                if ("457".equals(nachrichtentyp) || "Z25".equals(nachrichtentyp)) {  // Priorität 1
                    iiv_prioritaet = PRIORITAET_1;
                } else {
                    String rechnungstyp = recordData.getString("RECHNUNGSTYP");

                    if ("ABS".equals(rechnungstyp)) {
                        iiv_prioritaet = PRIORITAET_2;  // Abschlagsrechnung
                    } else {
                        iiv_prioritaet = PRIORITAET_3;  // Sonstige
                    }
                }

                // The priority is stored on the child record, not on the parent.
                recordData.set("IIV_PRIORITAET", iiv_prioritaet);
            }
        }
    }

    @Override
    protected void recordDataCreated(RecordData recordData, MessageRecordBuildingStatus messageRecordBuildingStatus) {
        String tablename = recordData.getTable().getTablename();

        // Only SST_IMP_INV_HEADER records get a document date; all other tables are left as
        // created.
        if ("SST_IMP_INV_HEADER".equals(tablename)) {
            LocalDateTime dateTime = messageRecordBuildingStatus.getInterchange().getPreparationDateTime().getDateTime();
            // Without a preparation date/time in the interchange, no document date is set at all.
            if (dateTime != null) {
                // The columns configured for this table decide which of the two date fields is
                // filled.
                Collection<String> columnnames = messageRecordBuildingStatus.getMessage().getDatabaseColumns().get(tablename);

                // If both RECHNUNGSDATUM_UTC and RECHNUNGSDATUM are configured, only the UTC
                // variant is written, because this branch is tested first.
                if (columnnames.contains("RECHNUNGSDATUM_UTC")) {
                    // The LocalDateTime is read as UTC; a preparation time of 05:00 is stored as
                    // twelve digits ending in 0500+00.
                    recordData.set("DOKUMENTENDATUM_UTC", new StringValue(dateTime.atZone(ZoneOffset.UTC).format(DOKUMENTENDATUM_UTC_FORMAT)));
                } else if (columnnames.contains("RECHNUNGSDATUM")) {
                    // The same LocalDateTime is read in SystemInfo.TIMEZONE_ID_LOCAL and printed
                    // without an offset.
                    recordData.set("DOKUMENTENDATUM", new StringValue(dateTime.atZone(SystemInfo.TIMEZONE_ID_LOCAL).format(DOKUMENTENDATUM_FORMAT)));
                }
            }
        }
    }

    @Override
    protected DateTimeFormatter calculateTargetDateTimeFormats(DateTimeFormatter targetDateTimeFormatter, String databaseTable, String databaseColumn) {
        // For ABRECHNUNG_BEGINN and ABRECHNUNG_ENDE in SST_IMP_INVOIC or SST_IMP_INV_POS, the
        // passed formatter is ignored and a new one is returned. All other columns use the base
        // class's choice.
        if (("SST_IMP_INVOIC".equals(databaseTable) || "SST_IMP_INV_POS".equals(databaseTable))
                && ("ABRECHNUNG_BEGINN".equals(databaseColumn)
                || "ABRECHNUNG_ENDE".equals(databaseColumn))) {
            // Format 303 (yyyyMMddHHmm mit Offset) um 6 Uhr morgens Europe/Berlin (Gastag) wird als Datum "dd.MM.yyyy" übernommen
            return new KapazitaetsrechnungDateFormatter();
        } else {
            return super.calculateTargetDateTimeFormats(targetDateTimeFormatter, databaseTable, databaseColumn);
        }
    }

    protected static class KapazitaetsrechnungDateFormatter extends RecordBuilderImpl.DateValueDateTimeFormatter {
        /**
         * Parses twelve digits plus a signed two-digit hour offset, with "+00" standing for zero;
         * for example, a value ending 0500+00 is 05:00 UTC.
         */
        private final java.time.format.DateTimeFormatter FORMAT_303 = new DateTimeFormatterBuilder()
                .appendPattern("yyyyMMddHHmm")
                .appendOffset("+HH", "+00")
                .toFormatter(Locale.GERMANY);

        /**
         * Fixed zone used for the 06:00 test, whatever timeZone is passed to toInternalFormat.
         */
        private static final ZoneId LOCAL_TIME_ZONE = ZoneId.of("Europe/Berlin");

        private final java.time.format.DateTimeFormatter DEFAULT = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy");
        /**
         * The only local time that leads to date-only output.
         */
        private final LocalTime GAS_TAG_BEGINN = LocalTime.of(6, 0);

        @Override
        public Value toInternalFormat(String value, String format, ZoneId timeZone) {
            // Only format code 303 gets special handling; every other code goes straight to the
            // base formatter.
            if ("303".equals(format)) {
                try {
                    // In winter (UTC+1), a value ending 0500+00 becomes 06:00 in Berlin and
                    // matches. In summer (UTC+2) the same instant is 07:00 and does not match,
                    // while 0400+00 becomes 06:00 and does.
                    ZonedDateTime dateTime = ZonedDateTime.parse(value, FORMAT_303).withZoneSameInstant(LOCAL_TIME_ZONE);

                    // A valid 303 value at any other local time falls through to the base
                    // formatter with the original string.
                    if (GAS_TAG_BEGINN.equals(dateTime.toLocalTime())) {
                        LocalDate localDate = dateTime.toLocalDate();
                        String stringValue = localDate.format(DEFAULT);
                        // The result carries both the LocalDate and its dd.MM.yyyy text.
                        return new DateValue(localDate, stringValue);
                    }
                } catch (DateTimeParseException ignored) {
                }
            }

            return super.toInternalFormat(value, format, timeZone);
        }
    }
}
