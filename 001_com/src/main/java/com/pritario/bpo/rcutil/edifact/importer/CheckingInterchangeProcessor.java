/*
 * Runs interchange text through the interchange and universal message segment processors, but
 * keeps each message's value-record tree in memory rather than storing it, and returns the final
 * protocol status, the trees and the data errors. Each call to process builds its own chain: an
 * adapter list, a message segment processor feeding it, an interchange segment processor on top,
 * and a ProcessingStatus wrapping a fresh protocol entry. Only the configuration and system info
 * are shared between calls. The results can be read only after the provider has finished
 * processing.
 */
package com.pritario.bpo.rcutil.edifact.importer;

import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessorImpl;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.InterchangeProvider;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.StringInterchangeProvider;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.UniversalMessageSegmentProcessorImpl;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.recordbuilding.RecordBuilder;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.status.StatusManagerImpl;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckingInterchangeProcessor {

    private final Configuration configuration;
    private final SystemInfo systemInfo;

    public CheckingInterchangeProcessor(final Configuration configuration,
                                        final SystemInfo systemInfo) {
        this.configuration = configuration;
        this.systemInfo = systemInfo;
    }

    public CheckingResult process(final String interchangeText) {
        // A new list on each call keeps the messages of separate calls apart; the result later
        // hands back this same list.
        final RecordBuilderAdapter recordBuilder = new RecordBuilderAdapter(new ArrayList<>());
        final MessageSegmentProcessor messageSegmentProcessor
            = new UniversalMessageSegmentProcessorImpl(systemInfo, recordBuilder);
        final InterchangeSegmentProcessor interchangeSegmentProcessor =
            new InterchangeSegmentProcessorImpl(configuration, systemInfo, messageSegmentProcessor);
        // The entry starts at SYNTAX_OR_COMMON_FAILURE, and its status is read back after
        // processing, so the result reports that failure unless processing changes it.
        final ProtocolEntry protocolEntry = new ProtocolEntry(1, "", false, true, false, false,
            ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
        final ProcessingStatus processingStatus = new ProcessingStatus(
            new Interchange(protocolEntry), new StatusManagerImpl());
        final InterchangeProvider interchangeProvider = new StringInterchangeProvider(interchangeText);
        // All parsing happens inside this call, and message trees reach the adapter as a side
        // effect, so the result must be built only after it returns.
        interchangeProvider.process(processingStatus, interchangeSegmentProcessor);
        // The errors come from the ProcessingStatus that the provider filled in, not from the
        // protocol entry.
        return new CheckingResult(protocolEntry.getStatus(), recordBuilder.getMessages(),
                processingStatus.getErrors().getErrors());
    }

    /**
     * A record builder that only appends each message's value-record tree. ignoreMessage is not
     * consulted and the clearer is never run, so every tree handed over ends up in the list.
     */
    private static class RecordBuilderAdapter implements RecordBuilder {

        private final List<ValueRecord> messages;

        @Override
        public void process(final ProcessingStatus processingStatus,
                            final Message message,
                            final boolean ignoreMessage,
                            final ValueRecord messageValueRecordTree,
                            final Runnable clearer) {
            messages.add(messageValueRecordTree);
        }

        public RecordBuilderAdapter(final List<ValueRecord> messages) {
            this.messages = messages;
        }

        public List<ValueRecord> getMessages() {
            return messages;
        }
    }

    /**
     * Outcome of one process call. Its getters return the collections exactly as they were passed
     * to the constructor.
     */
    public static class CheckingResult {

        private final ProtocolEntry.Status status;
        private final List<ValueRecord> messages;
        private final Collection<DataError> errors;

        public CheckingResult(final ProtocolEntry.Status status, final List<ValueRecord> messages,
                              final Collection<DataError> errors) {
            this.status = status;
            this.messages = messages;
            this.errors = errors;
        }

        public ProtocolEntry.Status getStatus() {
            return status;
        }

        public List<ValueRecord> getMessages() {
            return messages;
        }

        public Collection<DataError> getErrors() {
            return errors;
        }
    }
}
