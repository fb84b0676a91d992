package com.pritario.bpo.jedilib.view;

import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button that runs the optional callback and doSomething(), then repaints. This repeats every 500
 * ms, starting after one second.
 */
public class RepaintingButton extends JButton {

  public RepaintingButton(final Action a) {
    this(a, null);
  }

  public RepaintingButton(final Action a, final Something something) {
    super(a);
    setFocusPainted(false);
    ViewUtil.schedule(new TimerTask() {
      @Override
      public void run() {
        if (something != null) {
          something.doSomething(RepaintingButton.this);
        }
        doSomething();
        repaint();
      }
    }, 1000L, 500L);
  }

  /**
   * Hook for subclasses; runs before every scheduled repaint.
   */
  protected void doSomething() {
  }

  public interface Something {
    void doSomething(final RepaintingButton button);
  }
}
