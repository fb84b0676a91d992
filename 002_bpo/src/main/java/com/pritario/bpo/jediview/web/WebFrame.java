/*
 * Shows a WebContentPane in an undecorated utility-type frame, whose GridLayout stretches the
 * single pane over the whole content area.
 */
package com.pritario.bpo.jediview.web;

import com.pritario.bpo.jedilib.view.BaseFrame;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;

public class WebFrame extends BaseFrame {

    public WebFrame(WebContentPane content, String title) throws HeadlessException {
        super(title);

        setType(Window.Type.UTILITY);
        setUndecorated(true);

        getContentPane().setLayout(new GridLayout());

        getContentPane().add(content);
    }
}
