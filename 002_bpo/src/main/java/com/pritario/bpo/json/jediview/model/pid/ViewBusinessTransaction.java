/*
 * Holds a business transaction's description, its strom and gas flags and its use cases, with
 * value equality over all four fields.
 */
package com.pritario.bpo.json.jediview.model.pid;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ViewBusinessTransaction {
  private final String description;
  private final Boolean strom;
  private final Boolean gas;
  private final Collection<ViewUseCase> useCases;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ViewBusinessTransaction that = (ViewBusinessTransaction) o;
    if (!Objects.equals(description, that.description)) {
      return false;
    }
    if (!Objects.equals(strom, that.strom)) {
      return false;
    }
    if (!Objects.equals(gas, that.gas)) {
      return false;
    }
    // Use cases compare with ViewUseCase.equals, which ignores actions, order, interactor pairs
    // and ebds, so transactions that differ only there are equal.
    return Objects.equals(useCases, that.useCases);
  }
}
