/*
 * Opens and closes one code-list window: the window is built with the action, registered with the
 * current ExitAction, and each action event flips its visibility.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jediview.view.action.AbstractResourceAction;
import com.pritario.bpo.jediview.view.action.ExitAction;

import java.awt.event.ActionEvent;

/**
 * Toggles the visibility of the codelisten-view.
 */
public class ShowCodelistenAction extends AbstractResourceAction {
    private final CodelistenComponent codelistenView = new CodelistenComponent();

    public ShowCodelistenAction(String activateRes) {
        super(activateRes);

        ExitAction.getCurrent().addFrame(this.codelistenView);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.codelistenView.setVisible(!this.codelistenView.isVisible());
    }
}
