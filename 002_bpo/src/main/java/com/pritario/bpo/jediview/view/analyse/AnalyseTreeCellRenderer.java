/*
 * Renders the nodes of the analysis tree. For each cell it unwraps the DefaultMutableTreeNode.
 * When the user object is an AnalyseTreeObject, it builds a text label by the group's category
 * (AHB, EBD, otherwise MIG), turns that label into an HTML tooltip on the tree, and hands the
 * label to a shared DefaultTreeCellRenderer painted in the object's colour. Other user objects are
 * drawn from the node's toString on white, or in the selection colour when selected.
 * getFullEntryDescription supplies the group path that MIG and AHB labels start with and that the
 * tooltip formatting later splits into lines.
 */
package com.pritario.bpo.jediview.view.analyse;

import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent.AnalyseGroupCategory;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent.AnalyseTreeGroup;
import com.pritario.bpo.json.ahb.status.JAhbStatusEnum;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class AnalyseTreeCellRenderer implements TreeCellRenderer, JEdiViewResource {

    /**
     * One renderer instance serves every cell, so the same component comes back on each call. Its
     * background, foreground and opacity must be set anew each time, or one cell's colours would
     * carry over to the next.
     */
    private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The cast requires every node in the tree model to be a DefaultMutableTreeNode.
        Object object = ((DefaultMutableTreeNode) value).getUserObject();
        // The tooltip is stored on the tree rather than on the cell component, so it is cleared
        // and reset on every render. When JTree looks up a tooltip it first renders the cell under
        // the mouse, so the text left behind is that cell's.
        tree.setToolTipText(null);
        AnalyseTreeObject treeObject;
        Component c;
        if (object instanceof AnalyseTreeObject) {
            treeObject = (AnalyseTreeObject) object;
            AnalyseTreeGroup analyseTreeGroup = treeObject.getGroup();
            AnalyseComponent.AnalyseGroupCategory category = analyseTreeGroup.getCategory();
            String label;
            if(AnalyseGroupCategory.AHB.equals(category)) {
                label = getAHBLabel(treeObject);
                tree.setToolTipText(getModifiedTooltipText(label, analyseTreeGroup));
            } else if(AnalyseGroupCategory.EBD.equals(category)) {
                label = getEBDLabel(treeObject);
                tree.setToolTipText(getModifiedTooltipText(label, analyseTreeGroup));
            } else {
                label = getMIGLabel(treeObject);
                tree.setToolTipText(getModifiedTooltipText(label, analyseTreeGroup));
            }
            // The built label string, not the node, is passed as the value, so the default
            // renderer displays that label.
            c = defaultRenderer.getTreeCellRendererComponent(tree, label, sel, expanded, leaf, row, hasFocus);
            c.setBackground(treeObject.getColor());
            // A null colour makes the component non-opaque, so no background is painted and the
            // tree's own shows through.
            if (c instanceof JComponent) {
                ((JComponent) c).setOpaque(treeObject.getColor() != null);
            }
        } else {
            tree.setToolTipText(Utils.convertToHtmlText(value.toString()));
            c = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (sel) {
                // The default renderer returns itself, so this cast holds.
                c.setBackground(((DefaultTreeCellRenderer) c).getBackgroundSelectionColor());
                c.setForeground(Color.WHITE);
            } else {
                c.setBackground(Color.WHITE);
                c.setForeground(Color.BLACK);
            }
            if (c instanceof JComponent) {
                ((JComponent) c).setOpaque(true);
            }
        }
        return c;
    }

    /**
     * Formats the label as HTML tooltip text depending on the group.
     */
    private String getModifiedTooltipText(String label, AnalyseComponent.AnalyseTreeGroup group) {
        String text = label;
        // Removes the text "null" left by concatenating null parts. Only the standalone word is
        // removed.
        text = text.replaceAll("\\bnull\\b", "");
        AnalyseComponent.AnalyseGroupCategory category = group.getCategory();
        // MIG_SEGMENT puts each path part on its own indented line by replacing every " / " and
        // every colon; other MIG groups except MIG_CODE keep their text unchanged.
        if(AnalyseComponent.AnalyseGroupCategory.MIG.equals(category)) {
            switch(group) {
                case MIG_SEGMENT: text = text.replaceAll(" / ", "<br>&nbsp;").replaceAll(":", "<br>&nbsp;"); break;
                case MIG_CODE: text = Utils.answerCodeBeautifier(text); break;
            }
        } else if(AnalyseComponent.AnalyseGroupCategory.AHB.equals(category) && !AnalyseComponent.AnalyseTreeGroup.CHECKIDENTIFIER.equals(group)) {
            // Every AHB group except CHECKIDENTIFIER gets a bold segment heading, and its first
            // colon becomes a bold heading for the value. For DESCRIPTION, "SG4 A / SG5 B: text"
            // becomes the segment heading, then "SG4 A / SG5 B", then the description heading and
            // " text", each on a new line.
            text = "<b>"+getString("analysecomponent.segment")+"</b><br>" + text;
            switch(group) {
                case SEGMENT: text = text.replaceAll(" / ", "<br>&nbsp;").replaceAll(":", "<br>&nbsp;&nbsp;"); break;
                case DESCRIPTION: text = text.replaceFirst(":", "<br><b>"+getString("analysecomponent.description")+"</b><br>"); break;
                case CODE: text = Utils.answerCodeBeautifier(text).replaceFirst(":", "<br><b>"+getString("analysecomponent.code")+"</b><br>"); break;
                case STATE: text = text.replaceFirst(":", "<br><b>"+getString("analysecomponent.state")+"</b><br>"); break;
                case RULE: text = text.replaceFirst(":", "<br><b>"+getString("analysecomponent.rule")+"</b><br>"); break;
                // Unlike the other cases, CONDITION adds no break after its heading; instead each
                // "[" starts a new line.
                case CONDITION: text = text.replaceFirst(":", "<br><b>"+getString("analysecomponent.condition")+"</b>").replaceAll("\\[", "<br>["); break;
            }
        }
        return Utils.convertToHtmlText(text);
    }

    /**
     * Casts the entry according to the group, so the entry must be a Simple.Value for MIG_CODE and
     * a Segment, Group or Simple for the other groups.
     */
    private String getMIGLabel(AnalyseTreeObject treeObject) {
        Node<?> entry = (Node<?>) treeObject.getEntry();
        switch (treeObject.getGroup()) {
            case MIG_SEGMENT:
                if(entry instanceof Segment) {
                    // Starting from the parent keeps a segment that sits directly under SG0 from
                    // appearing twice, since getFullEntryDescription would already add it.
                    return getFullEntryDescription(entry.getParent()) + entry.getId() + " " + ((Segment) entry).getDescription();
                } else if (entry instanceof Group) {
                    // A group is shown by id and name only, without its enclosing path.
                    return entry.getId() + " " + ((Group) entry).getName();
                }
                return getFullEntryDescription(entry) + entry.getId() + " " + ((Simple) entry).getName();
            case MIG_CODE:
                Simple.Value value = (Simple.Value) entry;
                return value.getValue() + " - " + Tools.nvl(value.getDescription(), "");
            case MIG_DESCRIPTION:
                if(entry instanceof Segment) {
                    return getString("analysecomponent.description") + ": " + ((Segment) entry).getDescription();
                } else if (entry instanceof Group) {
                    return getString("analysecomponent.description") + ": " + ((Group) entry).getName();
                }
                return getString("analysecomponent.description") + ": " + ((Simple) entry).getName();
            case MIG_STATE:
                String code;
                if(entry instanceof Segment) {
                    code = ((Segment) entry).getBdewState().getCode();
                } else if (entry instanceof Group) {
                    code = ((Group) entry).getBdewState().getCode();
                } else {
                    code = ((Simple) entry).getBdewState().getCode();
                }
                return getString("analysecomponent.state") + ": " + code;
            case MIG_REPEAT:
                int count;
                if(entry instanceof Segment) {
                    count = ((Segment) entry).getRepetitionCount();
                } else if (entry instanceof Group) {
                    count = ((Group) entry).getRepetitionCount();
                } else {
                    count = ((Simple) entry).getRepetitionCount();
                }
                return getString("analysecomponent.repeat") + ": " + (count);
            default: return "";
        }
    }

    /**
     * Every label except CHECKIDENTIFIER starts with the group path of the entry's MIG item.
     * SEGMENT and DESCRIPTION yield the same text and differ only in their tooltip layout.
     */
    private String getAHBLabel(AnalyseTreeObject treeObject) {
        AnalyseTreeGroup group = treeObject.getGroup();
        if(AnalyseTreeGroup.CHECKIDENTIFIER.equals(group)) {
            return treeObject.getEntry().toString();
        }
        AhbDiffIndex.AhbEntry entry = (AhbDiffIndex.AhbEntry) treeObject.getEntry();
        switch(group) {
            case SEGMENT: //Fallthru
            case DESCRIPTION: return getFullEntryDescription(entry.getMigItem()) + entry.getDescription();
            case CODE: return getFullEntryDescription(entry.getMigItem()) + entry.getCode() + " - " + Tools.nvl(entry.getDescription(), "");
            case STATE: return getFullEntryDescription(entry.getMigItem()) + getAHBState(entry.getState());
            case RULE: return getFullEntryDescription(entry.getMigItem()) + entry.getExpression();
            // Drops the first and last characters of the conditions' string form; for example, a
            // list printed as "[A, B]" becomes "A, B".
            case CONDITION: String condition = entry.getConditions().toString(); return getFullEntryDescription(entry.getMigItem()) + condition.substring(1, condition.length()-1);
            default: return "";
        }
    }

    /**
     * None maps to an empty string, so only the path prefix remains in the label. A value without
     * its own case falls back to its toString.
     */
    private String getAHBState(JAhbStatusEnum state) {
        switch(state) {
            case None: return "";
            case Must: return getString("jahbstatusenum.must");
            case Can: return getString("jahbstatusenum.can");
            case Shall: return getString("jahbstatusenum.shall");
            case Optional: return getString("jahbstatusenum.optional");
            case Required: return getString("jahbstatusenum.required");
            default: return state.toString();
        }
    }

    /**
     * EBD_NEW entries are ViewEbdTable objects; the four listed groups use the entry's toString;
     * every other group must hold a ViewEbdStep.
     */
    private String getEBDLabel(AnalyseTreeObject treeObject) {
        AnalyseTreeGroup analyseTreeGroup = treeObject.getGroup();
        if(AnalyseTreeGroup.EBD_NEW.equals(analyseTreeGroup)) { //New style EBD
            ViewEbdTable entry = (ViewEbdTable) treeObject.getEntry();
            return entry.getTableName() + " - " + entry.getDescription();
        } else if(AnalyseTreeGroup.EBD_CODE.equals(analyseTreeGroup)
                || AnalyseTreeGroup.CLUSTER.equals(analyseTreeGroup)
                || AnalyseTreeGroup.EBD_DESCRIPTION.equals(analyseTreeGroup)
                || AnalyseTreeGroup.ROLE.equals(analyseTreeGroup)) {
            return treeObject.getEntry().toString();
        } else { //EBD steps
            ViewEbdStep tableEntry = (ViewEbdStep) treeObject.getEntry();
            String schritt = tableEntry.getSchritt();
            // The label is cut before "Hinweis:" and trimmed, so Nr 3 with "abc Hinweis: x" gives
            // "3: abc". A match at index 0 is not cut, so that step keeps its full text.
            final int hinweisBegin = schritt.indexOf("Hinweis:");
            if(hinweisBegin > 0) { // "Suche Text 'Hinweis:' im String schritt"
                return tableEntry.getNr() + ": " + schritt.substring(0, hinweisBegin).trim();
            }
            return tableEntry.getNr() + ": " + schritt;
        }
    }

    /**
     * Walks upward from n and prepends the id with name or description of each Group and of each
     * Segment whose parent is SG0. Other nodes add nothing, and the parentless top node is never
     * included. The first part found ends with ": ", and later parts are joined with " / ". A
     * group SG5 "B" under SG4 "A" under the root gives "SG4 A / SG5 B: ". A null n or a node
     * without a parent gives "".
     */
    public static String getFullEntryDescription(Node<?> n) {
        String val = "";

        while (n != null && n.getParent() != null) {
            String newTextpart = "";
            if (n instanceof Group) {
                newTextpart = n.getId() + " " + ((Group) n).getName();
            } else if (n.getParent().getId().equals("SG0") && n instanceof Segment) { //segments directly in SG0
                newTextpart = n.getId() + " " + ((Segment) n).getDescription();
            }

            if (!newTextpart.isEmpty()) {
                if (val.isEmpty()) {
                    val = String.format("%s: %s", newTextpart, val);
                } else {
                    val = String.format("%s / %s", newTextpart, val);
                }
            }

            n = n.getParent();
        }

        return val;
    }
}
