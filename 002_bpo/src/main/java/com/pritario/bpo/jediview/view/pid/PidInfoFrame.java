/*
 * Opens an always-on-top, resizable "Info" window that shows the HTML read from the pid_info.html
 * classpath resource. The constructor loads the HTML once, places it read-only in a scrolling
 * editor pane, and disposes the frame when the user closes it.
 */
package com.pritario.bpo.jediview.view.pid;

import com.pritario.bpo.jedilib.view.BaseFrame;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class PidInfoFrame extends BaseFrame
{

        PidInfoFrame() throws HeadlessException
        {
                super("Info");
                setAlwaysOnTop(true);
                setLocationByPlatform(true);
                setResizable(true);
                // A 1×1 grid makes the scroll pane fill the whole content area.
                getContentPane().setLayout(new GridLayout(1, 1));
                JEditorPane text = new JEditorPane("text/html; charset=utf-8", getHTML());
                text.setOpaque(true);
                text.setEditable(false);
                getContentPane().add(new JScrollPane(text));
                // Moves the caret back to the beginning of the text after loading.
                text.select(0, 0);

                this.addWindowListener(new WindowAdapter()
                {
                        @Override
                        public void windowClosing(WindowEvent e)
                        {
                                // Hides the window and then releases its native resources when the
                                // user closes it.
                                PidInfoFrame.this.setVisible(false);
                                PidInfoFrame.this.dispose();
                        }
                });

        }

        /**
         * Get content of the PID info HTML resource.
         * 
         * @return File content or empty string
         */
        private String getHTML()
        {
                ClassLoader cl = getClass().getClassLoader();
                // The reader is closed by try-with-resources whichever way the method returns.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        Objects.requireNonNull(cl.getResourceAsStream("pid_info.html")), StandardCharsets.UTF_8)))
                {
                        // Lines are joined without their line breaks, and a resource with no lines
                        // gives an empty string.
                        return                      reader.lines().reduce(String::concat).orElse("");
                }
                catch (IOException e)
                {
                        // A read failure shows an empty page instead of failing construction.
                        return "";
                }

        }
        
}
