/*
 * Static EDIFACT text helpers: one puts a newline after each unescaped segment terminator, and the
 * other orders BDEW version strings by main number, then sub number, then appendix.
 */
package com.pritario.bpo.rcutil.edifact.common.edifactdata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface Util {

    /**
     * Groups:<ol>
     *     <li>Main version like '3' in '3.2e'</li>
     *     <li>Sub version like '2' in '3.2e'</li>
     *     <li>Optional appendix like 'e' in '3.2e' that indicates a subversion</li>
     * </ol>
     */
    Pattern BDEW_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(.*)");

    static String addNewlinesAtSegmentDividers(String message) {
        String divider;
        String escapeChar;
        // A UNA header declares the delimiters, with the release character at index 6 and the
        // segment terminator at index 8; without one, ' and ? apply.
        if (message.startsWith("UNA")) {
            divider = message.substring(8, 9);
            escapeChar = "\\\\".substring(0, 1) + message.charAt(6);
        } else {
            // EdifactData typisch
            divider = "'";
            escapeChar = "\\" + "?";
        }
        // A terminator only matches at the start, after a non-release character, or after a
        // non-release character followed by an even run of release characters. With release ?,
        // A?'B gets no break after ?', but A??' does.
        String divideAt = "(?<=^|[^" + escapeChar + "]|[^" + escapeChar + "](" + escapeChar + escapeChar + "){1,100})" + divider;
        return message.replaceAll(divideAt, divider + "\n");
    }

    static int compare(String bdewVersion1, String bdewVersion2) {
        Matcher matcher1 = BDEW_VERSION_PATTERN.matcher(bdewVersion1);
        if (!matcher1.matches()) {
            throw new IllegalArgumentException("Keine BDEW-Version: " + bdewVersion1);
        }
        Matcher matcher2 = BDEW_VERSION_PATTERN.matcher(bdewVersion2);
        if (!matcher2.matches()) {
            throw new IllegalArgumentException("Keine BDEW-Version: " + bdewVersion2);
        }

        // Numbers compare as integers, so 3.10 follows 3.2 (10 - 2 = 8).
        int difference = Integer.parseInt(matcher1.group(1)) - Integer.parseInt(matcher2.group(1));
        if (difference != 0) {
            return difference;
        }

        difference = Integer.parseInt(matcher1.group(2)) - Integer.parseInt(matcher2.group(2));
        if (difference != 0) {
            return difference;
        }

        // 'appendix' here is optional and can not be parsed
        String subVersion1 = matcher1.group(3);
        String subVersion2 = matcher2.group(3);
        if (subVersion1 == null) {
            return (subVersion2 != null ? -1 : 0);
        }
        // The appendix decides last and ignores case: 3.2e against 3.2 compares e with the empty
        // group and gives a positive result.
        return (subVersion2 == null ? 1 : subVersion1.compareToIgnoreCase(subVersion2));
    }
}
