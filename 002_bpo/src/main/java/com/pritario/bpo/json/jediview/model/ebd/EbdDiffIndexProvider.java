package com.pritario.bpo.json.jediview.model.ebd;

/**
 * Provides a {@link EbdDiffIndex}.
 */
public interface EbdDiffIndexProvider {

  /**
   * Returns a {@link EbdDiffIndex}.
   *
   * @return the diff index
   */
  EbdDiffIndex getEbdDiffIndex();

}
