/*
 * Starts the desktop application by setting tooltip behaviour and switching to Nimbus, falling
 * back to the previous look and feel. It then blocks on a registration loop. Only when
 * checkLicense returns true does it build the start frame under a wait window, register it with
 * the shared ExitAction, center and size it to the screen, and show it.
 */
package com.pritario.bpo.jediview;

import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.view.RegistrationComponent;
import com.pritario.bpo.jediview.view.StartFrame;
import com.pritario.bpo.jediview.view.action.ExitAction;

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

/**
 * Main class and entrypoint.
 */
public class JEdiView {

    private static final Logger log = LoggerFactory.getLogger(JEdiView.class);

    /**
     * Initializes the application view and starts the application.
     *
     * @param args command line parameters, not used.
     */
    public static void main(String[] args) {
        // Tooltips stay visible for 60000 ms, one minute, and use heavyweight popups instead of
        // lightweight ones.
        ToolTipManager.sharedInstance().setDismissDelay(60000);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        // Captured before the switch so the catch block can put the same look and feel back.
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        try {
            // Nimbus is loaded from the javax package on every runtime. Any failure restores the
            // look and feel that was active before.
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            try {
                UIManager.setLookAndFeel(lookAndFeel);
            } catch (UnsupportedLookAndFeelException ue) {
                log.error("LookAndFeel not supported.", ue);
            }
        }

        ResourceBundle jediview = ResourceBundle.getBundle("jediview");
        // If the user cancels registration, the process exits with status 0 before any window or
        // frame is created.
        if (!checkLicense(jediview)) {
            System.exit(0);
        }

        // The wait window is closed in the finally block, so it also disappears if building or
        // showing the frame throws.
        WaitWindow ww = WaitWindow.show(null, jediview.getString("application.started"), jediview.getString("application.started.message"));
        StartFrame mf;
        try {
            mf = new StartFrame(jediview.getString("application.name"));
            ExitAction.getCurrent().addFrame(mf);

            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // The frame size is capped by the screen, with 40 pixels of height held back. On a
            // 1366x768 screen this gives 400x550; on an 800x500 screen it gives 400x460.
            ViewUtil.center(mf, Math.min(400, screen.width), Math.min(550, screen.height - 40));
            mf.setVisible(true);
        } finally {
            ww.close();
        }

        mf.setMinimumSize(new Dimension(80, 200));
    }

    private static boolean checkLicense(ResourceBundle jediview) {
        LicenseInfo licenseInfo = new LicenseInfo();

        // The loop repeats until LicenseInfo accepts the credentials. Each pass reopens the
        // dialog, prefilled with the last entered name and key.
        while (!licenseInfo.isValid()) {
            RegistrationComponent rc = new RegistrationComponent(licenseInfo.getUserName(), licenseInfo.getLicenseKey());
            if (JOptionPane.showConfirmDialog(null, rc, jediview.getString("registrationcomponent.title"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return false;
            }
            // The entered values replace the credentials, and isValid is checked again on the next
            // pass.
            licenseInfo.setCredentials(rc.getUsername(), rc.getLicensekey());
        }

        return true;
    }
}
