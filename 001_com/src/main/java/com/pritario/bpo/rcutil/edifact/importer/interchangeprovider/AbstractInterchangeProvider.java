/*
 * Splits a character stream that arrives in chunks of any size into EDIFACT segments and passes
 * each to a segment processor as a dispatch. All state lives in a ParsingStatus, so processBuffer
 * is called once per chunk with one status, and complete once after the last chunk. The first nine
 * chars decide whether a UNA segment sets the separators; then come the begin dispatch, one
 * segment dispatch per segment separator, and the end dispatch from complete. An abort reported by
 * the status manager after a dispatch stops further parsing.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprovider;

import com.pritario.bpo.rcutil.edifact.importer.edifactdata.EdifactSegment;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.BeginInterchangeSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.EndInterchangeSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.InterchangeSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing.ProcessSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker.CharChecker;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker.LevelACharChecker;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker.LevelBCharChecker;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker.LevelCDECharChecker;
import com.pritario.bpo.rcutil.edifact.importer.interchangeprovider.charchecker.LevelFCharChecker;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractInterchangeProvider implements InterchangeProvider {

    /**
     * Nine chars: the UNA tag and its six service characters; this many are gathered before
     * deciding whether a UNA segment is present.
     */
    private static final int UNA_LENGTH = "UNA:+.? '".length();
    private static final String SYNTAX_IDENTIFIER_START = "UNB+UNO";
    private static final int SYNTAX_IDENTIFIER_LENGTH = SYNTAX_IDENTIFIER_START.length() + 1;

    private static final CharChecker defaultCharChecker = new LevelBCharChecker();

    /**
     * Parses chars 0 to read-1 of buffer, continuing the given status, and returns the same
     * status; it may send the begin dispatch and any number of segment dispatches, and stops early
     * once an abort clears proceed.
     */
    protected ParsingStatus processBuffer(ParsingStatus status, char[] buffer, int read,
            ProcessingStatus processingStatus, InterchangeSegmentProcessor segmentProcessor) {
        int readOffset = 0;
        if (status.atStart) {
            char[] checkBuffer;
            if (status.dataCharCount == 0) {
                // Too few chars for the check: they are held in a nine-char array until later
                // buffers fill it.
                if (read < UNA_LENGTH) {
                    status.data = new char[UNA_LENGTH];
                    System.arraycopy(buffer, 0, status.data, 0, read);
                    status.dataCharCount = read;
                    return status;
                }
                checkBuffer = buffer;
                readOffset = UNA_LENGTH;
            } else {
                // The chars this buffer supplies toward nine; example: 4 held and 100 read gives
                // readOffset 5, five chars copied, parsing resumes at index 5.
                readOffset = UNA_LENGTH - status.dataCharCount;
                int minRead = Math.min(UNA_LENGTH - status.dataCharCount, read);
                System.arraycopy(buffer, 0, status.data, status.dataCharCount, minRead);
                status.dataCharCount += minRead;
                if (status.dataCharCount < UNA_LENGTH) {
                    return status;
                }
                checkBuffer = status.data;
            }

            // Frees the holding array; checkBuffer still references it for the no-UNA case below.
            status.data = null;
            status.dataCharCount = 0;
            status.atStart = false;

            if (checkBuffer[0] == 'U' && checkBuffer[1] == 'N' && checkBuffer[2] == 'A') {
                // Only the first disallowed char is reported, and the separators are taken over
                // regardless.
                for (int index = 3; index < UNA_LENGTH; index++) {
                    char aChar = checkBuffer[index];
                    if (!isAllowedChar(status.checker, aChar)) {
                        processingStatus.getErrors()
                                .add(new DataError(DataError.InterchangeErrorCode.CHARACTER_INVALID_AS_SERVICE_CHARACTER, -1,
                                        "UNA", "Das UNA-Segment enth\u00e4lt nicht in ISO 8859-1 definierte Zeichen."));
                        break;
                    }
                }

                // Positions 3 to 6 and 8 give the component, element, decimal, escape and segment
                // separators; position 7 is not read.
                status.simpleSeparator = checkBuffer[3];
                status.elementSeparator = checkBuffer[4];
                status.decimalChar = checkBuffer[5];
                status.escapeChar = checkBuffer[6];
                status.segmentSeparator = checkBuffer[8];
            } else {
                // Kein UNA: bereits gepufferte Zeichen als Daten verarbeiten
                if (readOffset < UNA_LENGTH) {
                    // The nine held chars are data, so a nested call with atStart now false parses
                    // them first and sends the begin dispatch; the loop below then resumes at
                    // readOffset.
                    processBuffer(status, checkBuffer, UNA_LENGTH, processingStatus, segmentProcessor);
                    if (!status.isProceed()) {
                        return status;
                    }
                } else {
                    readOffset = 0;
                }
            }
        }
        if (!status.interchangeStarted) {
            // Das Interchange ist jetzt gultig und darf verarbeitet werden
            processingStatus.getInterchange().setDecimalChar(status.decimalChar);
            // Sent after the UNA decision, so the interchange gets the right decimal char; an
            // abort raised while handling it stops parsing before the first segment.
            segmentProcessor.process(new BeginInterchangeSegmentDispatch(processingStatus));
            status.interchangeStarted = true;
            if (isAbortInterchange(processingStatus)) {
                status.proceed = false;
            }

        }

        // proceed is checked per char, so the chars after an aborting segment are left unparsed.
        for (int i = readOffset; status.proceed && i < read; i++) {
            char c = buffer[i];
            // The first eight data chars are compared with 'UNB+UNO' plus a level letter to choose
            // the checker; collection stops after eight even if nothing matched.
            if (status.checker == null && status.syntaxIdentifierPosition < SYNTAX_IDENTIFIER_LENGTH) {
                // Identifizierung der Zeichenkodierungsvarianten
                status.syntaxIdentifierBuffer[status.syntaxIdentifierPosition++] = c;
                if (status.syntaxIdentifierPosition >= SYNTAX_IDENTIFIER_LENGTH) {
                    String unbStart = new String(status.syntaxIdentifierBuffer);
                    if (unbStart.startsWith(SYNTAX_IDENTIFIER_START)) {
                        // Example: 'UNB+UNOC' yields level C and the checker shared by levels C to
                        // E; an unknown letter leaves the checker null.
                        char level = unbStart.charAt(SYNTAX_IDENTIFIER_LENGTH - 1);
                        switch (level) {
                        case 'A':
                            status.checker = new LevelACharChecker();
                            break;
                        case 'B':
                            status.checker = new LevelBCharChecker();
                            status.unsupportedSyntax = true;
                            break;
                        case 'C':
                            status.checker = new LevelCDECharChecker();
                            break;
                        case 'D':
                        case 'E':
                            status.checker = new LevelCDECharChecker();
                            status.unsupportedSyntax = true;
                            break;
                        case 'F':
                            status.checker = new LevelFCharChecker();
                            status.unsupportedSyntax = true;
                            break;
                        default:
                            // unbekannte Synthax - Level
                            break;
                        }

                    }
                }

            }

            // Separators and escapes are checked too; one disallowed char marks the whole current
            // segment.
            if (!isAllowedChar(status.checker, c)) {
                status.wrongCharType = true;
            }

            // An escaped char is data even when it is a separator, e.g. '?+' adds '+'. A component
            // separator ends a value only after the segment name is known, so before that it
            // becomes part of the name.
            if (status.escaped) {
                // war direkter Escape
                addChar(status, c);
                status.escaped = false;
            } else if (c == status.escapeChar) {
                // direkter Escape
                status.escaped = true;
            } else if (c == status.simpleSeparator && status.segmentName != null || c == status.elementSeparator
                    || c == status.segmentSeparator) {
                String simple;
                // An empty value is recorded as null so trailing empty components can be cut
                // below.
                if (status.dataCharCount == 0) {
                    // Termination
                    simple = null;
                } else {
                    simple = new String(status.data, 0, status.dataCharCount);
                    status.dataCharCount = 0;
                    status.lastNotNullSimple = status.currentSimples.size();
                }
                status.currentSimples.add(simple);

                // The first element closed in a segment is its name; later ones become entries in
                // elements.
                if (c == status.elementSeparator || c == status.segmentSeparator) {
                    // Element abgeschlossen, neuer Segmentname und neuer
                    // Dienstekenner
                    if (status.segmentName == null) {
                        // Segmentname
                        status.segmentName = simple;
                    } else {
                        // All-empty elements become null, otherwise trailing empty components are
                        // cut: 'NAD+MS+9900:ZZ::' closes [MS] and [9900, ZZ], and 'X++' adds null
                        // for the empty second element.
                        if (status.currentSimples.isEmpty() || status.lastNotNullSimple == -1) {
                            // Simple ohne Datenelemente
                            status.elements.add(null);
                        } else {
                            // Simple mit Datenelementen
                            List<String> simples = new ArrayList<>(status.lastNotNullSimple + 1);
                            simples.addAll(status.currentSimples.subList(0, status.lastNotNullSimple + 1));
                            status.elements.add(simples);
                        }
                    }
                    status.currentSimples = new ArrayList<>();
                    status.lastNotNullSimple = -1;

                    // Segment numbers start at 0 and rise by one per segment separator; a segment
                    // without a name is passed with an empty name.
                    if (c == status.segmentSeparator) {
                        // Segment abgeschlossen
                        EdifactSegment segment = new EdifactSegment(status.segmentNumber++,
                                status.segmentName != null ? status.segmentName : "", status.elements,
                                status.wrongCharType);
                        status.elements = new ArrayList<>();
                        status.segmentName = null;
                        status.wrongCharType = false;
                        // Handed on synchronously; if the status manager then reports an abort,
                        // the rest of this buffer and all later ones are skipped.
                        segmentProcessor.process(new ProcessSegmentDispatch(processingStatus, segment));
                        if (isAbortInterchange(processingStatus)) {
                            status.proceed = false;
                        }
                    }
                }
            } else {
                addChar(status, c);
            }
        }
        return status;
    }

    /**
     * Until a syntax level is known, the shared level B checker decides.
     */
    private boolean isAllowedChar(CharChecker checker, char aChar) {
        return checker != null ? checker.isAllowed(aChar) : defaultCharChecker.isAllowed(aChar);
    }

    private boolean isAbortInterchange(ProcessingStatus processingStatus) {
        return processingStatus.getStatusManager().isAbortInterchange();
    }

    private void addChar(ParsingStatus status, char c) {
        if (status.data == null) {
            // The first data char allocates 3000 slots and a full array is doubled, so values of
            // any length fit.
            status.data = new char[3000];
        } else if (status.data.length == status.dataCharCount) {
            char[] newData = new char[status.dataCharCount * 2];
            System.arraycopy(status.data, 0, newData, 0, status.dataCharCount);
            status.data = newData;
        }
        status.data[status.dataCharCount++] = c;
    }

    /**
     * Always sends the end dispatch. Leftover chars or a started segment mean the last segment lacked its separator,
     * which gives an error, an abort and cancel true. Input shorter than nine chars also ends with
     * leftover chars; empty input ends uncancelled.
     */
    protected void complete(ProcessingStatus processingStatus, InterchangeSegmentProcessor segmentProcessor,
            ParsingStatus status) {
        // Skipped once parsing stopped on an abort, so an aborted interchange gets no extra
        // separator error.
        if (status.isProceed() && (status.getDataCharCount() > 0 || status.segmentName != null)) {
            processingStatus.getErrors()
                    .add(new DataError(DataError.InterchangeErrorCode.INVALID_CHARACTER,
                            processingStatus.getCurrentSegmentNumber(), null,
                            "Datei ist ung\u00fcltig. Sie wurde nicht mit einem Segmenttrennzeichen abgeschlossen"));

            processingStatus.getStatusManager().abortInterchange(processingStatus.getInterchange(),
                    "Datei ist ung\u00fcltig. Sie wurde nicht mit einem Segmenttrennzeichen abgeschlossen");
            status.setProceed(false);

        }
        // cancel is !proceed, so an abort during parsing also ends cancelled.
        segmentProcessor.process(new EndInterchangeSegmentDispatch(processingStatus, !status.isProceed()));
    }

    protected static class ParsingStatus {
        /**
         * First the up to nine chars held for the UNA check, afterwards the text of the value
         * being read.
         */
        private char[] data = null;
        private int dataCharCount = 0;

        protected int getDataCharCount() {
            return dataCharCount;
        }

        private final char[] syntaxIdentifierBuffer = new char[SYNTAX_IDENTIFIER_LENGTH];
        private int syntaxIdentifierPosition = 0;
        /**
         * Index of the last non-null value in currentSimples, -1 if none.
         */
        private int lastNotNullSimple = -1;
        private char simpleSeparator = ':';
        private char elementSeparator = '+';
        private char decimalChar = '.';
        private char escapeChar = '?';
        private char segmentSeparator = '\'';
        private List<String> currentSimples = new ArrayList<>();
        private List<List<String>> elements = new ArrayList<>();
        private String segmentName = null;
        private int segmentNumber = 0;
        private boolean escaped = false;
        private boolean atStart = true;
        private boolean interchangeStarted = false;

        /**
         * Cleared on an abort; stops both this parser and the reader loop.
         */
        private boolean proceed = true;

        protected boolean isProceed() {
            return proceed;
        }

        protected void setProceed(boolean proceed) {
            this.proceed = proceed;
        }

        private CharChecker checker = null;

        private boolean wrongCharType = false;
        private boolean unsupportedSyntax = false;
    }

}
