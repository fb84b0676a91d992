/*
 * Starts the desktop viewer. It sets tooltip behaviour and the Nimbus look and feel, then repeats
 * a registration dialog until the stored license is valid. It then builds the model, version
 * chooser, content pane and main frame while a wait window is shown. The two static fields are
 * shared with setModel, which is also handed to the chooser as a callback, so both must be
 * assigned before setModel runs.
 */
package com.pritario.bpo.jediview;

import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.ContentPane;
import com.pritario.bpo.jediview.view.MainFrame;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.RegistrationComponent;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.json.jediview.model.configuration.ConfigurationFiler;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JEdiView {

	private static final Logger log = LoggerFactory.getLogger(JEdiView.class);

    private static MigVersionChooser migVersionChooser;
    private static ContentPane contentPane;

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {

        // Tooltips stay visible for 60 seconds (60_000 ms) instead of the shorter default dismiss
        // delay.
        ToolTipManager.sharedInstance().setDismissDelay(60_000);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        // Keeps the current look and feel so it can be put back if Nimbus cannot be installed.
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        try {
            // Nimbus is loaded from the javax package on every runtime.
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            // Nimbus failed, so the previously active look and feel is set again; if even that is
            // refused, only an error is logged and startup continues.
            try {
                UIManager.setLookAndFeel(lookAndFeel);
            } catch (UnsupportedLookAndFeelException ufle) {
                log.error("LookAndFeel not supported.", ufle);
            }
        }

        ResourceBundle jediview = ResourceBundle.getBundle("jediview");

        var licenseInfo = new LicenseInfo();
        // checkLicense returns false only when the user cancels the registration dialog, and the
        // application then ends with status 0.
        if (!checkLicense(licenseInfo, jediview))
            System.exit(0);

        WaitWindow ww = WaitWindow.show(null, jediview.getString("application.started"), jediview.getString("application.started.message"));
        try {
            Model model = new Model();
            // The chooser lists the summary configurations that the license's decryption key can
            // read; its callback reloads the shared model for the newly chosen pair.
            migVersionChooser = new MigVersionChooser(ConfigurationFiler.readSummaryConfigurations(licenseInfo.getDecryptionKey()),
                                                      ()-> setModel(model));
            contentPane = new ContentPane(model, migVersionChooser);

            MainFrame mf = new MainFrame(contentPane, jediview.getString("application.name"));

            // This inner finally registers, sizes and shows the frame even if the first model load
            // throws.
            try {
                setModel(model);
            } finally {
                ExitAction.getCurrent().addFrame(mf);
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // The frame is 1565x900 but never larger than the screen, leaving 40 pixels of
                // height free; on a 1366x768 screen this gives 1366x728.
                ViewUtil.center(mf, Math.min(1565, screen.width), Math.min(900, screen.height - 40));
                mf.setMinimumSize(new Dimension(Math.min(1565, screen.width), Math.min(900, screen.height - 40)));
                mf.setVisible(true);

                ww.close();
            }
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked after the outer finally has closed the wait
            // window.
            throw new RuntimeException(e);
        } finally {
            ww.close();
        }
	}

    /**
     * Does nothing until both sides have been chosen. Loading is bracketed by beginUpdate and
     * endUpdate, which always runs, and a failed load is only logged.
     */
    private static void setModel(Model model) {
        SummaryConfiguration left = migVersionChooser.getLeft();
        SummaryConfiguration right = migVersionChooser.getRight();
        if (left != null && right != null) {
            contentPane.beginUpdate();
            try {
                model.setMessages(left, right);
                contentPane.loadData();
            } catch (Exception e) {
                log.error("Unexpected error occurred.", e);
            } finally {
                contentPane.endUpdate();
            }
        }
    }

    /**
     * Returns true at once when the stored credentials are already valid. Otherwise each pass
     * shows a dialog prefilled with the stored values, saves what was entered to the preferences
     * and checks again; Cancel or closing the dialog returns false.
     */
    private static boolean checkLicense(LicenseInfo licenseInfo, ResourceBundle jediview) {
        while (!licenseInfo.isValid()) {
            RegistrationComponent rc = new RegistrationComponent(licenseInfo.getUserName(), licenseInfo.getLicenseKey());
            if (JOptionPane.showConfirmDialog(null, rc, jediview.getString("registrationcomponent.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                return false;
            licenseInfo.setCredentials(rc.getUsername(), rc.getLicensekey());
        }
        return true;
    }
}
