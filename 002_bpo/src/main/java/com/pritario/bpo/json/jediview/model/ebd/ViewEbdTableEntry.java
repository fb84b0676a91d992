/*
 * Common type for table rows such as ViewEbdStep, ordered against each other through Comparable.
 */
package com.pritario.bpo.json.jediview.model.ebd;

public interface ViewEbdTableEntry extends Comparable<ViewEbdTableEntry>
{

}
