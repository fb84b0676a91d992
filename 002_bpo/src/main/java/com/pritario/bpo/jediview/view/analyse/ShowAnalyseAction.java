/*
 * Toggles the visibility of an AnalyseComponent and reloads its data each time before it is shown.
 * The constructor passes the component to addFrame of the current ExitAction.
 */
package com.pritario.bpo.jediview.view.analyse;

import com.pritario.bpo.jediview.view.action.AbstractResourceAction;
import com.pritario.bpo.jediview.view.action.ExitAction;

import java.awt.event.ActionEvent;

public class ShowAnalyseAction extends AbstractResourceAction {

    private final AnalyseComponent analyseComponent;

    public ShowAnalyseAction(AnalyseComponent analyseComponent, String activateRes) {
        super(activateRes);
        this.analyseComponent = analyseComponent;
        ExitAction.getCurrent().addFrame(analyseComponent);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Data is loaded only on the hidden-to-shown transition, so every opening shows fresh data
        // and hiding triggers no load.
        if (!analyseComponent.isVisible()) {
            analyseComponent.loadData();
        }
        analyseComponent.setVisible(!analyseComponent.isVisible());
    }
}
