/*
 * Extends JTable with the same constructors and adds a scroll that tries to place a rectangle
 * mid-view instead of merely making it visible.
 */
package com.pritario.bpo.jedilib.view;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JEdiTable extends JTable {

  public JEdiTable() {
    super();
  }

  public JEdiTable(int numRows, int numColumns) {
    super(numRows, numColumns);
  }

  public JEdiTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
  }

  public JEdiTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }

  public JEdiTable(TableModel dm) {
    super(dm);
  }

  public JEdiTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }

  public JEdiTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }

  /**
   * Widens the target by the visible height, half above and half below. With a 400 pixel view and
   * a row at y 1000 of height 20, it asks for y 800 to 1220. Any exception falls back to a plain
   * scroll.
   */
  public void scrollRectToCenter(Rectangle aRect) {
    try {
      int h = getVisibleRect().height;
      int hh = h / 2;
      super.scrollRectToVisible(new Rectangle(aRect.x, aRect.y - hh, aRect.width, aRect.height + h));
    }
    catch (Exception exc) {
      super.scrollRectToVisible(aRect);
    }
  }
}
