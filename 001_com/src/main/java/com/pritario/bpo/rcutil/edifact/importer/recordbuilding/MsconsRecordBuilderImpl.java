/*
 * Adapts record building to MSCONS messages. A new SST_IMP_MSC_HEADER record gets KATEGORIE from
 * the interchange's application reference. On completion, each SST_IMP_MSCONS working record
 * copies a fixed set of header fields down from its parent, and DOKUMENTENDATUM is shared in
 * whichever direction has a value. Several date columns get table-specific internal formats.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class MsconsRecordBuilderImpl extends RecordBuilderImpl {
    MsconsRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected void completeMessage(MessageRecordBuildingStatus messageRecordBuildingStatus) {
        // Same loop shape as the INVOIC builder, but here values flow from the parent down to the
        // child.
        for (RecordData recordData : messageRecordBuildingStatus.getRecords().getWorkingRecords()) {
            if ("SST_IMP_MSCONS".equals(recordData.getTable().getTablename())) {
                RecordData parent = recordData.getParent();

                // Each value is read from the parent and written to the child's field of the same
                // name.
                recordData.set("VERSION", parent.get("VERSION"));
                recordData.set("NACHRICHTENREFERENZ", parent.get("NACHRICHTENREFERENZ"));
                recordData.set("NACHRICHTENNUMMER", parent.get("NACHRICHTENNUMMER"));
                recordData.set("BEANTRAGUNGSNUMMER", parent.get("BEANTRAGUNGSNUMMER"));
                recordData.set("REFERENZNUMMER", parent.get("REFERENZNUMMER"));
                recordData.set("REFERENZDATUM", parent.get("REFERENZDATUM"));
                recordData.set("VDEWIDA", parent.get("VDEWIDA"));
                recordData.set("VDEWIDE", parent.get("VDEWIDE"));
                recordData.set("DOKUMENTENDATUM_UTC", parent.get("DOKUMENTENDATUM_UTC"));
                recordData.set("DOKUMENTENNAME", parent.get("DOKUMENTENNAME"));
                recordData.set("NACHRICHTENFUNKTION", parent.get("NACHRICHTENFUNKTION"));
                recordData.set("PRUEFIDENTIFIKATOR", parent.get("PRUEFIDENTIFIKATOR"));

                recordData.set("VERSIONMMAGAS", parent.get("VERSIONMMAGAS"));
                recordData.set("VERSIONMMAGAS_UTC", parent.get("VERSIONMMAGAS_UTC"));

                // The parent's date wins when present; otherwise the child's value is pushed up.
                // For example, if the header has no date and the child has one, both end up with
                // the child's date.
                Value headerDocumentDate = parent.get("DOKUMENTENDATUM");
                if (headerDocumentDate != null) {
                    recordData.set("DOKUMENTENDATUM", headerDocumentDate);
                } else {
                    parent.set("DOKUMENTENDATUM", recordData.get("DOKUMENTENDATUM"));
                }
            }
        }
    }

    @Override
    protected void recordDataCreated(RecordData recordData, MessageRecordBuildingStatus messageRecordBuildingStatus) {
        String tablename = recordData.getTable().getTablename();

        // Only the header record is touched on creation.
        if ("SST_IMP_MSC_HEADER".equals(tablename)) {
            Interchange interchange = messageRecordBuildingStatus.getInterchange();

            String applicationReference = interchange.getApplicationReference();
            // When the interchange has no application reference, KATEGORIE is not set here.
            if (applicationReference != null) {
                recordData.set("KATEGORIE", new StringValue(applicationReference));
            }
        }
    }

    @Override
    protected DateTimeFormatter calculateTargetDateTimeFormats(DateTimeFormatter targetDateTimeFormatter, String databaseTable, String databaseColumn) {
        // The branches are tested in order and at most one applies. Three of them change the
        // passed formatter in place and return it at the end.
        if ("SST_IMP_MSCONS".equals(databaseTable) && "REFERENZDATUM".equals(databaseColumn)) {
            targetDateTimeFormatter.setDateFormat(DateTimeFormat.InternalDateFormat.YEAR_MONTH_DAY);
            targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.YEAR_MONTH_DAY_TIME_NO_SECONDS);
        } else if ("SST_IMP_MSC_HEADER".equals(databaseTable) && "REFERENZDATUM".equals(databaseColumn)) {
            // The header's REFERENZDATUM gets a new DateValueDateTimeFormatter with JDBC timestamp
            // formats, so the passed formatter is not modified in this case.
            RecordBuilderImpl.DateValueDateTimeFormatter dateValueDateTimeFormatter = new RecordBuilderImpl.DateValueDateTimeFormatter();
            dateValueDateTimeFormatter.setDateFormat(DateTimeFormat.InternalDateFormat.JDBC_TIMESTAMP);
            dateValueDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.JDBC_TIMESTAMP);
            return dateValueDateTimeFormatter;
        } else if ("SST_IMP_MSC_ERFASSUNG".equals(databaseTable) && "VERSIONSANGABE".equals(databaseColumn)) {
            // Only the date-time format changes; the date format stays as passed.
            targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.YEAR_MONTH_DAY_TIME);
        } else if (("SST_IMP_MSC_ERFASSUNG".equals(databaseTable) || "SST_IMP_MSC_MESSWERTE".equals(databaseTable))
                && ("PROZESSDATUM".equals(databaseColumn) || "PROZESSDATUM_ANFANG".equals(databaseColumn) || "PROZESSDATUM_ENDE".equals(databaseColumn))) {

            // Covers the three PROZESSDATUM columns in either table: dates as year-month-day, and
            // date-times without seconds but with a time zone.
            targetDateTimeFormatter.setDateFormat(DateTimeFormat.InternalDateFormat.YEAR_MONTH_DAY);
            targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.YEAR_MONTH_DAY_TIME_NO_SECONDS_TZ);
        }

        // Columns that match no branch get the formatter back unchanged.
        return targetDateTimeFormatter;
    }
}
