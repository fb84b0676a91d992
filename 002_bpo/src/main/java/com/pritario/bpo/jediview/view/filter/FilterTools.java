/*
 * Static filters that narrow the merged check identifiers of an AhbDiffIndex to those whose left
 * or right AhbMessage fits the selected media, market roles and business processes. The two public
 * list builders take the left and right ViewConfiguration from a DiffConfigInput or a Model and
 * pass them to one of two private getCheckIdentifierList overloads. Those overloads test each
 * identifier with the per-message predicates further down and drop duplicates. The medium test
 * returns true to hide a message, while the role and process tests return true to keep one, so
 * callers negate only the medium result.
 */
package com.pritario.bpo.jediview.view.filter;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.jedilib.view.diff.DiffConfigInput;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FilterTools {

    /**
     * Keeps identifiers whose message passes the medium test on at least one side. The early
     * return matters: with no medium allowed, filterCheckIdentifierByMedium still passes messages
     * that carry neither medium, so without it such identifiers would be kept.
     */
    public static List<CheckIdentifier> getCheckIdentifierByMedium(
            final DiffConfigInput<ViewConfiguration> diffConfig,
            final AhbDiffIndex ahbDiffIndex,
            final List<Medium> currentAllowedMediums) {
        if (currentAllowedMediums.isEmpty()) {
            return Collections.emptyList();
        }
        final ViewConfiguration leftHandConfig = diffConfig.getLeftMessage();
        final ViewConfiguration rightHandConfig = diffConfig.getRightMessage();
        return getCheckIdentifierList(leftHandConfig, rightHandConfig, ahbDiffIndex, currentAllowedMediums);
    }

    /**
     * Applies the medium, role and process filters together, taking both configurations and the
     * index from the model.
     */
    public static List<CheckIdentifier> getAllFilteredCheckIdentifiers(final Model model,
                                                                       final List<Medium> currentAllowedMediums,
                                                                       final List<String> allowedRoles,
                                                                       final List<String> allowedProcess) {
        final ViewConfiguration leftHandConfig = model.getLeftMessage();
        final ViewConfiguration rightHandConfig = model.getRightMessage();
        final AhbDiffIndex ahbDiffIndex = model.getAhbDiffIndex();
        return getCheckIdentifierList(leftHandConfig, rightHandConfig,
                ahbDiffIndex, currentAllowedMediums, allowedRoles, allowedProcess);
    }

    private static List<CheckIdentifier> getCheckIdentifierList(final ViewConfiguration leftHandConfig,
                                                                final ViewConfiguration rightHandConfig,
                                                                final AhbDiffIndex ahbDiffIndex,
                                                                final List<Medium> currentAllowedMediums,
                                                                final List<String> allowedRoles,
                                                                final List<String> allowedProcess) {
        // An identifier present on both sides passes when each of the three tests is met by either
        // side, and the sides may differ: a left message in an allowed medium plus a right message
        // with an allowed role is enough.
        return ahbDiffIndex.getMergedIdentifiers().stream()
                .filter(u -> {
                    String identifier = u.getIdentifier();
                    final AhbMessage rightAhbMessage = rightHandConfig.getAhbMessage(identifier);
                    final AhbMessage leftAhbMessage = leftHandConfig.getAhbMessage(identifier);
                    if (rightAhbMessage != null
                            && leftAhbMessage != null) {
                        return (!filterCheckIdentifierByMedium(rightAhbMessage, currentAllowedMediums)
                                || !filterCheckIdentifierByMedium(leftAhbMessage, currentAllowedMediums))
                                && (filterCheckIdentifierByRole(rightAhbMessage, allowedRoles)
                                || filterCheckIdentifierByRole(leftAhbMessage, allowedRoles))
                                && (filterCheckIdentifierByProcess(leftAhbMessage, allowedProcess)
                                || filterCheckIdentifierByProcess(rightAhbMessage, allowedProcess));
                    } else if (leftAhbMessage != null) {
                        return !filterCheckIdentifierByMedium(leftAhbMessage, currentAllowedMediums)
                                && filterCheckIdentifierByRole(leftAhbMessage, allowedRoles)
                                && filterCheckIdentifierByProcess(leftAhbMessage, allowedProcess);
                    } else if (rightAhbMessage != null) {
                        return !filterCheckIdentifierByMedium(rightAhbMessage, currentAllowedMediums)
                                && filterCheckIdentifierByRole(rightAhbMessage, allowedRoles)
                                && filterCheckIdentifierByProcess(rightAhbMessage, allowedProcess);
                    }
                    // Found on neither side: the identifier is kept here, whereas the medium-only
                    // overload drops it because a null message counts as hidden.
                    return true;
                })
                .distinct().collect(Collectors.toList());
    }

    private static List<CheckIdentifier> getCheckIdentifierList(final ViewConfiguration leftHandConfig,
                                                                final ViewConfiguration rightHandConfig,
                                                                final AhbDiffIndex ahbDiffIndex,
                                                                final List<Medium> currentAllowedMediums) {
        // Only the medium test applies here; a side without a message counts as hidden, so an
        // identifier needs a passing message on at least one side.
        return ahbDiffIndex.getMergedIdentifiers()
                .stream()
                .filter(u -> {
                    String id = u.getIdentifier();
                    return !filterCheckIdentifierByMedium(leftHandConfig.getAhbMessage(id), currentAllowedMediums)
                            || !filterCheckIdentifierByMedium(rightHandConfig.getAhbMessage(id), currentAllowedMediums);
                })
                .distinct().collect(Collectors.toList());
    }

    // Returns true when the message should be hidden: it is missing, or it has a medium but none that is allowed.
    public static Boolean filterCheckIdentifierByMedium(final AhbMessage message, final List<Medium> currentAllowedMediums) {
        if (message == null) {
            return true;
        }
        final boolean hasStrom = message.isStrom();
        final boolean hasGas = message.isGas();
        // Example: a gas-only message with allowed [STROM] skips both inner returns and is hidden.
        // A message with neither medium is shown whatever the list holds, even when it is empty.
        if (hasStrom || hasGas) {
            if (hasStrom && currentAllowedMediums.contains(Medium.STROM)) {
                return false;
            }
            if (hasGas && currentAllowedMediums.contains(Medium.GAS)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the interactors without a null check on the message; the combined filter calls it only
     * for a side whose message is non-null.
     */
    public static boolean filterCheckIdentifierByRole(final AhbMessage message,
                                                      final List<String> allowedRoles) {
        return filterCheckIdentifierByRole(null, message.getInteractors(), allowedRoles);
    }

    public static boolean filterCheckIdentifierByRole(final List<InteractorPair> interactors,
                                                      final List<String> allowedRoles) {
        return filterCheckIdentifierByRole(null, interactors, allowedRoles);
    }

    /**
     * Keeps a message when no role can be read from it, that is, when it has no interactors or a
     * pair lacks a sender or recipient. Otherwise at least one role of its pairs must be allowed
     * and, when identifier is non-null, that identifier must also appear among the roles. Example:
     * pairs [(lf, nb)] with allowed [nb] give roles [lf, nb] and true; with identifier msb the
     * result is false.
     */
    public static boolean filterCheckIdentifierByRole(final String identifier,
                                                      final List<InteractorPair> interactors,
                                                      final List<String> allowedRoles) {
        // No allowed role hides every message, and this is checked before the interactors, so even
        // messages without pairs are hidden.
        if (allowedRoles.isEmpty()) {
            return false;
        } else if (interactors.isEmpty()) {
            return true;
        } else if (interactors.stream().anyMatch(u -> u.getRecipient() == null
                || u.getSender() == null)) {
            return true;
        }
        final List<String> roles = getInteractors(interactors);

        return identifier == null ? roles.stream().anyMatch(allowedRoles::contains) :
                roles.stream().anyMatch(allowedRoles::contains)
                        && roles.stream().anyMatch(u -> u.equals(identifier));
    }

    /**
     * Example: [(lf, nb), (nb, msb)] collects the senders lf and nb, then the recipients nb and
     * msb, and distinct keeps first occurrences, giving [lf, nb, msb]. A pair without a sender or
     * recipient contributes only the part it has.
     */
    public static List<String> getInteractors(final List<InteractorPair> interactors) {
        if (interactors == null || interactors.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> roles = new ArrayList<>();
        interactors.stream()
                .filter(InteractorPair::hasSender)
                .map(InteractorPair::getSender)
                .forEach(roles::add);

        interactors.stream().
                filter(InteractorPair::hasRecipient)
                .map(InteractorPair::getRecipient)
                .forEach(roles::add);
        return roles
                .stream().distinct().collect(Collectors.toList());
    }

    /**
     * Like the role test, an empty allowed list or a missing message hides the message, while a
     * message without business processes is kept.
     */
    public static boolean filterCheckIdentifierByProcess(final AhbMessage message, final List<String> allowedProcess) {
        if (allowedProcess.isEmpty() || message == null) {
            return false;
        }
        final List<String> businessProcesses = message.getBusinessProcesses();
        if (businessProcesses.isEmpty()) {
            return true;
        }

        // Processes match when they are equal after removing space characters only, so "A B"
        // matches "AB" but tabs are left in place.
        return businessProcesses.stream()
                .anyMatch(u -> allowedProcess.stream().anyMatch(i -> i.replaceAll(" ", "")
                        .equals(u.replaceAll(" ", ""))));
    }
}
