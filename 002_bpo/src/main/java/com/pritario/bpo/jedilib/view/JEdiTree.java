/*
 * Extends JTree with centering scrolls. scrollPathToCenter and scrollRowToCenter set a per-thread
 * flag and call JTree's own scrolling. Its internal scrollRectToVisible call is routed by the
 * override to scrollRectToCenter. The flag is reset in finally even if scrolling throws.
 */
package com.pritario.bpo.jedilib.view;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class JEdiTree extends JTree {

  /**
   * Per-thread, so a center request running on one thread does not redirect scrolls started on
   * another.
   */
  private ThreadLocal<Boolean> scrollToCenter = ThreadLocal.withInitial(() -> Boolean.FALSE);

  public JEdiTree() {
  }

  public JEdiTree(Object[] value) {
    super(value);
  }

  public JEdiTree(Vector<?> value) {
    super(value);
  }

  public JEdiTree(Hashtable<?, ?> value) {
    super(value);
  }

  public JEdiTree(TreeNode root) {
    super(root);
  }

  public JEdiTree(TreeNode root, boolean asksAllowsChildren) {
    super(root, asksAllowsChildren);
  }

  public JEdiTree(TreeModel newModel) {
    super(newModel);
  }

  public void scrollPathToCenter(TreePath path) {
    try {
      scrollToCenter.set(true);
      scrollPathToVisible(path);
    }
    finally {
      scrollToCenter.set(false);
    }
  }

  public void scrollRectToCenter(Rectangle aRect) {
    try {
      int h = getVisibleRect().height;
      int hh = h / 2;
      // Calls super directly so the override does not route the call back here.
      super.scrollRectToVisible(new Rectangle(aRect.x, aRect.y - hh, aRect.width, aRect.height + h));
    }
    catch (Exception exc) {
      super.scrollRectToVisible(aRect);
    }
  }

  public void scrollRowToCenter(int row) {
    try {
      scrollToCenter.set(true);
      super.scrollRowToVisible(row);
    }
    finally {
      scrollToCenter.set(false);
    }
  }

  @Override
  public void scrollRectToVisible(Rectangle aRect) {
    // Plain calls scroll normally; only calls made while a center request runs are widened.
    if (scrollToCenter.get()) {
      scrollRectToCenter(aRect);
    }
    else {
      super.scrollRectToVisible(aRect);
    }
  }
}
