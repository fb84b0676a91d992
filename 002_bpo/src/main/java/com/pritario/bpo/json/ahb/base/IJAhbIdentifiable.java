/*
 * Contract for elements that carry a string id that can be read and replaced.
 */
package com.pritario.bpo.json.ahb.base;

public interface IJAhbIdentifiable {

  String getId();

  void setId(String id);

}
