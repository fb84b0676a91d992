package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jeditools.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A table identified only by its name: equals, hashCode and compareTo all use it. A name starting
 * with "E_" marks an EBD; any other name marks a code list.
 */
@SuppressWarnings({ "DefaultAnnotationParam", "WeakerAccess" })
public class EbdcTable implements Comparable<EbdcTable> {

  /**
   * Der Name der Tabelle (E_0501 bzw. 0501).
   */
  private String name;

  /**
   * Der Code der Tabelle (E_0501 bzw. 0501).
   *
   * @deprecated Wird in die name-property uebernommen.
   */
  @Deprecated
  private String code;

  /**
   * Die Beschreibung der Tabelle als Freitext.
   */
  private String description;

  /**
   * Die Checkidentifikatoren (AHB) der Tabelle.
   */
  private Collection<String> checkidentifier;

  /**
   * Die Rolle, wenn IMD, CCI, ... geprüft werden.
   */
  private String role;

  /**
   * Der Prozess (AHB-Prozessname).
   */
  private final String prozess;

  /**
   * Der/Die Name(n) des/der AktivityDiagrammes (AD).
   */
  private final String activityDiagram;

  /**
   * Zuordnung aus AHB.
   *
   * @deprecated Die PI(S/R)-Rollen werden in eine neue Datenstruktur als InteractorPairs {@link #interactorPairs} abgelegt.
   *
   * @see #interactorPairs
   */
  @Deprecated
  private Map<String, List<String>> piSenderReceiverRoles;

  /**
   * Zuordnung der InteractorPairs je Pruefidentifikator.
   *
   * @see InteractorPair
   */
  private Map<String, List<InteractorPair>> interactorPairs;

  /**
   * @deprecated Die Werte werden in eine neue Datenstruktur als EbdcCode Liste {@link #tableEntries} verschoben.
   */
  @Deprecated
  private List<EbdcItem> items;

  /**
   * Liste von EbdcCode oder EbdcPruefschritt.
   */
  private List<EbdcTableEntry> tableEntries;

  /**
   * Konstruktor ohne InteractorPairs.
   *
   * @param name           See {@link EbdcTable#name}
   * @param description    See {@link EbdcTable#description}
   * @param checkidentifiers See {@link EbdcTable#checkidentifier}
   * @param role           See {@link EbdcTable#role}
   * @param prozess        See {@link EbdcTable#prozess}
   * @param activityDiagram See {@link EbdcTable#activityDiagram}
   * @param tableEntries   See {@link EbdcTable#tableEntries}
   */
  public EbdcTable(String name, String description, Collection<String> checkidentifiers, String role, String prozess,
      String activityDiagram, List<EbdcTableEntry> tableEntries)
  {
    // Starts without interactor pairs; they can be added later through
    // setInteractorsForCheckIdentifier.
    this(name, description, checkidentifiers, role, prozess, activityDiagram, null, tableEntries);
  }

  /**
   * Konstruktor.
   *
   * @param name           See {@link EbdcTable#name}
   * @param description    See {@link EbdcTable#description}
   * @param checkidentifiers See {@link EbdcTable#checkidentifier}
   * @param role           See {@link EbdcTable#role}
   * @param prozess        See {@link EbdcTable#prozess}
   * @param activityDiagram See {@link EbdcTable#activityDiagram}
   * @param interactorPairs See {@link EbdcTable#interactorPairs}
   * @param tableEntries   See {@link EbdcTable#tableEntries}
   */
  public EbdcTable(
      String name,
      String description,
      Collection<String> checkidentifiers,
      String role,
      String prozess,
      String activityDiagram,
      Map<String, List<InteractorPair>> interactorPairs,
      List<EbdcTableEntry> tableEntries)
  {
    this.name = name;
    this.description = description;
    // Null or empty input is stored as null, and the getters turn null back into empty results.
    // The copy is unmodifiable, so later changes to the caller's collection do not reach this
    // table.
    if (checkidentifiers != null && !checkidentifiers.isEmpty()) {
      this.checkidentifier = Collections.unmodifiableList(new ArrayList<>(checkidentifiers));
    }
    this.role = role;
    this.prozess = prozess;
    this.activityDiagram = activityDiagram;
    // Copied into a modifiable map because setInteractorsForCheckIdentifier adds and removes
    // entries later.
    if (interactorPairs != null && !interactorPairs.isEmpty()) {
      this.interactorPairs = new HashMap<>(interactorPairs);
    }

    if (tableEntries != null && !tableEntries.isEmpty()) {
      this.tableEntries = Collections.unmodifiableList(new ArrayList<>(tableEntries));
    }
  }

