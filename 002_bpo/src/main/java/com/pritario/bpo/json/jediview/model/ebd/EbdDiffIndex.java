/*
 * Holds the two side labels and a copied, read-only list of merged tables from one comparison.
 * Callers read either the non-API or the API tables through a filter on each table's API flag.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Ergebnis eines Vergleichs zweier EBD-Dokumente.
 *
 */
@Getter
public class EbdDiffIndex {

  private final String leftLabel;
  private final String rightLabel;
  private final Collection<MergedEbdTable> mergedEbdTables;

  public EbdDiffIndex(String oldConfigurationLabel, String newConfigurationLabel,
      Collection<MergedEbdTable> mergedEbdTables) {
    leftLabel = oldConfigurationLabel;
    rightLabel = newConfigurationLabel;
    // Copied before wrapping, so later changes to the caller's collection do not show in this
    // index.
    this.mergedEbdTables = Collections.unmodifiableList(new ArrayList<>(mergedEbdTables));

  }

  public Collection<MergedEbdTable> getMergedEbdTables() {
    return getMergedEbdTables(false);
  }

  /**
   * Builds a new list on each call. The no-argument getter returns only the tables whose API flag
   * is false.
   */
  public Collection<MergedEbdTable> getMergedEbdTables(boolean isApi) {
    return mergedEbdTables.stream()
        .filter(u -> isApi == u.isApi())
        .collect(Collectors.toList());
  }
}
