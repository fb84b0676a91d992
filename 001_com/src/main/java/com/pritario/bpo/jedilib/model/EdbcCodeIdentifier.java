/*
 * Immutable key naming a code within an EBD, plus its description and cluster, with a text label
 * and an ordering by code, then EBD.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

@SuppressWarnings("WeakerAccess")
public class EdbcCodeIdentifier implements Comparable<EdbcCodeIdentifier> {

  private final String ebd;
  private final String code;
  private final String description;
  private final String cluster;

  public EdbcCodeIdentifier(final String edb, final String code, final String description, final String cluster) {
    super();
    ebd = edb;
    this.code = code;
    this.description = description;
    this.cluster = cluster;
  }

  @Override
  public int compareTo(EdbcCodeIdentifier that) {
    // Sorts by the concatenation of code and ebd; Java turns a null part into the text null, so
    // the concatenation itself is never null.
    return ((String) Utils.nvl(getCode() + getEbd(), "")).compareTo((String) Utils.nvl(that.getCode() + that.getEbd(), ""));
  }

  public String getLabel() {
    return getEbdCode() + " - " + Utils.nvl(getDescription(), "");
  }

  /**
   * Joins code and ebd with a colon, for example code A01 and ebd E_0401 give A01:E_0401.
   */
  public String getEbdCode() {
    return Utils.nvl(code, "") + ":" + Utils.nvl(ebd, "");
  }

  public String getEbd() {
    return ebd;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getCluster() {
    return cluster;
  }

}
