/*
 * Holds a business process's description, its strom and gas flags and its transactions, with value
 * equality over all four fields.
 */
package com.pritario.bpo.json.jediview.model.pid;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ViewBusinessProcess {
  private final String description;
  private final Boolean strom;
  private final Boolean gas;
  private final Collection<ViewBusinessTransaction> businessTransactions;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ViewBusinessProcess that = (ViewBusinessProcess) o;
    if (!Objects.equals(description, that.description)) {
      return false;
    }
    if (!Objects.equals(strom, that.strom)) {
      return false;
    }
    if (!Objects.equals(gas, that.gas)) {
      return false;
    }
    // Collections compare with their own equals, so element order counts when both are Lists.
    // Nested transactions are compared field by field in turn.
    return Objects.equals(businessTransactions, that.businessTransactions);
  }
}
