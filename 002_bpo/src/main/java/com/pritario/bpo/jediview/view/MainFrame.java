/*
 * Builds the application's main window around a given ContentPane and uses that pane's menu bar.
 * Closing is routed to the shared ExitAction instead of the frame's own close handling.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jediview.view.action.ExitAction;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

public class MainFrame extends BaseFrame {




    public MainFrame(ContentPane content, String title) throws HeadlessException {
        super(title);
        
        /*
         * Das Schließen des Fensters wird der ExitAction überlassen
         */
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // With the default close disabled, clicking close runs the same exit path as the File
        // menu's exit entry.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ExitAction.getCurrent().actionPerformed(new ActionEvent(this, 0, ""));
            }
        });

        getContentPane().setLayout(new GridLayout());

        getContentPane().add(content);

        // The menu bar is owned by the ContentPane, which builds its menus.
        setJMenuBar(content.getMenuBar());
    }
    
    
}