  @Override
  public int compareTo(EbdcTable that) {
    // A null name compares as the empty string, so it sorts before every non-empty name.
    return ((String) Tools.nvl(getName(), "")).compareTo((String) Tools.nvl(that.getName(), ""));
  }

  public String getLabel() {
    // Example: name "E_0501", description null and role "NB" give "E_0501 -  (NB)". A missing name
    // shows as "0".
    return Tools.nvl(getName(), "0") + " - " + Tools.nvl(getDescription(), "") + role();
  }

  private String role() {
    return getRole() != null ? (" (" + getRole() + ")") : "";
  }

  /**
   * @return True, wenn die Tabelle eine Codeliste und keine EBD ist.
   * @see #isEbdTable()
   */
  public boolean isCodeList() {
    return !isEbdTable();
  }

  /**
   * @return True, wenn die Tabelle eine EBD beinhaltet, andernfalls False.
   * @see #isCodeList()
   */
  public boolean isEbdTable() {
    // Requires a non-null name, which the two-argument constructor does not set.
    return getName().startsWith("E_");
  }

  public Collection<String> getCheckidentifiers() {
    if (this.checkidentifier == null) {
      return Collections.emptyList();
    }
    return this.checkidentifier;
  }

  public Map<String, List<InteractorPair>> getInteractorPairs() {
    if (interactorPairs == null) {
      return Collections.emptyMap();
    }
    // Read-only view; changes go through setInteractorsForCheckIdentifier.
    return Collections.unmodifiableMap(interactorPairs);
  }

  // A null or empty list removes the entry for the identifier. When no entry is left, the map goes
  // back to null, so null stays the only form of "no pairs". The list is stored as given.
  public void setInteractorsForCheckIdentifier(String checkIdentifier, List<InteractorPair> interactors) {
    if (interactors != null && !interactors.isEmpty()) {
      if (interactorPairs == null) {
        interactorPairs = new HashMap<>();
      }
      interactorPairs.put(checkIdentifier, interactors);
    }
    else if (interactorPairs != null) {
      interactorPairs.remove(checkIdentifier);

      if(interactorPairs.isEmpty()) {
        interactorPairs = null;
      }
    }
  }

  public List<EbdcCode> getEbdcCodes() {
    if (tableEntries == null) {
      return Collections.emptyList();
    }
    // Keeps table order and skips entries of other types, such as EbdcText. Builds a new list on
    // each call.
    return tableEntries.stream().filter(ebdcTableEntry -> ebdcTableEntry instanceof EbdcCode)
        .map(ebdcTableEntry -> (EbdcCode) ebdcTableEntry).collect(Collectors.toList());
  }

  public List<EbdcPruefschritt> getEbdcPruefschritte() {
    if(tableEntries == null) {
      return Collections.emptyList();
    }
    return tableEntries.stream().filter(ebdcTableEntry -> ebdcTableEntry instanceof EbdcPruefschritt)
        .map(ebdcTableEntry -> (EbdcPruefschritt) ebdcTableEntry).collect(Collectors.toList());
  }

