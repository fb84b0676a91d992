/*
 * Holds one use case; the Lombok constructor takes its ten fields in declaration order.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.pritario.bpo.jedilib.model.InteractorPair;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ViewUseCase {
  private final String checkIdentifier;
  private final String description;
  private final Boolean strom;
  private final Boolean gas;
  private final Boolean erzeugung;
  private final Boolean verbrauch;
  private final Collection<String> actions;
  private final String order;
  private final Collection<InteractorPair> interactorPairs;
  private final Collection<String> ebds;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ViewUseCase that = (ViewUseCase) o;
    // Equality uses only the identifier, the description and the four flags, the same six fields
    // that hashCode hashes. Actions, order, interactor pairs and ebds do not count.
    if (!Objects.equals(checkIdentifier, that.checkIdentifier)) {
      return false;
    }
    if (!Objects.equals(strom, that.strom)) {
      return false;
    }
    if (!Objects.equals(gas, that.gas)) {
      return false;
    }
    if (!Objects.equals(verbrauch, that.verbrauch)) {
      return false;
    }
    if (!Objects.equals(erzeugung, that.erzeugung)) {
      return false;
    }
    return Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(checkIdentifier, description, strom, gas, erzeugung, verbrauch);
  }

  /**
   * Replaces the Lombok getter so callers never see null. The empty list returned is immutable,
   * while a non-null collection is returned as stored.
   */
  public Collection<InteractorPair> getInteractorPairs() {
    if (interactorPairs == null) {
      return Collections.emptyList();
    }
    return interactorPairs;
  }

  /**
   * Handles null the same way as getInteractorPairs; getEbds has no such handling and can still
   * return null.
   */
  public Collection<String> getActions() {
    if (actions == null) {
      return Collections.emptyList();
    }
    return actions;
  }
}
