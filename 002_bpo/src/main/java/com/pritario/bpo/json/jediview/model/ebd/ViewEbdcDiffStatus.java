/*
 * The four outcomes of comparing an old and a new table or entry version.
 */
package com.pritario.bpo.json.jediview.model.ebd;

public enum ViewEbdcDiffStatus
{
  DELETED, NEW, SAME, DIFFERENT
}
