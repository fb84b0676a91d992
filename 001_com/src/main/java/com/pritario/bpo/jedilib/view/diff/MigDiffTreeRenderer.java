/*
 * Renders the nodes of one side of a two-sided diff tree. For each node it looks up its DiffState
 * in the DiffTreeIndex and shows that side's counterpart node where one exists. Removed, new and
 * changed entries are marked with translucent colors, strikethrough or blank text, but only for
 * states that the DiffStateProvider contains. A node under a broken path is drawn with its broken
 * parent's state instead of its own. Values that are not Nodes get the default rendering of their
 * string form.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.tools.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class MigDiffTreeRenderer extends DefaultTreeCellRenderer {

	public static enum Site {
		Left, Right;

		/**
		 * Resolves this side's node from the path stored in the state. The result may be null, so
		 * callers pass it through Utils.nvl with the rendered node as the fallback.
		 */
		private Node get(DiffState state, DiffTreeIndex index) {
			return Left.equals(this) ? index.getLeft().getNodeByPath(state.getLeft()) : index.getRight().getNodeByPath(state.getRight());
		}
	}

	/**
	 * An alpha of 100 out of 255 keeps every highlight translucent over the tree's own painting.
	 */
	public static final Color COLOR_RED = new Color(255, 0, 0, 100);

	public static final Color COLOR_GREEN = new Color(0, 255, 0, 100);

	public static final Color COLOR_YELLOW = new Color(255, 255, 100, 100);
	
	public static final Color COLOR_BLUE = new Color(0, 100, 255, 100);

	private final DiffTreeIndex diffTreeIndex;

	private final Site site;

	private final DiffStateProvider diffStateProvider;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The renderer is one reused component, so it must clear the tooltip first. The non-Node
		// path below never sets one, and would otherwise keep the previous cell's tooltip.
		setToolTipText(null);
		if (value instanceof Node) {
			Node node = (Node) value;
			DiffState diffState = getDiffTreeIndex().get(node);
			Object val = DiffFormat.asString(Utils.nvl(site.get(diffState, diffTreeIndex), node), true);
			super.getTreeCellRendererComponent(tree, val, selected, expanded, leaf, row, hasFocus);
			// Transparent by default, so only the state branches that opt in paint a background.
			setOpaque(false);
			Map<TextAttribute, Object> attributes = new LinkedHashMap<>(getFont().getAttributes());
			// Strikethrough may linger from a previously rendered removed node on this shared
			// component, so it is stripped on every call.
			attributes.remove(TextAttribute.STRIKETHROUGH);
			setFont(Font.getFont(attributes));
			DiffState.State state = diffState.getState();
			// A node under a broken path takes its parent's state, so a whole removed or new
			// subtree is marked consistently.
			if (getDiffTreeIndex().hasBrokenPath(node))
				state = getDiffTreeIndex().getBrokenParentState(node);
			DiffStateProvider stateProv = getDiffStateProvider();
			switch (state) {
			case REMOVED:
				// A removed node has no counterpart on the right, so that side shows a blank
				// placeholder. The left side gets red with strikethrough.
				if (Site.Right.equals(site))
					setText(" ");
				else {
					if (stateProv.contains(state)) {
						setOpaque(true);
						setBackground(COLOR_RED);
						attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
						setFont(getFont().deriveFont(attributes));
					}
				}
				break;
			case NEW:
				// This mirrors REMOVED: a new node is blank on the left and green on the right.
				if (Site.Left.equals(site))
					setText(" ");
				else {
					if (stateProv.contains(state)) {
						setOpaque(true);
						setBackground(COLOR_GREEN);
					}
				}
				break;
			case CHANGED:
			case REALLY_CHANGED:
				// Both sides are formatted and diffed against each other. If CHANGED is enabled,
				// the text-bearing diff is shown. If only REALLY_CHANGED is enabled, diffNoText is
				// used.
				if (stateProv.contains(state)) {
					boolean left = Site.Left.equals(site);
					DiffFormat lFmt = DiffFormat.format(Utils.nvl(Site.Left.get(diffState, diffTreeIndex), node), true);
					DiffFormat rFmt = DiffFormat.format(Utils.nvl(Site.Right.get(diffState, diffTreeIndex), node), true);
					if (stateProv.contains(DiffState.State.CHANGED))
						setText(left ? lFmt.diff(rFmt) : rFmt.diff(lFmt));
					else
						setText(left ? lFmt.diffNoText(rFmt) : rFmt.diffNoText(lFmt));
					setOpaque(true);
					setBackground(COLOR_YELLOW);
				}
				break;
			default:
			}
			// The tooltip uses the same node as the label, but with asString's flag set to false.
			// An empty or whitespace-only result gives no tooltip.
			String tt = ((String) Utils.nvl(DiffFormat.asString(Utils.nvl(site.get(diffState, diffTreeIndex), node), false), "")).trim();
			setToolTipText(tt.isEmpty() ? null : tt);
			return this;
		}
		return super.getTreeCellRendererComponent(tree, DiffFormat.asString(value, true), selected, expanded, leaf, row, hasFocus);
	}

	public MigDiffTreeRenderer(DiffTreeIndex diffTreeIndex, Site site, DiffStateProvider diffStateProvider) {
		this.diffTreeIndex = diffTreeIndex;
		this.site = site;
		this.diffStateProvider = diffStateProvider;
	}

	public DiffTreeIndex getDiffTreeIndex() {
		return diffTreeIndex;
	}

	public DiffStateProvider getDiffStateProvider() {
		return diffStateProvider;
	}

}
