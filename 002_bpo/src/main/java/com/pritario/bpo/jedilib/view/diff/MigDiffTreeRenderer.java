/*
 * Paints one side of a diff tree, left or right, and colours each row by the diff state the index
 * stores for that node. The text comes from the node found on this renderer's side through the
 * state's path, and DiffFormat turns it into a string. Removed and new nodes show as blank on the
 * side that lacks them. Otherwise they are tinted red or green, and changed nodes are tinted
 * yellow and given a diff against the other side. The DiffStateProvider decides which states get
 * highlighted, and a node under a broken path takes its broken parent's state. Values that are not
 * Nodes are only converted to a string.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Mig Diff Tree Renderer.
 */
@AllArgsConstructor
public final class MigDiffTreeRenderer
        extends DefaultTreeCellRenderer {
    
    /**
     * Each colour has alpha 100 of 255, so the tint stays translucent over the tree background.
     */
    public static final Color COLOR_RED = new Color(255, 0, 0, 100);
    public static final Color COLOR_GREEN = new Color(0, 255, 0, 100);
    public static final Color COLOR_YELLOW = new Color(255, 255, 100, 100);
    public static final Color COLOR_BLUE = new Color(0, 100, 255, 100);
    
    /**
     * Site.
     */
    public enum Site {
        Left, Right;
        /**
         * Looks up this side's node in the side's own index using the path stored in the state for
         * that side.
         */
        private Node<?> get(DiffState state, DiffTreeIndex index) {
            return Left.equals(this) ?
                    index.getLeft().getNodeByPath(state.getLeft()) :
                    index.getRight().getNodeByPath(state.getRight());
        }
    }
    
    @Getter
    private final DiffTreeIndex diffTreeIndex;
    private final Site site;
    @Getter
    private final DiffStateProvider diffStateProvider;
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        
        // The same label renders every row, so the tooltip, opacity and font are reset on each
        // call before any styling is applied.
        this.setToolTipText(null);
        if (value instanceof Node) {
            Node<?> node = (Node<?>) value;
            DiffState diffState = getDiffTreeIndex().get(node);
            
            // Passes Utils.nvl the node looked up on this side first and the rendered node as the
            // fallback, so a row still has text when this side has no matching node.
            Object val = DiffFormat.asString(Utils.nvl(this.site.get(diffState, this.diffTreeIndex), node), true);
            
            super.getTreeCellRendererComponent(
                    tree, val, selected, expanded,
                    leaf, row, hasFocus);
            setOpaque(false);
            Map<TextAttribute, Object> attributes = new LinkedHashMap<>(this.getFont().getAttributes());
            attributes.remove(TextAttribute.STRIKETHROUGH);
            // Rebuilds the font without strikethrough so a removed row drawn earlier does not
            // leave its strikethrough on this row.
            this.setFont(Font.getFont(attributes));
            DiffState.State state = diffState.getState();
            
            // Under a broken path the broken parent's state replaces the node's own state, both
            // for the switch and for the provider checks.
            if (getDiffTreeIndex().hasBrokenPath(node)) {
                state = getDiffTreeIndex().getBrokenParentState(node);
            }

            DiffStateProvider stateProv = getDiffStateProvider();
            
            // A null state throws here. States without a case keep the plain label.
            switch (Objects.requireNonNull(state)) {
                case REMOVED:
                    // On the side that no longer has the node, only a blank space is shown.
                    if (Site.Right.equals(this.site)) {
                        setText(" "); //$NON-NLS-1$
                    } else {
                        // A tint is applied only when the provider contains this state, so states
                        // it leaves out render as plain text.
                        if (stateProv.contains(state)) {
                            this.setOpaque(true);
                            this.setBackground(COLOR_RED);
                            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                            this.setFont(this.getFont().deriveFont(attributes));
                        }
                    }
                    break;
                case NEW:
                    if (Site.Left.equals(this.site)) {
                        setText(" "); //$NON-NLS-1$
                    } else {
                        if (stateProv.contains(state)) {
                            this.setOpaque(true);
                            this.setBackground(COLOR_GREEN);
                        }
                    }
                    break;
                case CHANGED:
                case REALLY_CHANGED:
                    if (stateProv.contains(state)) {
                        boolean left = Site.Left.equals(this.site);
                        // Both sides are formatted, and each side is diffed against the other, so
                        // left and right show matching differences.
                        DiffFormat
                                lFmt =
                                DiffFormat.format(Utils.nvl(Site.Left.get(diffState, this.diffTreeIndex), node), true),
                                rFmt =
                                        DiffFormat.format(Utils.nvl(Site.Right.get(diffState, this.diffTreeIndex), node),
                                                true);

                        // If the provider includes CHANGED, the text diff is shown. If it contains
                        // only REALLY_CHANGED, diffNoText is used instead.
                        if (stateProv.contains(DiffState.State.CHANGED)) {
                            setText(left ? lFmt.diff(rFmt) : rFmt.diff(lFmt));
                        } else {
                            setText(left ? lFmt.diffNoText(rFmt) : rFmt.diffNoText(lFmt));
                        }
                    
                        this.setOpaque(true);
                        this.setBackground(COLOR_YELLOW);
                    }
                    break;
            }
            // The tooltip uses the false format of the same node, trimmed; a null or blank result
            // leaves no tooltip.
            String tt =
                    Utils.nvl(
                            DiffFormat.asString(Utils.nvl(this.site.get(diffState, this.diffTreeIndex), node), false),
                            "")
                            .trim(); //$NON-NLS-1$
            if (!tt.isEmpty()) {
                if (node instanceof Simple.Value) {
                    // Simple values are passed through Utils.answerCodeBeautifier before the HTML
                    // conversion; other nodes are converted as they are.
                    this.setToolTipText(Utils.convertToHtmlText(Utils.answerCodeBeautifier(tt)));
                } else {
                    this.setToolTipText(Utils.convertToHtmlText(tt));
                }
            }
            return this;
        } else {
            return super.getTreeCellRendererComponent(tree, DiffFormat.asString(value, true), selected
                    , expanded, leaf, row, hasFocus);
        }
    }
    
}
