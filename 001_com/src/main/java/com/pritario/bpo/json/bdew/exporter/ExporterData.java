package com.pritario.bpo.json.bdew.exporter;

import com.pritario.bpo.json.bdew.Sparte;

import java.util.List;

/**
 * <p>
 * This interface provides a defined way of supplying data for the exporter.
 * </p>
 *
 * @param <T> The record type of this data.
 */
public interface ExporterData<T extends ExporterRecord<T>> {

  /**
   * @return The root DB entries of this {@link ExporterData data}. If there is only one root element, this should be returned.
   */
  List<T> getRoots();

  /**
   * @return The <tt>Sparte</tt> this entities belong to
   */
  Sparte getSparte();

}
