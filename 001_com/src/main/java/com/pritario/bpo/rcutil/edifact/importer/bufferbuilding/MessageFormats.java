/*
 * Singleton list of the known matchable formats, searched in order, with the first match winning.
 * Neither entry sets version or release limits, so each accepts any message of its type. For
 * UTILMD, transactions are parts that are segment group 4, and a transaction's identifier comes
 * from a leading IDE segment. ORDERS carries no finders, and any other type fails with
 * IllegalStateException.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormat;
import com.pritario.bpo.rcutil.edifact.importer.model.Part;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;

import java.util.Arrays;
import java.util.List;

class MessageFormats {

    private final static MessageFormats instance = new MessageFormats();

    private final List<MatchableMessageFormat> messageFormats;

    private MessageFormats() {
        messageFormats = Arrays.asList(
            new MatchableMessageFormat("UTILMD", null, null, null,
                    part -> (part instanceof SegmentGroup && ((SegmentGroup) part).getGroupNumber() == 4),
                    part -> {
                        // The cast assumes the part passed the transaction finder, so it is a
                        // SegmentGroup. The first part must be a Segment, otherwise the cast
                        // throws. The identifier is null when the group is empty, does not start
                        // with IDE, or has a qualifier other than "24".
                        final List<Part> parts = ((SegmentGroup) part).getParts();
                        if (parts.isEmpty()) {
                            return null;
                        }
                        final Segment segment = (Segment) parts.get(0);
                        if (!"IDE".equalsIgnoreCase(segment.getName())) {
                            return null;
                        }
                        if (!"24".equals(segment.getValue(EdifactConstants.IDE_QUALIFIER))) {
                            return null;
                        }
                        return segment.getValue(EdifactConstants.IDE_IDENTIFIER);
                    }
            ),
            new MatchableMessageFormat("ORDERS", null, null, null, null, null)
        );
    }

    /**
     * With no matching entry, an IllegalStateException without a message is thrown.
     */
    MatchableMessageFormat findMatchableMessageFormat(final MessageFormat messageFormat) {
        return messageFormats.stream()
            .filter(matchableMessageFormat -> matchableMessageFormat.matches(messageFormat))
            .findFirst()
            .orElseThrow(IllegalStateException::new);
    }

    public static MessageFormats getInstance() {
        return instance;
    }
}
