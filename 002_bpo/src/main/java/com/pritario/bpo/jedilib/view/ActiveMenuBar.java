package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Methods;

import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ActiveMenuBar extends JMenuBar {

    public ActiveMenuBar() {
        // Every run brings each menu element's enabled state in line with its Action. Exceptions
        // are caught so that a failing update is only logged.
        ViewUtil.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    updateElements();
                } catch (Exception e) {
                    log.error("Error while updating menu.", e);
                }
            }
        }, 5000L, 500L);
    }

    public final void updateElements() {
        for (int i = 0; i < getMenuCount(); i++) {
            updateMenuElement(getMenu(i));
        }
    }

    private void updateMenuElement(MenuElement me) {
        // Elements without an Action are enabled. setEnabled is only called where present, and all
        // sub-elements are visited recursively.
        boolean enabled = true;
        Object action = Methods.executeIfPresent("getAction", me);
        if (action instanceof Action) {
            enabled = ((Action) action).isEnabled();
        }

        Methods.executeIfPresent("setEnabled", me, enabled);
        for (MenuElement child : me.getSubElements()) {
            updateMenuElement(child);
        }
    }
}
