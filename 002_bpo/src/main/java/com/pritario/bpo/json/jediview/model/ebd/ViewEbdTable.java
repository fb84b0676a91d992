/*
 * Immutable view of one EBD table's metadata: name, description, check identifiers, role,
 * interactor pairs, API flag, process and business case. Equality, hash code and ordering all rest
 * on the table name only.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.model.InteractorPair;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@EqualsAndHashCode(of = "tableName")
public class ViewEbdTable implements Comparable<ViewEbdTable>
{
  String tableName;
  String description;
  Collection<String> checkIdentifiers;
  String role;
  Map<String,List<InteractorPair>> interactorPairs;
  @Getter(AccessLevel.NONE)
  Boolean isApi;
  String process;
  String businessCase;

  @Override
  public int compareTo(final ViewEbdTable o)
  {
    return getTableName().compareTo(o.getTableName());
  }

  @Override
  public String toString()
  {
    // Role, process and business case are joined with no separator between them; a null
    // checkIdentifiers makes String.join throw.
    return "[" + getTableName() + ", '" + getDescription() + "', (" + String.join(", ", getCheckIdentifiers()) + "), " + getRole() + getProcess() + getBusinessCase() + "]";
  }

  /**
   * Boxed value, may be null.
   */
  public Boolean isApi()
  {
    return isApi;
  }
}
