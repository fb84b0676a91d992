/*
 * Describes one named table: description, role, process, activity diagram, an isApi flag, check
 * identifiers, interactor pairs keyed by check identifier, and a mixed list of entries.
 * Constructors copy the incoming collections and store empty ones as null, and the getters turn
 * null back into empty collections, so callers need no null checks. Equality and hashing use only
 * the name, and ordering compares names with null treated as empty. Interactor pairs are the only
 * state that changes after construction, through setInteractorsForCheckIdentifier.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jeditools.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The Lombok required-args constructor takes only prozess and activityDiagram and leaves every
 * other field null or false.
 */
@RequiredArgsConstructor
@Getter
@EqualsAndHashCode(of = "name")
public class EbdcTable implements Comparable<EbdcTable> {
    private String name;
    private String description;
    private boolean isApi;
    @Getter(AccessLevel.NONE)
    private Collection<String> checkidentifier;
    private String role;
    private final String prozess;
    private final String activityDiagram;
    private Map<String, List<InteractorPair>> interactorPairs;
    /**
     * Lombok's getTableEntries returns this field directly, so it is null when no entries were
     * given, unlike the typed accessors below.
     */
    private List<EbdcTableEntry> tableEntries;

    public EbdcTable(String name, String description, Collection<String> checkidentifiers, String role, boolean isApi, String prozess, String activityDiagram,
                     Map<String, List<InteractorPair>> interactorPairs, List<EbdcTableEntry> tableEntries) {
        this.name = name;
        this.description = description;
        // Null or empty identifiers leave the field null; getCheckidentifiers then reports an
        // empty list.
        if (checkidentifiers != null && !checkidentifiers.isEmpty())
            checkidentifier = Collections.unmodifiableList(new ArrayList<>(checkidentifiers));

        this.role = role;
        this.prozess = prozess;
        this.activityDiagram = activityDiagram;
        // The map is copied into a private HashMap, so setInteractorsForCheckIdentifier can change
        // it without touching the caller's map.
        if (interactorPairs != null && !interactorPairs.isEmpty())
            this.interactorPairs = new HashMap<>(interactorPairs);
        if (tableEntries != null && !tableEntries.isEmpty())
            this.tableEntries = Collections.unmodifiableList(new ArrayList<>(tableEntries));
        this.isApi = isApi;
    }

    public EbdcTable(String name, String description, Collection<String> checkidentifier, String role, boolean isApi, String prozess, String activityDiagram,
                     List<EbdcTableEntry> tableEntries) {
        this(name, description, checkidentifier, role, isApi, prozess, activityDiagram, null, tableEntries);
    }

    @Override
    public int compareTo(final EbdcTable that) {
        return Tools.nvl((getName()), "").compareTo(Tools.nvl((that.getName()), ""));
    }

    public String getLabel() {
        // Example: name "E_0001", description "Foo" and role "LF" give "E_0001 - Foo (LF)"; a
        // missing name prints as "0".
        return Tools.nvl(getName(), "0") + " - " + Tools.nvl(getDescription(), "") + role();
    }

    private String role() {
        return getRole() != null ? " (" + getRole() + ")" : "";
    }

    public boolean isEbdTable() {
        // A name starting with "E_" selects this case, and isCodeList is simply its negation.
        return getName().startsWith("E_");
    }

    public boolean isCodeList() {
        return !isEbdTable();
    }

    public Collection<String> getCheckidentifiers() {
        if (this.checkidentifier == null)
            return Collections.emptyList();
        return checkidentifier;
    }

    public Map<String, List<InteractorPair>> getInteractorPairs() {
        if (interactorPairs == null)
            return Collections.emptyMap();
        return Collections.unmodifiableMap(interactorPairs);
    }

    /**
     * A null or empty list removes the identifier, and the map goes back to null once its last key
     * is gone, which keeps the empty-means-null rule of the constructor.
     */
    public void setInteractorsForCheckIdentifier(String checkIdentifier, List<InteractorPair> interactors) {
        if (interactors == null || interactors.isEmpty()) {
            if (interactorPairs != null) {
                interactorPairs.remove(checkIdentifier);
                if (interactorPairs.isEmpty())
                    interactorPairs = null;
            }
        } else {
            if (interactorPairs == null)
                interactorPairs = new HashMap<>();
            interactorPairs.put(checkIdentifier, interactors);
        }
    }

    public List<EbdcCode> getEbdcCodes() {
        if (tableEntries == null)
            return Collections.emptyList();
        return tableEntries.stream().filter(ebdcTableEntry -> ebdcTableEntry instanceof EbdcCode).map(ebdcTableEntry -> (EbdcCode) ebdcTableEntry).collect(Collectors.toList());
    }

    public List<EbdcPruefschritt> getEbdcPruefschritte() {
        if (tableEntries == null)
            return Collections.emptyList();
        return tableEntries.stream().filter(ebdcTableEntry -> ebdcTableEntry instanceof EbdcPruefschritt).map(ebdcTableEntry -> (EbdcPruefschritt) ebdcTableEntry).collect(Collectors.toList());
    }
}
