/*
 * For PARTIN messages, forces a new SST_IMP_PARTIN_ANSPRECHPARTNER record for NAD segments in
 * segment group 4, unless isQualifier reports DDM, DEB or SU.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

public class PartinRecordBuilderImpl extends RecordBuilderImpl {
    PartinRecordBuilderImpl(Storage storage) {
        super(storage);
    }

    @Override
    protected String forceNewRecordOnSegment(Segment segment) {
        if ((segment.getSegmentGroup().getGroupNumber() == 4)
                && "NAD".equals(segment.getName()) && !segment.isQualifier("DDM", "DEB", "SU")) {
            return "SST_IMP_PARTIN_ANSPRECHPARTNER";
        } else {
            // null means no record is forced for this segment.
            return null;
        }
    }
}
