/*
 * Holds the listed EBD documents together with the diff indexes computed between them, both set
 * through the constructor.
 */
package com.pritario.bpo.json.jediview.model.ebd;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ApiEbdDocumentSummary {

  private final List<ApiEbdDocument> ebdDocuments;
  private final List<ApiEbdDiffIndex> ebdDiffIndexes;

}
