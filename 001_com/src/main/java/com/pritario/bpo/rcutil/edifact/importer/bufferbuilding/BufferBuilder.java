/*
 * Contract for handing one processed message, together with its processing status and an ignore
 * flag, to a buffering step.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

public interface BufferBuilder {

    void process (final ProcessingStatus processingStatus, Message message, boolean ignoreMessages);
}
