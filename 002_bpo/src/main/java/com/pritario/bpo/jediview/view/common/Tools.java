/*
 * Sets both the preferred and the current width of a table column to one size.
 */
package com.pritario.bpo.jediview.view.common;

import javax.swing.table.TableColumn;

public class Tools {

	public static void setColumnSize(TableColumn tableColumn, int size) {
		tableColumn.setPreferredWidth(size);
		tableColumn.setWidth(size);
	}
}
