/*
 * Pairs the old and new versions of one EBD table with a diff status and the merged list of its
 * entries. Each of the four Diffed predicates compares the stored status with one enum constant,
 * so a null status makes every one of them false. Instances sort by table name alone.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.tools.Diffed;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class MergedEbdTable implements Comparable<MergedEbdTable>, Diffed
{
  private final String tableName;

  private final ViewEbdTable oldTable;
  private final ViewEbdTable newTable;

  @Getter(AccessLevel.NONE)
  private final Boolean isApi;

  private final ViewEbdcDiffStatus status;

  private final List<MergedEbdTableEntry> mergedEbdTableEntries;

  /**
   * Returns the boxed value as stored, so it can be null; Lombok's getter is switched off so the
   * accessor is named isApi and not getIsApi.
   */
  public Boolean isApi()
  {
    return isApi;
  }

  @Override
  public boolean isNew()
  {
    return status == ViewEbdcDiffStatus.NEW;
  }

  @Override
  public boolean isDeleted()
  {
    return status == ViewEbdcDiffStatus.DELETED;
  }

  @Override
  public boolean isChanged()
  {
    return status == ViewEbdcDiffStatus.DIFFERENT;
  }

  @Override
  public boolean isSame()
  {
    return status == ViewEbdcDiffStatus.SAME;
  }

  /**
   * Two merged tables with the same name compare as equal whatever their status or entries; a null
   * name on either side throws NullPointerException.
   */
  @Override
  public int compareTo(final MergedEbdTable o)
  {
    return getTableName().compareTo(o.getTableName());
  }

  public MergedEbdTable(final String tableName, final ViewEbdTable oldTable, final ViewEbdTable newTable, final Boolean isApi, final ViewEbdcDiffStatus status, final List<MergedEbdTableEntry> mergedEbdTableEntries)
  {
    this.tableName = tableName;
    this.oldTable = oldTable;
    this.newTable = newTable;
    this.isApi = isApi;
    this.status = status;
    this.mergedEbdTableEntries = mergedEbdTableEntries;
  }
}
