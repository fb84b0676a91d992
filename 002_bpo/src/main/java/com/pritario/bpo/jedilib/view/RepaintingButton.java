/*
 * Button that regularly runs the optional Something callback, the doSomething hook and a repaint.
 * The task starts in the constructor and again in addNotify if none is pending, and removeNotify
 * cancels it.
 */
package com.pritario.bpo.jedilib.view;

import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.JButton;

public class RepaintingButton extends JButton {

  private final Something something;
  private TimerTask task;

  public RepaintingButton(final Action a) {
    this(a, null);
  }

  public RepaintingButton(final Action a, final Something something) {
    super(a);
    setFocusPainted(false);
    this.something = something;
    scheduleRepaint();
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (task == null) {
      scheduleRepaint();
    }
  }

  @Override
  public void removeNotify() {
    if (task != null) {
      task.cancel();
      task = null;
    }
    super.removeNotify();
  }

  private void scheduleRepaint() {
    task = new TimerTask() {
      @Override
      public void run() {
        if (something != null) {
          something.doSomething(RepaintingButton.this);
        }
        doSomething();
        repaint();
      }
    };
    // ViewUtil.schedule receives the task with the values 1000 and 500.
    ViewUtil.schedule(task, 1000L, 500L);
  }

  /**
   * Hook for subclasses, called on every tick after the callback and before the repaint.
   */
  protected void doSomething() {
  }

  public interface Something {
    void doSomething(final RepaintingButton button);
  }
}
