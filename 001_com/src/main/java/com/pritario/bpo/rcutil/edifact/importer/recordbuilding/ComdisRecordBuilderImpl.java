package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

/**
 * Builder for COMDIS messages; needs no handling beyond the generic RecordBuilderImpl.
 */
public class ComdisRecordBuilderImpl extends RecordBuilderImpl {
    ComdisRecordBuilderImpl(Storage storage) {
        super(storage);
    }
}
