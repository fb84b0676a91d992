/*
 * Keeps each menu element's enabled state in line with its Action through a repeating task that
 * walks the whole menu tree; the constructor schedules the task, removeNotify cancels and drops
 * it, and addNotify schedules a fresh one when none exists.
 */
package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Methods;

import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ActiveMenuBar extends JMenuBar {

    private TimerTask updateTask;

    public ActiveMenuBar() {
        updateTask = createUpdateTask();
        ViewUtil.schedule(updateTask, 5000L, 500L);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The null check stops addNotify from scheduling a second task while the constructor's
        // task is still active.
        if (updateTask == null) {
            updateTask = createUpdateTask();
            ViewUtil.schedule(updateTask, 5000L, 500L);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    private TimerTask createUpdateTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Failures are logged here instead of leaving run.
                try {
                    updateElements();
                } catch (Exception e) {
                    log.error("Error while updating menu.", e);
                }
            }
        };
    }

    public final void updateElements() {
        for (int i = 0; i < getMenuCount(); i++) {
            updateMenuElement(getMenu(i));
        }
    }

    private void updateMenuElement(MenuElement me) {
        // Elements with no getAction method, or whose action is no Action, are enabled.
        boolean enabled = true;
        Object action = Methods.executeIfPresent("getAction", me);
        if (action instanceof Action) {
            enabled = ((Action) action).isEnabled();
        }

        Methods.executeIfPresent("setEnabled", me, enabled);
        // Recursion covers submenus and their items at every depth.
        for (MenuElement child : me.getSubElements()) {
            updateMenuElement(child);
        }
    }
}
