/*
 * Main application window: closing it runs the current ExitAction, and its content is a MainPane
 * built from summary configurations read with the license's decryption key. The pane must exist
 * before setJMenuBar, because the frame takes its menu bar from that pane.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class StartFrame extends BaseFrame {

	public StartFrame(final String aTitle) throws HeadlessException {
		super(aTitle);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing also triggers ExitAction, which disposes every frame registered with it.
				ExitAction.getCurrent().actionPerformed(new ActionEvent(this, 0, ""));
			}
		});

		// Haupt:
		this.getContentPane().setLayout(new GridLayout());
		final LicenseInfo licenseInfo = new LicenseInfo();
		final MainPane contentPane = new MainPane(ConfigurationFiler.readSummaryConfigurations(licenseInfo.getDecryptionKey()), this);
		this.getContentPane().add(contentPane);
		this.setJMenuBar(contentPane.getMenuBar());
	}
}
