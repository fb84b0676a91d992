/*
 * Lets in-memory interchange text go through the same reader-based processing as other sources, by
 * wrapping the text in a StringReader for processReader along with the caller's status and segment
 * processor.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

/**
 * Liest ein Interchange aus einem String.
 */
public class StringInterchangeProvider extends ReaderInterchangeProvider {

    private final String interchangeText;

    /**
     * The text is stored as given and read afresh on each call to process.
     */
    public StringInterchangeProvider(String interchangeText) {
        this.interchangeText = interchangeText;
    }

    @Override
    public void process(ProcessingStatus processingStatus, InterchangeSegmentProcessor segmentProcessor) {
        try {
            // A new reader is made per call, so process can be run more than once over the same
            // text.
            processReader(processingStatus, new StringReader(interchangeText), segmentProcessor);
        } catch (IOException e) {
            // A StringReader only fails once closed, which never happens here.
            throw new UncheckedIOException(e);
        }
    }
}
