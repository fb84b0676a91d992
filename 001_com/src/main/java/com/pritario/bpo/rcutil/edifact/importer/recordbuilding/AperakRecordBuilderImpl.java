/*
 * Adds a completion step to the shared record builder that lifts two fields from each
 * SST_IMP_APERAK working record onto its parent record.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class AperakRecordBuilderImpl extends RecordBuilderImpl{

	AperakRecordBuilderImpl(Storage storage) {
		super(storage);
	}

	@Override
	protected void completeMessage(MessageRecordBuildingStatus messageBuildingStatus) {
		// Kopieren von VDEWIDA bzw. VDEWIDE aus dem Detailsegment in den Status
		for(RecordData record : messageBuildingStatus.getRecords().getWorkingRecords()) {
			if("SST_IMP_APERAK".equals(record.getTable().getTablename())) {
				// The parent must be non-null here, since set is called on it unguarded; if
				// several such records share one parent, the last one iterated wins.
				RecordData parent = record.getParent();
				parent.set("VDEWIDA", record.get("VDEWIDA"));
				parent.set("VDEWIDE", record.get("VDEWIDE"));
			}
		}
	}

}
