/*
 * Marks an identifiable element that reports whether it is a group or a segment.
 */
package com.pritario.bpo.json.ahb.base;

public interface IJAhbGroupOrSegment extends IJAhbIdentifiable {

  boolean isGroup();

}
