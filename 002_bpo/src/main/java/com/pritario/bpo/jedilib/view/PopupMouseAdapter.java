package com.pritario.bpo.jedilib.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseAdapter, der {@link #doPopup(MouseEvent)} beim Popup-Auslöser der Plattform (beim Drücken
 * oder Loslassen) und bei jedem Klick aufruft; die Unterklasse prüft Auslöser und Klickzahl.
 */
public abstract class PopupMouseAdapter extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            doPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            doPopup(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        doPopup(e);
    }

    protected abstract void doPopup(MouseEvent e);
}
