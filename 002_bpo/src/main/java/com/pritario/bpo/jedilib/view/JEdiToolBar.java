/*
 * Sets up a fixed, non-rollover tool bar with a thin empty border and restyles the buttons added
 * to it.
 */
package com.pritario.bpo.jedilib.view;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;

/**
 * JEdiToolBar is a customized ToolBar with special settings.
 */
public class JEdiToolBar extends JToolBar {
  public JEdiToolBar() {
    super();
    setFloatable(false);
    setRollover(false);
    setBorderPainted(true);
    setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
  }

  /**
   * Runs for every add call. Each AbstractButton except check boxes gets a raised soft bevel with
   * one pixel of padding and no focus outline.
   */
  protected void addImpl(Component comp, Object cs, int idx) {
    super.addImpl(comp, cs, idx);
    if ((comp instanceof AbstractButton) && !(comp instanceof JCheckBox)) {
      AbstractButton b = (AbstractButton)comp;
      b.setBorderPainted(true);
      b.setFocusPainted(false);
      b.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedSoftBevelBorder(),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
    }
  }
}
