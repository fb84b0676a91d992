/*
 * Toggles a PID window on each action event. The window is built once in the constructor and
 * registered with the current ExitAction. Whenever the window is about to be shown, its filter
 * check boxes are first synced with the version chooser and its entries are reloaded. Hiding it
 * skips that work.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.action.AbstractResourceAction;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;

import java.awt.event.ActionEvent;

public class ShowPidAction extends AbstractResourceAction
{

        private final PidComponent pidComponent;
        private final MigVersionChooser migVersionChooser;

        public ShowPidAction(MigVersionChooser migVersionChooser, MouseListener mouseListener, AnalyseComponent analyseComponent,
                String activateRes)
        {
                super(activateRes);
                pidComponent = new PidComponent(migVersionChooser, analyseComponent, mouseListener);
                this.migVersionChooser = migVersionChooser;
                ExitAction.getCurrent().addFrame(pidComponent);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
                if (!pidComponent.isVisible()) {
                      pidComponent.getFilter().setCheckBoxesStatus(migVersionChooser);
                      pidComponent.loadPidDocumentEntriesComponent();
                }
              
                // Visibility is read again after the reload and still holds the state before the
                // toggle, so the window flips between shown and hidden.
                pidComponent.setVisible(!pidComponent.isVisible());
        }


}
