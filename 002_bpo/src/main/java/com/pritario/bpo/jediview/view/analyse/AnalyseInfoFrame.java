/*
 * Opens an always-on-top, resizable window that shows a read-only HTML page from the classpath
 * resource analyse_info.html. getHTML reads the page as UTF-8 before the editor pane is built, and
 * closing the window hides it and then disposes it.
 */
package com.pritario.bpo.jediview.view.analyse;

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

public class AnalyseInfoFrame
        extends BaseFrame {

    AnalyseInfoFrame()
            throws HeadlessException {
        super("Info");
        setAlwaysOnTop(true);
        setLocationByPlatform(true);
        setResizable(true);

        getContentPane().setLayout(new GridLayout(1, 1));

        // The content type names the charset, so the pane treats the text as UTF-8 HTML.
        JEditorPane text = new JEditorPane("text/html; charset=utf-8", getHTML());
        text.setOpaque(true);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
        // Puts the caret at the start of the text.
        text.select(0, 0);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
    }

    private String getHTML() {
        ClassLoader cl = this.getClass().getClassLoader();

        // requireNonNull makes a missing resource fail with a NullPointerException instead of
        // yielding empty text; only a read error falls back to an empty string.
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(
                        Objects.requireNonNull(
                                cl.getResourceAsStream("analyse_info.html")),
                        StandardCharsets.UTF_8)
        )) {
            // Lines are joined without separators, so the file's line breaks are dropped; an empty
            // file gives "".
            return r.lines().reduce(String::concat).orElse("");
        } catch (IOException e) {
            return "";
        }
    }

}
