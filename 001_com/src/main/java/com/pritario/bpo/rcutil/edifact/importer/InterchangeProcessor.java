/*
 * Imports interchanges into storage. The constructor wires a StorageImpl over the database
 * interface, a MessageTypeSelectionRecordBuilder over that storage, a universal message segment
 * processor and an interchange segment processor. That storage and chain are reused by every
 * process call, while each call gets its own ProcessingStatus. The constructor calls the protected
 * factory method, so subclasses can supply a different interchange segment processor.
 */
package com.pritario.bpo.rcutil.edifact.importer;

import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.importer.db.DbStoringInterface;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessorImpl;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.InterchangeProvider;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.UniversalMessageSegmentProcessorImpl;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.recordbuilding.MessageTypeSelectionRecordBuilder;
import com.pritario.bpo.rcutil.edifact.importer.recordbuilding.RecordBuilder;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.status.StatusManagerImpl;
import com.pritario.bpo.rcutil.edifact.importer.storage.StorageImpl;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;

public class InterchangeProcessor {

    private final InterchangeSegmentProcessor interchangeSegmentProcessor;
    private final StorageImpl storage;

    public InterchangeProcessor(final Configuration configuration,
                                final DbStoringInterface dbStoringInterface,
                                final SystemInfo systemInfo) {
        storage = new StorageImpl(dbStoringInterface);
        final RecordBuilder recordBuilder = new MessageTypeSelectionRecordBuilder(storage);
        // The lambda passes all five arguments through to the record builder unchanged.
        final MessageSegmentProcessor messageSegmentProcessor = createMessageSegmentProcessor(systemInfo,
            (processingStatus, message, ignoreMessage, messageValueRecordTree, clearer) -> recordBuilder.process(
                processingStatus, message, ignoreMessage, messageValueRecordTree, clearer));
        // This overridable method is called from the constructor, so an override runs before any
        // subclass fields are assigned.
        interchangeSegmentProcessor = createInterchangeSegmentProcessor(configuration, systemInfo, messageSegmentProcessor);
    }

    protected InterchangeSegmentProcessor createInterchangeSegmentProcessor(final Configuration configuration,
            final SystemInfo systemInfo, final MessageSegmentProcessor messageSegmentProcessor) {
        return new InterchangeSegmentProcessorImpl(configuration, systemInfo, messageSegmentProcessor);
    }

    private MessageSegmentProcessor createMessageSegmentProcessor(final SystemInfo systemInfo,
            final RecordBuilder recordBuilder) {
        return new UniversalMessageSegmentProcessorImpl(systemInfo, recordBuilder);
    }

    /**
     * With an encoding error, nothing is parsed and storeStatus is skipped: an INVALID_CHARACTER
     * error is recorded and the entry is marked as failed. Otherwise the status is stored first
     * and the abort flag is checked afterwards, so anything that sets it by then stops parsing.
     */
    public ProcessingStatus process(ProtocolEntry protocolEntry, InterchangeProvider interchangeProvider) {
        final ProcessingStatus processingStatus = new ProcessingStatus(new Interchange(protocolEntry), new StatusManagerImpl());
        if (protocolEntry.isEncodingError()) {
            // Offset -1 and an empty segment text are passed, since no position in the data
            // applies. The German text says the file is not in the ISO-8859-1 character set.
            processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INVALID_CHARACTER, -1, "",
                "Die Datei entspricht nicht dem ISO-8859-1-Zeichensatz."));
            protocolEntry.setStatus(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
        } else {
            storage.storeStatus(processingStatus);
            if (!processingStatus.getStatusManager().isAbortInterchange()) {
                interchangeProvider.process(processingStatus, interchangeSegmentProcessor);
            }
        }
        // This runs on both branches, so every call stores the interchange, including one rejected
        // for its encoding.
        storage.storeInterchange(processingStatus);
        return processingStatus;
    }
}
