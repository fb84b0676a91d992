package com.pritario.bpo.jedilib.view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Text field with a preferred width limited to a minimum and maximum
 *
 */
public class SizedTextField extends JTextField
{

    /***
     * Minimum vissual width of the TextBox
     */
    private final int minWidth;
    /***
     * Maximum visual width of the TextBox
     */
    private final int maxWidth;

    public SizedTextField(int fixedWidth)
    {
        this(fixedWidth, fixedWidth);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        // The natural width is clamped: with 50 and 200, a width of 300 becomes 200 and 30 becomes
        // 50. If min exceeds max, max wins.
        size.width = Math.min(Math.max(size.width, minWidth), maxWidth);
        return size;
    }

    @Override
    public Color getBackground()
    {
        return isEditable() ? super.getBackground() : new Color(230, 230, 230);
    }

    @Override
    public void setText(String text)
    {
        super.setText(text);
        // The caret goes back to the start, so long texts show their beginning.
        setSelectionStart(0);
        setSelectionEnd(0);
    }

    public SizedTextField(int minWidth, int maxWidth)
    {
        super();
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
    }
}
