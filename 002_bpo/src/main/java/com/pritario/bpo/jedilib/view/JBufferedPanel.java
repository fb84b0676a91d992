package com.pritario.bpo.jedilib.view;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

/**
 * Panel whose own background painting is held back between beginUpdate and endUpdate. The counter
 * lets calls nest, so each begin needs a matching end. Children are still painted by
 * paintChildren.
 */
public class JBufferedPanel extends JPanel {

    private final AtomicInteger updating = new AtomicInteger(0);

    /**
     * Constructs a new {@code JBufferedPanel}.
     *
     * @param layout           layout
     * @param isDoubleBuffered is double buffered
     */
    public JBufferedPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * Constructs a new {@code JBufferedPanel}.
     *
     * @param layout layout
     */
    public JBufferedPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Constructs a new {@code JBufferedPanel}.
     *
     * @param isDoubleBuffered is double buffered
     */
    public JBufferedPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    /**
     * Constructs a new {@code JBufferedPanel}.
     */
    public JBufferedPanel() {
        super(new GridLayout(1, 0));
    }

    /**
     * Begin update.
     */
    public void beginUpdate() {
        this.updating.incrementAndGet();
    }

    /**
     * End update.
     */
    public void endUpdate() {
        this.updating.decrementAndGet();
        // A repaint is requested on every end; while an outer update is still open, paintComponent
        // returns early anyway.
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // painting is suppressed while an update is in progress
        if (this.updating.get() > 0) {
            return;
        }

        super.paintComponent(g);
    }
}
