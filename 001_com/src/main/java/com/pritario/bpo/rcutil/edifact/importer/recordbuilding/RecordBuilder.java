/*
 * One-method contract for building records from a message: implementations receive the processing
 * status, the message, an ignore flag, its value-record tree and a clearer callback.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;

public interface RecordBuilder {
    void process(ProcessingStatus processingStatus, Message message, boolean ignoreMessage, ValueRecord messageValueRecordTree, Runnable clearer);
}
