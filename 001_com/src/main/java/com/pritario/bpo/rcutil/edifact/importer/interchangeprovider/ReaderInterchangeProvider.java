/*
 * Drives the inherited parser from a Reader: fills a 4096-char buffer repeatedly, parses each
 * non-empty read with the same ParsingStatus, and sends the end dispatch once the stream ends or
 * an abort stops parsing.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.io.IOException;
import java.io.Reader;

/**
 * Liest ein Interchange von einem Reader.
 */
public abstract class ReaderInterchangeProvider extends AbstractInterchangeProvider {

    private static final int BUFFER_SIZE = 4096;

    protected void processReader(ProcessingStatus processingStatus, Reader reader,
            InterchangeSegmentProcessor segmentProcessor) throws IOException {
        ParsingStatus status = new ParsingStatus();
        char[] buffer = new char[BUFFER_SIZE];
        int read;
        // A read of 0 chars is skipped; an IOException propagates and skips complete, so no end
        // dispatch is sent.
        while (status.isProceed() && (read = reader.read(buffer)) >= 0) {
            if (read > 0) {
                processBuffer(status, buffer, read, processingStatus, segmentProcessor);
            }
        }
        complete(processingStatus, segmentProcessor, status);
    }

}
