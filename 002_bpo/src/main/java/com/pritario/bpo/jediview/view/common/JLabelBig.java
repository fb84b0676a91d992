/*
 * A label that keeps the current font's name and size but switches its style to bold.
 */
package com.pritario.bpo.jediview.view.common;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label with a bold font
 */
public class JLabelBig extends JLabel {
    public JLabelBig(String text) {
        super(text);
        // Both values equal those of getFont, so only the style changes.
        String fontName = new Font(this.getFont().getName(), this.getFont().getStyle(), this.getFont().getSize()).getName();
        int fontsize = new Font(this.getFont().getName(), this.getFont().getStyle(), this.getFont().getSize()).getSize();

        Font newLabelFont = new Font(fontName, Font.BOLD, fontsize);
        this.setFont(newLabelFont);
    }
}
