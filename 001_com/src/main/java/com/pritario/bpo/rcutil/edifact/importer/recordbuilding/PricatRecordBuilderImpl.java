/*
 * For PRICAT messages, completion copies VORGAENGERVERSION, NACHRICHTENNUMMER, DOKUMENTENSTATUS
 * and GUELTIGKEITSBEGINN_UTC from each SST_IMP_PRICAT working record's parent onto that record. No
 * other base behaviour is overridden.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class PricatRecordBuilderImpl extends RecordBuilderImpl {
    public PricatRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected void completeMessage(MessageRecordBuildingStatus messageRecordBuildingStatus) {
        for (RecordData recordData : messageRecordBuildingStatus.getRecords().getWorkingRecords()) {
            if ("SST_IMP_PRICAT".equals(recordData.getTable().getTablename())) {
                // The child takes each value from its parent and overwrites its own field of the
                // same name.
                RecordData parent = recordData.getParent();
                recordData.set("VORGAENGERVERSION", parent.get("VORGAENGERVERSION"));
                recordData.set("NACHRICHTENNUMMER", parent.get("NACHRICHTENNUMMER"));
                recordData.set("DOKUMENTENSTATUS", parent.get("DOKUMENTENSTATUS"));
                recordData.set("GUELTIGKEITSBEGINN_UTC", parent.get("GUELTIGKEITSBEGINN_UTC"));
            }
        }
    }
}
