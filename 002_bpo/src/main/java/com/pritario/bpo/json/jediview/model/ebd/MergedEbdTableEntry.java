/*
 * Holds the old and new version of one table entry with the diff status between them; all fields
 * are set once in the constructor and read through Lombok getters.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MergedEbdTableEntry
{
  private final ViewEbdTableEntry oldTableEntry;
  private final ViewEbdTableEntry newTableEntry;

  private final ViewEbdcDiffStatus status;

  public MergedEbdTableEntry(final ViewEbdTableEntry oldTableEntry, final ViewEbdTableEntry newTableEntry, final ViewEbdcDiffStatus status)
  {
    this.oldTableEntry = oldTableEntry;
    this.newTableEntry = newTableEntry;
    this.status = status;
  }
}
