/*
 * Opens a resizable, always-on-top window centred on screen that shows the bundled changelog.html
 * as read-only HTML. The constructor builds the whole window, and getChangelog reads the text once
 * while it does so.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.Dimension;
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

public class ChangelogFrame extends BaseFrame implements JEdiViewResource {



    public ChangelogFrame() throws HeadlessException {
        super();

        setTitle(getString("application.changelog"));
        setAlwaysOnTop(true);
        setResizable(true);
        setSize(800, 600);
        setMinimumSize(new Dimension(400, 300));

        setLocationRelativeTo(null);

        getContentPane().setLayout(new GridLayout(1, 1));
        JEditorPane text = new JEditorPane("text/html; charset=utf-8", getChangelog());
        text.setOpaque(true);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
        // Collapses the selection to offset 0 so the caret sits at the start of the document.
        text.select(0, 0);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Hides and then disposes the frame on close, so showing the changelog again needs
                // a new instance.
                setVisible(false);
                dispose();
            }
        });
    }

    private String getChangelog() {
        ClassLoader cl = getClass().getClassLoader();

        // If changelog.html is missing, requireNonNull throws NullPointerException, which the
        // IOException handler below does not catch.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Objects.requireNonNull(cl.getResourceAsStream("changelog.html")),
                StandardCharsets.UTF_8))) {
            // Lines are joined with no separator between them, so the HTML must not rely on line
            // breaks; an empty file yields an empty string.
            return r.lines().reduce(String::concat).orElse("");
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
