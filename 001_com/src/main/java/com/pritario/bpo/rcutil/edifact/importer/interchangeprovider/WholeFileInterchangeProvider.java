/*
 * Reads a whole file as ISO-8859-1 text, splits it into EDIFACT segments, elements and components,
 * and passes them one at a time to an InterchangeSegmentProcessor. The separators and escape
 * character come from a leading UNA string when there is one, and from defaults otherwise. The
 * processor gets a begin dispatch, then one dispatch per segment, then an end dispatch. After the
 * begin dispatch and after each segment dispatch, the shared ProcessingStatus is checked, and
 * parsing stops at once if the interchange was marked for abort.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

import com.pritario.bpo.rcutil.edifact.importer.edifactdata.EdifactSegment;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.BeginInterchangeSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.EndInterchangeSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.ProcessSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class WholeFileInterchangeProvider {
    private static final Logger log = LoggerFactory.getLogger(WholeFileInterchangeProvider.class);

    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns this so calls can be chained. A read error is not rethrown; it is only logged and
     * recorded in the interchange's protocol entry.
     */
    public WholeFileInterchangeProvider process(ProcessingStatus processingStatus, File file,
                                                InterchangeSegmentProcessor segmentProcessor) {
        try {
            String text = getTextFromFile(file);
            parseText(processingStatus, text, segmentProcessor);
        } catch (IOException e) {
            // A missing file is logged as a warning without a stack trace, and any other
            // IOException as an error with its stack trace. In both cases the protocol entry is
            // marked as a syntax or common failure and as processed.
            if (e instanceof FileNotFoundException)
                log.warn("File '" + file.getAbsolutePath() + "' does not exist");
            else
                log.error("Could not read file '" + file.getAbsolutePath() + "': ", e);
            processingStatus.getInterchange().getProtocolEntry().setStatus(
                ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
            processingStatus.getInterchange().getProtocolEntry().setProcessed();
        }

        return this;
    }

    private String getTextFromFile(File file) throws IOException {
        StringBuilder text = new StringBuilder();

        char[] buffer = new char[BUFFER_SIZE];
        int read;
        // ISO-8859-1 maps every byte to exactly one char, so decoding cannot fail on any input.
        Reader reader = new InputStreamReader(new FileInputStream(file), "ISO-8859-1");
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((read = reader.read(buffer)) >= 0) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } finally {
            if (Collections.singletonList(reader).get(0) != null)
                reader.close();
        }
    }

    private void parseText(ProcessingStatus processingStatus, String text,
                           InterchangeSegmentProcessor segmentProcessor) {
        String segmentSeparator = "'";
        String elementSeparator = "+";
        String componentSeparator = ":";
        String escapeChar = "?";
        char decimalChar = '.';
        int startSegment = 0;

        // UNA layout: index 3 is the component separator, 4 the element separator, 5 the decimal
        // mark, 6 the escape character and 8 the segment terminator. For example, "UNA:+.? '"
        // gives ':', '+', '.', '?' and '\''. The length check keeps substring(8, 9) in range, and
        // startSegment = 1 skips the UNA piece after splitting.
        if (text.startsWith("UNA") && text.length() >= 9) {
            startSegment = 1;
            segmentSeparator = text.substring(8, 9);
            elementSeparator = text.substring(4, 5);
            componentSeparator = text.substring(3, 4);
            escapeChar = text.substring(6, 7);
            decimalChar = text.charAt(5);
        }
        processingStatus.getInterchange().setDecimalChar(decimalChar);
        // These are regex metacharacters, so a separator found here is prefixed with a backslash
        // before it is used in the split patterns. Inside a character class only '[' and ']' get
        // the same treatment for escapeChar, while quotedEscapeChar is used outside a class.
        String charsToQuote = "?*+{}()[]|\\^$.";
        if (charsToQuote.contains(segmentSeparator))
            segmentSeparator = '\\' + segmentSeparator;
        if (charsToQuote.contains(elementSeparator))
            elementSeparator = '\\' + elementSeparator;
        if (charsToQuote.contains(componentSeparator))
            componentSeparator = '\\' + componentSeparator;
        String quotedEscapeChar = charsToQuote.contains(escapeChar) ? '\\' + escapeChar : escapeChar;
        if ("[]".contains(escapeChar))
            escapeChar = '\\' + escapeChar;

        segmentProcessor.process(new BeginInterchangeSegmentDispatch(processingStatus));
        if (isAbortInterchange(processingStatus))
            return;

        // Splits only at a separator that follows no escape character, or that follows 2 to 200
        // escape characters in pairs. So "A?'B" stays one segment, while "A??'B" splits after
        // "A??". String.split also drops trailing empty strings, so a final terminator adds no
        // empty segment.
        String[] textSegments = text.split("(?<=^|[^" + escapeChar + "]|[^" + escapeChar + "](" + quotedEscapeChar +
                                           quotedEscapeChar + "){1,100})" + segmentSeparator);

        // The array index becomes the segment number. With a UNA, the first real segment is
        // therefore number 1; without one, it is 0.
        for (int i = startSegment; i < textSegments.length; i++) {
            String textSegment = textSegments[i];
            String[] textElements = textSegment.split("(?<=^|[^" + escapeChar + "]|[^" + escapeChar + "](" +
                                                       quotedEscapeChar + quotedEscapeChar + "){1,100})" + elementSeparator);
            List<List<String>> elements = new ArrayList<>();
            // Starts at 1 because textElements[0] is the segment tag, which is read below.
            for (int j = 1; j < textElements.length; j++) {
                String textElement = textElements[j];
                String[] textSimples = textElement.split("(?<=^|[^" + escapeChar + "]|[^" + escapeChar + "](" +
                                                          quotedEscapeChar + quotedEscapeChar + "){1,100})" + componentSeparator);
                boolean containsNotNull = false;
                for (int k = 0; k < textSimples.length; k++) {
                    // Removes an escape character before an escape character or separator unless
                    // that escape character is itself escaped; for example, "A?+B" becomes "A+B".
                    String s = textSimples[k].replaceAll("([^" + escapeChar + "])?" + quotedEscapeChar + "(" +
                                                         quotedEscapeChar + "|" + componentSeparator + "|" +
                                                         elementSeparator + "|" + segmentSeparator + ")", "$1$2");
                    // Empty components become null. An element whose components are all empty is
                    // stored as null rather than as a list, so in "UNB+A++X" the third element is
                    // null.
                    textSimples[k] = s != null && s.length() == 0 ? null : s;
                    if (textSimples[k] != null)
                        containsNotNull = true;
                }
                elements.add(containsNotNull ? Arrays.asList(textSimples) : null);
            }

            String segmentName = textElements[0];
            EdifactSegment segment =
                new EdifactSegment(
                    i,
                    segmentName != null ? segmentName : "",
                    elements,
                    false);

            segmentProcessor.process(new ProcessSegmentDispatch(processingStatus, segment));
            if (isAbortInterchange(processingStatus))
                return;
        }

        // Reached only when no abort occurred during the begin or segment dispatches.
        segmentProcessor.process(new EndInterchangeSegmentDispatch(processingStatus, false));
    }

    private boolean isAbortInterchange(ProcessingStatus processingStatus) {
        return processingStatus.getStatusManager().isAbortInterchange();
    }
}
