/*
 * Describes one EBD document version for the code list view: its release date, BDEW version
 * string, flags for a new version and a consultation, and its tables. The type is fixed to APIEBD
 * for every instance.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.model.EbdcTable;
import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

@Getter
public class ViewEbdDocument implements ViewCodelisten
{
  final ViewCodelisten.Type type = Type.APIEBD;

  final Date release;
  final String bdewVersion;
  final boolean isNewVersion;
  final boolean isKonsultation;
  final Collection<EbdcTable> ebdTables;

  public ViewEbdDocument(final Date release, final String bdewVersion, final Collection<EbdcTable> ebdTables, final boolean isNewVersion, final boolean isKonsultation)
  {
    this.release = release;
    this.bdewVersion = bdewVersion;
    this.ebdTables = ebdTables;
    this.isNewVersion = isNewVersion;
    this.isKonsultation = isKonsultation;
  }

  /**
   * Gives an empty list in place of null so callers can iterate without a check; a non-null
   * collection is returned as passed to the constructor.
   */
  public Collection<EbdcTable> getEbdTables()
  {
    return ebdTables == null ? Collections.emptyList() : ebdTables;
  }
}
