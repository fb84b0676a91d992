/*
 * Adapts record building to ORDRSP messages, mirroring the ORDERS builder for table
 * SST_IMP_ORDRSP. On completion, each such working record gets the parent's KATEGORIE as
 * NACHRICHTENCODE and its NACHRICHTENNUMMER. REF_DATUM is stored without seconds.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class OrdrspRecordBuilderImpl extends RecordBuilderImpl {
    OrdrspRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected void completeMessage(MessageRecordBuildingStatus messageRecordBuildingStatus) {
        for (RecordData recordData : messageRecordBuildingStatus.getRecords().getWorkingRecords()) {
            if ("SST_IMP_ORDRSP".equals(recordData.getTable().getTablename())) {
                RecordData parent = recordData.getParent();

                // The parent's KATEGORIE becomes the child's NACHRICHTENCODE, so the two fields
                // carry different names.
                recordData.set("NACHRICHTENCODE", parent.get("KATEGORIE"));
                recordData.set("NACHRICHTENNUMMER", parent.get("NACHRICHTENNUMMER"));
            }
        }
    }

    @Override
    protected DateTimeFormatter calculateTargetDateTimeFormats(DateTimeFormatter targetDateTimeFormatter, String databaseTable, String databaseColumn) {
        if ("SST_IMP_ORDRSP".equals(databaseTable) && "REF_DATUM".equals(databaseColumn)) {
            // The passed formatter is changed in place and returned; other columns get it back
            // untouched.
            targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.NO_SECONDS);
        }

        return targetDateTimeFormatter;
    }
}
