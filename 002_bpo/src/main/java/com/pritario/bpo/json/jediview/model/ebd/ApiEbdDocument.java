/*
 * API view of an EBD document that copies its release date, BDEW version and flags and derives a
 * string key from them. Instances sort by BDEW version first and then by release date, both
 * compared through Utils.compare.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;

@Getter
public class ApiEbdDocument implements Comparable<ApiEbdDocument> {

  final Date release;
  final String bdewVersion;
  final String key;
  final boolean isNewVersion;
  final boolean isKonsultation;

  public ApiEbdDocument(ViewEbdDocument ebdcDocument) {
    this.release = ebdcDocument.getRelease();
    this.bdewVersion = ebdcDocument.getBdewVersion();
    this.isNewVersion = ebdcDocument.isNewVersion();
    this.isKonsultation = ebdcDocument.isKonsultation();
    this.key = getKey(ebdcDocument);
  }

  public static String getKey(ViewEbdDocument ebdcDocument) {
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    // Version text directly followed by eight digits for year, month and day. ApiEbdDiffIndex uses
    // this same method for its left and right keys, so the keys match those of the listed
    // documents.
    return ebdcDocument.getBdewVersion() + dateFormatter.format(ebdcDocument.getRelease());
  }

  @Override
  public int compareTo(final ApiEbdDocument other) {
    int c = Utils.compare(bdewVersion, other.bdewVersion);
    if (c != 0) {
      return c;
    }
    return Utils.compare(release, other.release);
  }
}
