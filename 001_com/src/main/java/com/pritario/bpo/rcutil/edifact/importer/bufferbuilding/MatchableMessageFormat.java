/*
 * Describes a message format by its type and by optional minimum EDIFACT version, EDIFACT release
 * and BDEW release, and decides whether a message's format meets them. Each instance also carries
 * the two finder callbacks that locate transactions and their identifiers. The constructor
 * enforces how the optional values may be combined, and matches compares the type ignoring case,
 * then checks each configured minimum. A minimum left as null accepts any value.
 */
package com.pritario.bpo.rcutil.edifact.importer.bufferbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

class MatchableMessageFormat {

    private final String type;
    private final String edifactVersion;
    private final EdifactRelease edifactRelease;
    private final BdewRelease bdewRelease;
    private final TransactionFinder transactionFinder;
    private final TransactionIdentifierFinder transactionIdentifierFinder;

    /**
     * Releases require a version, and a BDEW release also requires an EDIFACT release, otherwise a
     * NullPointerException is thrown. A malformed BDEW release throws IllegalArgumentException
     * from parse.
     */
    MatchableMessageFormat(@NonNull final String type,
                           final String edifactVersion, final String edifactRelease, final String bdewRelease,
                           TransactionFinder transactionFinder, TransactionIdentifierFinder transactionIdentifierFinder) {
        this.type = type;
        if (edifactVersion != null) {
            if (edifactRelease == null && bdewRelease != null) {
                throw new NullPointerException("edifactRelease darf nicht null sein, wenn bdewRelease nicht null ist");
            }
        } else if (edifactRelease != null || bdewRelease != null) {
            throw new NullPointerException("edifactVersion darf nicht null sein, wenn edifactRelease oder bdewRelease nicht null sind");
        }
        this.edifactVersion = edifactVersion;
        this.edifactRelease = EdifactRelease.parse(edifactRelease);
        this.bdewRelease = BdewRelease.parse(bdewRelease);
        this.transactionFinder = transactionFinder;
        this.transactionIdentifierFinder = transactionIdentifierFinder;
    }

    /**
     * The message's type must not be null, because equalsIgnoreCase is called on it.
     */
    boolean matches(MessageFormat messageFormat) {
        if (!messageFormat.getType().equalsIgnoreCase(type)) {
            return false;
        }
        if (edifactVersion != null) {
            // The configured version acts as a minimum: configured "D" against message "C" gives a
            // positive comparison and no match, while "D" against "D" passes.
            if (edifactVersion.compareToIgnoreCase(messageFormat.getEdifactVersion()) > 0) {
                return false;
            }
            // If a release is configured, the message must carry one too; a null or empty EDIFACT
            // release parses to null and makes compareTo throw. A message without the optional
            // BDEW release does not match.
            if (edifactRelease != null
                    && edifactRelease.compareTo(EdifactRelease.parse(messageFormat.getEdifactRelease())) > 0) {
                return false;
            }
            // Example: configured 5.1a against message 5.1b compares equal major and minor, then
            // "a" before "b", so it matches; against 4.9z the major difference is 1 and it fails.
            // A malformed message BDEW release throws out of matches.
            if (bdewRelease != null) {
                final BdewRelease messageBdewRelease = BdewRelease.parse(messageFormat.getBdewRelease());
                if (messageBdewRelease == null || bdewRelease.compareTo(messageBdewRelease) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public TransactionFinder getTransactionFinder() {
        return transactionFinder;
    }

    public TransactionIdentifierFinder getTransactionIdentifierFinder() {
        return transactionIdentifierFinder;
    }

    /**
     * A release of the form digits.digits followed by one letter, e.g. "5.1a" gives major 5, minor
     * 1 and patch "a". "5.1" without a letter is rejected.
     */
    private static class BdewRelease implements Comparable {

        private final static Pattern BDEW_RELEASE_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)([a-zA-Z])");

        private final int major;
        private final int minor;
        private final String patch;

        /**
         * Null or empty input gives null; otherwise the whole string must match the pattern. A
         * digit run too large for an int makes parseInt throw.
         */
        static BdewRelease parse(String bdewRelease) {
            if (bdewRelease != null && bdewRelease.length() > 0) {
                final Matcher matcher = BDEW_RELEASE_PATTERN.matcher(bdewRelease);
                if (matcher.matches()) {
                    return new BdewRelease(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), matcher.group(3));
                }
                throw new IllegalArgumentException("ungültige BDEW-Version: " + bdewRelease);
            }
            return null;
        }

        private BdewRelease(final int major, final int minor, String patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        @Override
        public int compareTo(Object o) {
            if (o == null) {
                throw new NullPointerException();
            } else if (!(o instanceof BdewRelease)) {
                throw new IllegalArgumentException("Zu vergleichendes Objekt gehört nicht zur Klasse "
                        + BdewRelease.class.getSimpleName());
            }
            BdewRelease beBdewRelease = (BdewRelease) o;
            // Both numbers come from digit groups and so are non-negative, which means the
            // subtraction cannot overflow.
            int diff = this.major - beBdewRelease.major;
            if (diff != 0) {
                return diff;
            }
            diff = this.minor - beBdewRelease.minor;
            if (diff != 0) {
                return diff;
            }
            // The patch letter is compared ignoring case, so "5.1A" equals "5.1a".
            return this.patch.compareToIgnoreCase(beBdewRelease.patch);
        }
    }

    /**
     * Any non-empty string is accepted as a release, and it is compared as text apart from the
     * rule for a leading "9".
     */
    private static class EdifactRelease implements Comparable {

        private final String release;

        static EdifactRelease parse(String edifactRelease) {
            if (edifactRelease != null && edifactRelease.length() > 0) {
                return new EdifactRelease(edifactRelease);
            }
            return null;
        }

        private EdifactRelease(String release) {
            this.release = release;
        }

        @Override
        public int compareTo(Object o) {
            if (o == null) {
                throw new NullPointerException();
            } else if (!(o instanceof EdifactRelease)) {
                throw new IllegalArgumentException("Zu vergleichendes Objekt gehört nicht zur Klasse "
                        + EdifactRelease.class.getSimpleName());
            }
            EdifactRelease edifactRelease = (EdifactRelease) o;
            // Releases beginning with "9" are older than all others
            if (this.release.startsWith("9")) {
                if (edifactRelease.release.startsWith("9")) {
                    return this.release.compareToIgnoreCase(edifactRelease.release);
                }
                return -1;
            } else if (edifactRelease.release.startsWith("9")) {
                return 1;
            }
            return this.release.compareToIgnoreCase(edifactRelease.release);
        }
    }
}
