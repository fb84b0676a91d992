/*
 * Compares two view EBD documents and holds the keys of both sides plus the resulting diff index.
 * The constructor converts each view document into an EbdcDocument and runs EbdDiffTool over them.
 * It then wraps the merged tables in an EbdDiffIndex labelled with each side's BDEW version and
 * short release date.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import com.pritario.bpo.jedilib.model.EbdcDocument;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;

@Getter
public class ApiEbdDiffIndex {

  final String leftKey;
  final String rightKey;
  final EbdDiffIndex ebdDiffIndex;

  public ApiEbdDiffIndex(ViewEbdDocument oldDocument, ViewEbdDocument newDocument) {
    leftKey = ApiEbdDocument.getKey(oldDocument);
    rightKey = ApiEbdDocument.getKey(newDocument);
    Collection<MergedEbdTable> mergedEbdTables = new EbdDiffTool().getMergedEbdTables(
        convertViewToEbdDocument(oldDocument),
        convertViewToEbdDocument(newDocument));
    // Stays null rather than holding an empty index when the tool finds no EBD tables in either
    // document, because every table on either side yields one merged entry.
    ebdDiffIndex = mergedEbdTables.isEmpty() ? null
        : new EbdDiffIndex(getEbdLabel(oldDocument), getEbdLabel(newDocument), mergedEbdTables);
  }


  private static EbdcDocument convertViewToEbdDocument(ViewEbdDocument codelist) {
    return new EbdcDocument(codelist.getRelease(), codelist.getBdewVersion(), new ArrayList<>(codelist.getEbdTables()));
  }
  private String getEbdLabel(ViewEbdDocument ebdDocument){
    // Date part uses the default locale's short format, so the label text depends on the running
    // JVM.
    return ebdDocument.getBdewVersion() + " ("
        + DateFormat.getDateInstance(DateFormat.SHORT).format(ebdDocument.getRelease()) + ")";
  }
}