  /**
   * Überführt veraltete Felder des geparsten JSON in die aktuellen Datenstrukturen.
   */
  protected void validateJsonInstance() {
    // The deprecated code always overrides the name.
    if (this.code != null) {
      this.name = this.code;
      this.code = null;
    }

    if ((this.interactorPairs == null || this.interactorPairs.isEmpty()) && piSenderReceiverRoles != null && !piSenderReceiverRoles.isEmpty()) {
      this.interactorPairs = new HashMap<>();
      // Each role string is split at "#" into the two InteractorPair arguments, e.g. "A#B" gives
      // InteractorPair("A", "B"). A string without "#" throws ArrayIndexOutOfBoundsException.
      piSenderReceiverRoles.forEach((pi, rolesList) -> interactorPairs.put(pi,
          rolesList.stream().map(roles -> roles.split("#")).map(roles -> new InteractorPair(roles[0], roles[1]))
              .collect(Collectors.toList())));
      this.piSenderReceiverRoles = null;
    }

    // Items with a code become EbdcCode entries and all others become EbdcPruefschritt entries, in
    // item order.
    if((tableEntries == null || tableEntries.isEmpty()) && this.items != null && !this.items.isEmpty()) {
      this.tableEntries = new ArrayList<>();
      this.items.forEach(ebdcItem -> {
        if(ebdcItem.getCode() != null) {
          // Conditions are joined without a separator, e.g. ["A", "B"] gives "AB".
          StringBuilder condition = new StringBuilder("");
          List<String> conditionList = ebdcItem.getConditions();
          if(conditionList != null) {
            conditionList.forEach(condition::append);
          }
          EbdcCode.StatusEnum codeStatusEnum = null;
          // Any state other than "Required" or "Optional" leaves the status null. A null state
          // throws NullPointerException here.
          if(ebdcItem.getState().equals("Required")) {
            codeStatusEnum =  EbdcCode.StatusEnum.Required;
          }
          if(ebdcItem.getState().equals("Optional")) {
            codeStatusEnum = EbdcCode.StatusEnum.Optional;
          }

          this.tableEntries.add(new EbdcCode(ebdcItem.getCode(), ebdcItem.getDescription(), codeStatusEnum, ebdcItem.getExpression(), condition.toString()));
        } else {
          this.tableEntries.add(new EbdcPruefschritt(ebdcItem.getNr(),
              ebdcItem.getSchritt(),
              null,
              ebdcItem.getCodeJa(),
              ebdcItem.getErgebnisJa(),
              ebdcItem.getClusterJa(),
              ebdcItem.getDescriptionJa(),
              ebdcItem.getCodeNein(),
              ebdcItem.getErgebnisNein(),
              ebdcItem.getClusterNein(),
              ebdcItem.getDescriptionNein()
          ));
        }
      });

      this.items = null;
    }
  }

  @SuppressWarnings("unused")
  public EbdcTable(String prozess, String activityDiagram) {
    super();
    this.prozess = prozess;
    this.activityDiagram = activityDiagram;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof EbdcTable)) return false;
    final EbdcTable other = (EbdcTable) o;
    // canEqual lets a subclass refuse equality with a plain EbdcTable, which keeps equals
    // symmetric.
    if (!other.canEqual(this)) return false;
    final Object this$name = this.getName();
    final Object other$name = other.getName();
    if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
    return true;
  }

  @SuppressWarnings("squid:S1126")
  protected boolean canEqual(final Object other) {
    return other instanceof EbdcTable;
  }

  @SuppressWarnings("squid:S1126")
  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $name = this.getName();
    // Example: a null name gives 1 * 59 + 43 = 102.
    result = result * PRIME + ($name == null ? 43 : $name.hashCode());
    return result;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }

  public String getRole() {
    return this.role;
  }

  public String getProzess() {
    return this.prozess;
  }

  public String getActivityDiagram() {
    return this.activityDiagram;
  }

  public List<EbdcTableEntry> getTableEntries() {
    // Returns null, not an empty list, when the table has no entries.
    return this.tableEntries;
  }
}
