/*
 * Holds one decision entry: code, description, role, check identifiers, items and interactor pairs
 * grouped under string keys. getInteractors supplies the pairs. If there is no interactor map but
 * the integer-keyed map of role strings is filled, it converts that map into pairs once and clears
 * it, so later calls reuse the result.
 */
package com.pritario.bpo.json.ebdc;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JEbdc {

    private final String code;
    private final String description;
    private final String role;
    private final List<String> checkidentifier;
    /**
     * Neither constructor sets this; it gets values only when Gson fills fields from JSON.
     */
    private Map<Integer, List<String>> piSenderReceiverRoles;
    private Map<String, List<JEbdcInteractorPair>> interactors;
    private final List<JEbdcItem> items;

    public JEbdc(String code, String description, List<String> checkidentifier, String role, Map<String, List<JEbdcInteractorPair>> senderReceiverRoles, List<JEbdcItem> items) {
        this.code = code;
        this.description = description;
        this.checkidentifier = checkidentifier;
        this.role = role;
        // Null and empty input both become null, so getInteractors treats them alike; a filled map
        // is copied shallowly.
        this.interactors = senderReceiverRoles != null && !senderReceiverRoles.isEmpty()
                ? new HashMap<>(senderReceiverRoles) : null;
        this.piSenderReceiverRoles = null;
        this.items = items;
    }

    public Map<String, List<JEbdcInteractorPair>> getInteractors() {
        if ((interactors == null || interactors.isEmpty())
                && piSenderReceiverRoles != null && !piSenderReceiverRoles.isEmpty()) {

            // fallback case
            interactors = new HashMap<>();
            piSenderReceiverRoles.forEach((pi, rolesList) -> {
                // Example: key 3 with ["A#B"] becomes "3" -> [pair("A","B")]; a string without "#"
                // fails with an index exception.
                interactors.put(String.valueOf(pi),
                        rolesList.stream().map(roles -> roles.split("#"))
                                .map(roles -> new JEbdcInteractorPair(roles[0], roles[1]))
                                .collect(Collectors.toList()));
            });
            piSenderReceiverRoles = null;
        }
        if (interactors == null) {
            return Collections.emptyMap();
        }
        // A read-only view, though the lists inside it stay mutable.
        return Collections.unmodifiableMap(interactors);
    }

    public JEbdc(String code, String description, String role, List<String> checkidentifier, List<JEbdcItem> items) {
        this.code = code;
        this.description = description;
        this.role = role;
        this.checkidentifier = checkidentifier;
        this.items = items;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getRole() {
        return role;
    }

    public List<String> getCheckidentifier() {
        return checkidentifier;
    }

    public List<JEbdcItem> getItems() {
        return items;
    }
}
