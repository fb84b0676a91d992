/*
 * For QUOTES messages, only REQOTE_REF_DATUM in SST_IMP_QUOTES is formatted as a date-time without
 * seconds; every other column gets the passed formatter back unchanged.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class QuotesRecordBuilderImpl extends RecordBuilderImpl {
    QuotesRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected DateTimeFormatter calculateTargetDateTimeFormats(DateTimeFormatter targetDateTimeFormatter, String databaseTable, String databaseColumn) {
        if ("SST_IMP_QUOTES".equals(databaseTable) && "REQOTE_REF_DATUM".equals(databaseColumn)) {
            targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.NO_SECONDS);
        }

        return targetDateTimeFormatter;
    }
}
