/*
 * Holds one PID document release, whose identity is its BDEW version together with its release
 * date.
 */
package com.pritario.bpo.json.jediview.model.pid;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ViewPidDocument {
  private final String bdewVersion;
  private final Date release;
  private final Date activationDate;
  private final Collection<ViewBusinessProcess> businessProcesses;
  private final Boolean isKonsultation;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ViewPidDocument that = (ViewPidDocument) o;
    // Only version and release count, as in hashCode. Two documents with the same pair are equal
    // even if their processes or other fields differ.
    if (!Objects.equals(bdewVersion, that.bdewVersion)) {
      return false;
    }
    return Objects.equals(release, that.release);
  }

  @Override
  public int hashCode() {
    return Objects.hash(bdewVersion, release);
  }
}
