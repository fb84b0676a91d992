/*
 * Runs the XML export action on the fixture data, with the licence and the file chooser mocked,
 * while a Swing timer answers the modal dialogs. It checks that the completion notice is the only
 * message shown. It checks that the chosen directory gets the two schema files plus an AHB and a
 * MIG file for each of the two fixture versions. It also checks that those files hold expected
 * content.
 */
package com.pritario.bpo.jediview.view.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.StartTestApp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportXMLConfigsActionTest {

    /**
     * The chooser offers the configurations of the written pair; OK and the directory give a MIG
     * and an AHB file for each, both validated against the schemas while written, and the schemas.
     */
    @Test
    void exportWritesTheChosenConfigurationsOfTheWrittenPairsAsXml(@TempDir File dir) throws Exception {
        // Writes the fixture configurations that the action reads back.
        JvwFixture.writeAll();
        final List<String> shown = new ArrayList<>();
        // answers the modal dialogs: OK in the chooser, then the message at the end
        final Timer dialogs = new Timer(50, e -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).forEach(w -> {
            StartTestApp.all(w).filter(JOptionPane.class::isInstance).forEach(p -> shown.add(String.valueOf(((JOptionPane) p).getMessage())));
            StartTestApp.all(w).filter(b -> b instanceof AbstractButton && "OK".equals(((AbstractButton) b).getText()))
                    .findFirst().ifPresent(b -> ((AbstractButton) b).doClick());
        }));
        try (var licence = mockConstruction(LicenseInfo.class, (m, c) -> when(m.getDecryptionKey()).thenReturn(JvwFixture.KEY));
             var chooser = mockConstruction(JFileChooser.class, (fc, c) -> {
                 when(fc.showSaveDialog(any())).thenReturn(JFileChooser.APPROVE_OPTION);
                 when(fc.getSelectedFile()).thenReturn(dir);
                 when(fc.getComponents()).thenReturn(new Component[0]);
             })) {
            dialogs.start();
            final JFrame frame = new JFrame();
            new ExportXMLConfigsAction(frame.getContentPane(), new Model()).actionPerformed(null);
            frame.dispose();
        } finally {
            // Stopped in finally so the timer does not keep running when the action throws.
            dialogs.stop();
        }
        assertEquals(List.of("Der XML-Export ist abgeschlossen."), shown);
        final String[] files = dir.list();
        // dir.list has no fixed order; after sorting, index 2 is the S1.1 AHB file and index 3 the
        // S1.1 MIG file read below.
        Arrays.sort(files);
        assertEquals("AHB-Types.xsd, MIG-Types.xsd, UTILMD - D11A - S1.1 - 15.01.24.ahb.xml, UTILMD - D11A - S1.1 - 15.01.24.mig.xml, "
                + "UTILMD - D11A - S1.2 - 01.07.24.ahb.xml, UTILMD - D11A - S1.2 - 01.07.24.mig.xml", String.join(", ", files));
        assertTrue(Files.readString(new File(dir, files[3]).toPath()).contains("<name>Prüfidentifikator</name>"));
        assertTrue(Files.readString(new File(dir, files[2]).toPath()).contains("<expression>Muss [1]"));
    }
}
