/*
 * Prints the left and right diff trees side by side across as many pages as needed. The
 * constructor puts two painters, one for each tree, into a panel of fixed width and the left
 * tree's height, then lays them out by hand. print() scales that panel to the page width, cuts it
 * into page bands that hold only whole rows, and paints one band per page index.
 */
package com.pritario.bpo.jedilib.view.diff;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MigDiffPrint extends JPanel implements Printable {

    /**
     * The fixed layout width of the print panel, in panel pixels, which print() scales down to the
     * page width.
     */
    private final double WIDTH = 1191.0047244094487;

    private final MigDiffTree tree;

    public MigDiffPrint(MigDiffTree left, MigDiffTree right) {
        tree = left;
        setBackground(Color.WHITE);
        // GridLayout with one row and two components yields two columns with a 5-pixel gap, so the
        // trees sit side by side.
        setLayout(new GridLayout(1, 1, 5, 1));
        add(new DiffTreePainter(left));
        add(new DiffTreePainter(right));
        setSize((int) (WIDTH), left.getHeight());
        // The panel is never shown on screen, so layout is triggered here to give both painters
        // bounds before paint().
        doLayout();
    }

    @Override
    public int print(final Graphics graphics, final PageFormat pf, final int pageIndex)
            throws PrinterException {
        // A 15-point margin is kept on each side, so 30 is taken from the printable width.
        double scale = (pf.getImageableWidth() - 30) / WIDTH;
        double height = getHeight() * scale;
        double pageHeight = pf.getImageableHeight() - 30;
        double rowHeight = tree.getRowBounds(0).height * scale;
        // Rounds the page height down to whole rows; for example, 700 points at 12 per row gives
        // 58 rows, which is 696 points.
        double ph = Math.floor(pageHeight / rowHeight) * rowHeight;
        // For example, a scaled height of 1000 with ph of 400 gives floor(2.5) + 1 = 3 pages.
        long cnt = Math.round(Math.floor(height / ph)) + 1;

        if (pageIndex < cnt) {
            double offset = ph * pageIndex;
            ((Graphics2D) graphics).translate(pf.getImageableX() + 15, pf.getImageableY() + 15 - offset);

            graphics.setClip(new Rectangle2D.Double(0, offset, (int) pf.getImageableWidth() - 28, ph));
            Graphics2D g2d = (Graphics2D) graphics;
            AffineTransform bckAt = g2d.getTransform();
            AffineTransform at = (AffineTransform) bckAt.clone();
            // Scales only the x and y factors and keeps the translation already set.
            at.setTransform(bckAt.getScaleX() * scale, bckAt.getShearY(), bckAt.getShearX(), bckAt.getScaleY() * scale, bckAt.getTranslateX(), bckAt.getTranslateY());
            g2d.setTransform(at);
            paint(graphics);
            g2d.setTransform(bckAt);
            return PAGE_EXISTS;
        }
        return NO_SUCH_PAGE;
    }

    private static final class DiffTreePainter extends JComponent {
        private final MigDiffTree tree;

        private DiffTreePainter(MigDiffTree tree) {
            this.tree = tree;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Draws the tree's current on-screen state, including expansion, into this painter's
            // area.
            tree.paint(g);
        }
    }

}
