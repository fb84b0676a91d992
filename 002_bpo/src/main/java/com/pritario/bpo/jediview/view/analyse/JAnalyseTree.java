/*
 * A JTree that uses the analysis cell renderer, takes its mouse adapter from the given listener,
 * and has clipboard support enabled. getTextAt re-renders one row, unselected and unfocused, and
 * reads the text off the resulting component, so copied text matches the label the user sees.
 */
package com.pritario.bpo.jediview.view.analyse;

import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.view.MouseListener;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class JAnalyseTree extends JTree implements ClipboardAdapter.ClipboardTreeAccess {
    public JAnalyseTree(TreeNode root, MouseListener mouseListener) {
        super(root);
        this.setCellRenderer(new AnalyseTreeCellRenderer());
        this.addMouseListener(mouseListener.getAnalyseAdapter(this));
        ClipboardAdapter.enable(this);
    }

    @Override
    public String getTextAt(int row) {
        TreeCellRenderer renderer = this.getTree().getCellRenderer();

        if (renderer != null) {
            Object value = this.getTree().getPathForRow(row).getLastPathComponent();
            // Selection and focus are passed as false, so the text comes from the plain rendering,
            // independent of the row's current state.
            Component c = renderer.getTreeCellRendererComponent(
                    this.getTree(), value, false, this.getTree().isExpanded(row),
                    this.getTree().getModel().isLeaf(value), row, false);

            return ViewUtil.getText(c);
        }

        return "";
    }
}
