/*
 * Starts the web variant of the viewer. main runs start on the Swing event thread and waits for
 * it. start sets tooltip and look-and-feel options, applies credentials and shows a wait window.
 * It then builds the model, version chooser, content pane and maximised frame, loads the first
 * data set, shows the frame and closes the wait window. The chooser gets setModel as its change
 * callback, and setModel reloads the model and pane from the two chosen configurations. The static
 * fields are shared between start and setModel.
 */
package com.pritario.bpo.jediview.web;

import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebJEdiView {

	private static final Logger log = LoggerFactory.getLogger(WebJEdiView.class);

	/**
	 * Read by setModel, so it must be assigned before setModel first runs; start assigns it before
	 * calling setModel directly.
	 */
	private static MigVersionChooser migVersionChooser;
	private static WebContentPane webContentPane;

	public static void main(String[] args) throws InterruptedException, InvocationTargetException {
		// invokeAndWait runs the whole setup on the event thread and blocks main until it
		// finishes. Exceptions from start arrive wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(WebJEdiView::start);
	}

	private static void start() {

		// 1000 * 60 = 60000 ms, so tooltips stay up for one minute.
		ToolTipManager.sharedInstance().setDismissDelay(1000 * 60);
		// Forces heavyweight tooltip popups instead of lightweight ones.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		try {
			// The Nimbus class is in "javax.swing.plaf.nimbus" on every supported runtime.
			// If the class is missing or unsupported, the previous look
			// and feel is restored.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) { // behandelt ClassNotFound und UnsupportedLookAndFeel
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (UnsupportedLookAndFeelException ue) {
				log.error("LookAndFeel not supported.", ue);
			}
		}

		ResourceBundle jediview = ResourceBundle.getBundle("jediview");

		LicenseInfo licenseInfo = new LicenseInfo();
		checkLicense(licenseInfo);

		WaitWindow ww = WaitWindow.show(null, jediview.getString("application.started"), jediview.getString("application.started.message"));
		try {
			Model model = new Model();

			// The chooser receives setModel as its callback, so each change of the chosen versions
			// reloads the model.
			migVersionChooser = new MigVersionChooser(ConfigurationFiler.readSummaryConfigurations(licenseInfo.getDecryptionKey()), () -> setModel(model));
			webContentPane = new WebContentPane(model, migVersionChooser);

			WebFrame mf = new WebFrame(webContentPane, jediview.getString("application.name"));
			mf.setExtendedState(Frame.MAXIMIZED_BOTH );

			// The finally makes the frame visible and closes the wait window even if the first
			// load throws.
			try {
				setModel(model);
			} finally {
				mf.setVisible(true);
				ww.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e) ;
		} finally {
			ww.close();
		}
	}

	/**
	 * Reloads only when both sides are chosen; if either is null, nothing happens.
	 */
	private static void setModel(Model model) {
		SummaryConfiguration left = migVersionChooser.getLeft();
		SummaryConfiguration right = migVersionChooser.getRight();
		if (left != null && right != null) {
			// The update bracket is closed in finally, so the pane leaves update mode even when
			// loading fails.
			webContentPane.beginUpdate();
			try {
				model.setMessages(left, right);
				webContentPane.loadData();
			} catch (Exception e) {
				log.error("Unexpected error occurred.", e);
			} finally {
				webContentPane.endUpdate();
			}
		}
	}

	/**
	 * Sets fixed credentials on the given license object.
	 */
	private static void checkLicense(LicenseInfo licenseInfo) {
		licenseInfo.setCredentials("WEBSWING", "TSCVdJeOOgpX7NhiksH0/aAxBku3bbsVbizjNVuMfDNYq0J2CCgezOxSzn2OJXVyseVNgKLA+754m+DpbgIOp7F5aBcEhr55+0BEbdwonDKI0AFjhLbAqT8CLbMBhr5bWjfbaUrRGHv9F40zI39D9osaGLukzrXDEbG3ZvcbTqLky68nbrRatNaVcYuQS1xS");
	}

}
