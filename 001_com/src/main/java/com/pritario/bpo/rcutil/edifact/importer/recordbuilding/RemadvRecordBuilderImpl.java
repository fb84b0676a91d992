/*
 * Fills PRUEFIDENTIFIKATOR of each SST_IMP_REMADV row from its parent row once the message tree is
 * built.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class RemadvRecordBuilderImpl extends RecordBuilderImpl {

	RemadvRecordBuilderImpl(Storage storage) {
		super(storage);
	}

	@Override
	protected void completeMessage(MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// Runs before working records are closed, so the copied values are stored.
		for (RecordData recordData : messageRecordBuildingStatus.getRecords().getWorkingRecords()) {
			if ("SST_IMP_REMADV".equals(recordData.getTable().getTablename())) {
				recordData.set("PRUEFIDENTIFIKATOR", recordData.getParent().get("PRUEFIDENTIFIKATOR"));
			}
		}
	}
}
