/*
 * Builds a Swing window that compares the left and right message configurations held by the Model
 * and shows their differences as a tree with three branches: MIG structure, AHB check-identifier
 * entries and EBD decision tables. The constructor wires up the filter panel, tree and analyse
 * button, then calls loadData, which takes both configurations from the model and fills the
 * check-identifier combo box. Pressing the button runs startAnalyse. It copies the selected diff
 * states, roles and media into fields, then rebuilds the tree through analyseChanges, migChanges,
 * ahbChanges and ebdChanges. Each branch first collects the matching changes and counts them, then
 * creates count nodes labelled "text (n)" and colored AnalyseTreeObject leaves: green for new, red
 * for removed, yellow for changed.
 */
package com.pritario.bpo.jediview.view.analyse;

import static com.pritario.bpo.jedilib.view.ViewUtil.fixCon;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_GREEN;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_RED;
import static com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer.COLOR_YELLOW;
import static com.pritario.bpo.jeditools.tools.Tools.nvl;
import static com.pritario.bpo.jediview.view.analyse.AnalyseComponent.AnalyseTreeGroup.*;
import static com.pritario.bpo.jediview.view.analyse.AnalyseTreeCellRenderer.getFullEntryDescription;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.BaseFrame;
import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.diff.DiffState;
import com.pritario.bpo.jedilib.view.diff.DiffState.State;
import com.pritario.bpo.jedilib.view.diff.DiffTreeIndex;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.common.AbstractTooltipAction;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.jediview.view.ebd.CheckIdentifierDescriptionExtractor;
import com.pritario.bpo.jediview.view.filter.FilterPanelComponent;
import com.pritario.bpo.jediview.view.filter.FilterTools;
import com.pritario.bpo.jediview.view.filter.JFilterPanel;
import com.pritario.bpo.json.jediview.model.AhbMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex.AhbEntry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Frame holding the analysis tree. leftCfg and rightCfg come from the model in loadData, the
 * filter selections are read only when startAnalyse runs, and every run replaces the root of the
 * shared tree model instead of editing the old tree.
 */
public class AnalyseComponent extends BaseFrame implements JEdiViewResource {
    /**
     * Top-level area a tree group belongs to, matching the MIG, AHB and EBD branches that
     * analyseChanges builds.
     */
    public enum AnalyseGroupCategory {
        MIG, AHB, EBD
    }

    /**
     * Kind of node in the analysis tree. generateRootTreeNode picks a count node's label from it,
     * and every AnalyseTreeObject leaf created here carries one next to its color.
     */
    public enum AnalyseTreeGroup {

        /**
         * MIG_STATE, MIG_REPEAT and MIG_DESCRIPTION only tag the detail children under a changed
         * MIG node; generateRootTreeNode has no case for them and would give them an empty label.
         */
        MIG_STATE(AnalyseGroupCategory.MIG), MIG_REPEAT(AnalyseGroupCategory.MIG), MIG_DESCRIPTION(AnalyseGroupCategory.MIG), MIG_SEGMENT(
                AnalyseGroupCategory.MIG), MIG_CODE(AnalyseGroupCategory.MIG), CHECKIDENTIFIER(AnalyseGroupCategory.AHB),
        SEGMENT(AnalyseGroupCategory.AHB), CODE(AnalyseGroupCategory.AHB), DESCRIPTION(
                AnalyseGroupCategory.AHB), STATE(AnalyseGroupCategory.AHB), RULE(
                        AnalyseGroupCategory.AHB), CONDITION(AnalyseGroupCategory.AHB), EBD_NEW(
                                AnalyseGroupCategory.EBD), EBD_DESCRIPTION(AnalyseGroupCategory.EBD), ROLE(
                                        AnalyseGroupCategory.EBD), SCHRITT(AnalyseGroupCategory.EBD), CLUSTER(
                                                AnalyseGroupCategory.EBD), EBD_CODE(AnalyseGroupCategory.EBD);

        /**
         * Fixed per constant by the enum constructor; nothing in this class reads it, since
         * grouping here goes by the constant itself.
         */
        private final AnalyseGroupCategory category;

        public AnalyseGroupCategory getCategory() {
            return category;
        }

        AnalyseTreeGroup(final AnalyseGroupCategory category) {
            this.category = category;
        }

    }

    /**
     * Vertical split: the filter and action panel go on top and the scrolled tree at the bottom,
     * as set up in createComponent.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    private final JButton analyseButton = new JButton(getString("analysecomponent.analyse"));

    /**
     * Source of every filter value read in startAnalyse (states, roles, media); it also owns the
     * combo box used to narrow the analysis to one check identifier.
     */
    private final JFilterPanel filter;

    /**
     * Taken from the filter panel, not created here. After fillIdentifierComboBox runs, index 0
     * holds null, which stands for "no single identifier chosen".
     */
    private final JComboBox<CheckIdentifier> identifierComboBox;

    private final JAnalyseTree jTree;

    private final Model model;

    /**
     * Left side of the comparison, set by loadData and read by analyseChanges and migChanges; it
     * must be non-null before an analysis runs.
     */
    private ViewConfiguration leftCfg;

    /**
     * Right side of the comparison. Changed nodes are looked up here, so changed items are shown
     * with their right-hand values.
     */
    private ViewConfiguration rightCfg;

    /**
     * Model of jTree, cast from the tree's own model; analyseChanges swaps in a new root and
     * reloads it on every run.
     */
    private final DefaultTreeModel treeModel;

    private final MigVersionChooser migVersionChooser;

    /**
     * Diff states chosen in the filter at the last startAnalyse, empty until then. Changes are
     * kept only when their state is in this list, and membership of NEW, REMOVED and CHANGED also
     * switches whole kinds of changes on or off in ahbChanges and ebdChanges.
     */
    private List<DiffState.State> states = new ArrayList<>();

    /**
     * Static, so one selection is shared by all instances of this frame; each startAnalyse
     * overwrites it for all of them before ebdChanges and the check-identifier filtering read it.
     */
    private static List<String> allowedRoles = new ArrayList<>();

    /**
     * Also static and shared across instances. Besides the check-identifier filtering, ebdChanges
     * reads it to show EBD tables only when Medium.STROM is selected.
     */
    private static List<Medium> allowedMediums = new ArrayList<>();

    /**
     * Creation order matters: the filter must exist before its combo box is taken, the tree before
     * its model is cast, and createComponent must lay out the filter before loadData fills the
     * combo box and sets the check boxes.
     */
    public AnalyseComponent(final Model model, final MouseListener mouseListener,
            final MigVersionChooser migVersionChooser) throws HeadlessException {
        super();
        setTitle(getString("modul.analyse"));
        this.model = model;

        setLocationByPlatform(true);
        filter = new JFilterPanel(FilterPanelComponent.ANALYSE, null, migVersionChooser);
        identifierComboBox = filter.getIdentifierCombobox();
        this.migVersionChooser = migVersionChooser;

        // Caps the window at 1200 by 900 and keeps 40 pixels of screen height free; on a 1024 by
        // 768 screen the frame becomes 1024 by 728.
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        ViewUtil.center(this, Math.min(1200, screen.width), Math.min(900, screen.height - 40));

        setLayout(new BorderLayout());
        // Placeholder root shown until the first analysis replaces it.
        jTree = new JAnalyseTree(new DefaultMutableTreeNode(getString("analysecomponent.rootText")), mouseListener);
        treeModel = (DefaultTreeModel) jTree.getModel();

        // The button is the only trigger shown for an analysis; startAnalyse can also be called
        // from outside.
        analyseButton.addActionListener(e -> startAnalyse());
        createComponent();

        loadData();
    }

    /**
     * load Data for this view
     */
    public void loadData() {
        // With no model nothing is loaded and the combo box keeps its current items; leftCfg and
        // rightCfg then stay null.
        if (model != null) {
            leftCfg = model.getLeftMessage();
            rightCfg = model.getRightMessage();

            fillIdentifierComboBox();
            // Syncs the filter's check boxes with the version chooser after the configurations
            // change.
            filter.setCheckBoxesStatus(migVersionChooser);
        }
    }

    /**
     * Selects the combo entry whose identifier text matches. The loop starts at 1 to skip the null
     * "all" entry at index 0, so getItemAt never returns null here. If nothing matches, the
     * selection is unchanged; if several items match, the last one stays selected.
     */
    public void setIdentifier(final String selectedIdentifier) {
        for (int i = 1; i < identifierComboBox.getItemCount(); i++) {
            if (identifierComboBox.getItemAt(i).getIdentifier().equals(selectedIdentifier)) {
                identifierComboBox.setSelectedIndex(i);
            }
        }
    }

    /**
     * The three filter reads must come before analyseChanges, because the branch builders read
     * states, allowedRoles and allowedMediums from fields, not from the filter.
     */
    public void startAnalyse() {
        states = filter.getAllowedStates();
        allowedRoles = filter.getAllowedRoles();
        allowedMediums = filter.getAllowedMediums();
        analyseChanges();
    }

    /**
     * Rebuilds the combo box: a null entry first, then the sorted union of the check identifiers
     * of both messages, each with a description from its own side.
     */
    private void fillIdentifierComboBox() {
        identifierComboBox.removeAllItems();
        identifierComboBox.addItem(null);
        if (model != null) {
            final ViewConfiguration rightMessage = model.getRightMessage();
            if (rightMessage != null) {
                final Message.Type type = rightMessage.getMessage().getType();
                // APERAK and CONTRL right messages leave the combo with only the null entry, so
                // the analysis cannot be narrowed to one identifier for them.
                if (!Message.Type.APERAK.equals(type) && !Message.Type.CONTRL.equals(type)) {
                    final ViewConfiguration leftMessage = model.getLeftMessage();
                    // The TreeSet sorts by CheckIdentifier's ordering and drops duplicates.
                    // Right-hand identifiers go in first and TreeSet.add keeps an element already
                    // present, so an identifier found on both sides keeps the right-hand
                    // description.
                    final Set<CheckIdentifier> identifierList = new TreeSet<>();
                    final CheckIdentifierDescriptionExtractor leftDescriptionExtractor = new CheckIdentifierDescriptionExtractor(
                            leftMessage);
                    final CheckIdentifierDescriptionExtractor rightDescriptionExtractor = new CheckIdentifierDescriptionExtractor(
                            rightMessage);
                    rightMessage.getCheckIdentifiers()
                            .forEach(u -> identifierList.add(new CheckIdentifier(u, rightDescriptionExtractor.getDescription(u))));
                    leftMessage.getCheckIdentifiers()
                            .forEach(u -> identifierList.add(new CheckIdentifier(u, leftDescriptionExtractor.getDescription(u))));
                    identifierList.forEach(identifierComboBox::addItem);
                }
            }

        }
    }

    /**
     * Builds a new tree root labelled "leftLabel <> rightLabel" and installs it. Needs leftCfg,
     * rightCfg and model to be set, which loadData does with a non-null model.
     */
    private void analyseChanges() {

        final Message leftMessage = leftCfg.getMessage();
        final Message rightMessage = rightCfg.getMessage();
        String label = leftMessage.getLabel() + " <> " + rightMessage.getLabel();
        final AhbDiffIndex ahbDiffindex = model.getAhbDiffIndex();

        // Check identifiers that pass the selected media, roles and the processes allowed by the
        // version chooser; only their identifier strings are used below.
        final List<CheckIdentifier> checkIdentifierList = FilterTools.getAllFilteredCheckIdentifiers(model, allowedMediums, allowedRoles,
                migVersionChooser.getAllowedProcesses());

        List<String> allowedCheckIdentifiers = checkIdentifierList.stream().map(CheckIdentifier::getIdentifier).collect(Collectors.toList());
        // Index 0 is the null entry, so only a real selection narrows the list. For example, if
        // the filtered list has three identifiers and the user picked one of them, only that one
        // is left; if the pick isn't in the filtered list, the result is empty.
        if (identifierComboBox.getSelectedIndex() > 0) {
            final String filterIdentifier = ((CheckIdentifier) Objects.requireNonNull(identifierComboBox.getSelectedItem())).getIdentifier();
            allowedCheckIdentifiers = allowedCheckIdentifiers.stream().filter(identifier -> identifier.equals(filterIdentifier))
                    .collect(Collectors.toList());
        }

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(label);

        // Identical messages get a single "no changes" child and skip all three branches.
        if (!leftMessage.equals(rightMessage)) {

            // Branches are added in the fixed order MIG, AHB, EBD. ebdChanges returns null when
            // the model has no EBD diff index, so that branch may be missing.
            root.add(migChanges(leftCfg, rightCfg, allowedCheckIdentifiers));
            root.add(ahbChanges(ahbDiffindex, allowedCheckIdentifiers));
            final DefaultMutableTreeNode ebdRoot = ebdChanges(allowedCheckIdentifiers, allowedRoles);
            if (ebdRoot != null) {
                root.add(ebdRoot);
            }
            // MIG and AHB nodes are always added, even with a count of 0, so emptiness is judged
            // by whether any branch node has children, not by the child count of root.
            boolean found = false;
            for (int i = 0; i < treeModel.getChildCount(root); i++) {
                if (treeModel.getChildCount(treeModel.getChild(root, i)) > 0) {
                    found = true;
                    break;
                }
            }

            // When no branch has children, the root is rebuilt from scratch so the empty "(0)"
            // branch nodes are dropped and only the "no changes" node is shown.
            if (!found) {
                root = new DefaultMutableTreeNode(label);
                root.add(new DefaultMutableTreeNode(getString("analysecomponent.noChanges")));
            }
        } else {
            root.add(new DefaultMutableTreeNode(getString("analysecomponent.noChanges")));
        }

        // reload after setRoot makes the tree redraw the new structure; the root is made visible
        // so its comparison label shows.
        treeModel.setRoot(root);
        treeModel.reload();
        jTree.setRootVisible(true);
    }

    /**
     * Collects changed MIG nodes from the model's diff index for the two messages and files them
     * under "MIG (n)": segments, simples and groups under one node, code values under another,
     * each only when at least one exists.
     */
    private DefaultMutableTreeNode migChanges(final ViewConfiguration leftCfg, final ViewConfiguration rightCfg,
            final List<String> allowedCheckIdentifiers) {
        final Message rightMessage = rightCfg.getMessage();
        final Message leftMessage = leftCfg.getMessage();
        final DiffTreeIndex diffTreeIndex = model.getDiffTreeIndex(leftMessage, rightMessage);
        // Filters run in order: node kind, a fixed path marker, diff state, then AHB relevance.
        // Only nodes passing all four are counted.
        final List<Node> changedNodes = diffTreeIndex.getNodes()
                .stream()
                .filter(n -> n instanceof Simple.Value || n instanceof Simple || n instanceof Segment || n instanceof Group)
                .filter(n -> !Utils.contains(Utils.toString(n.getPath()), "UNH*S009*0057"))
                .filter(n -> {
                    // SAME nodes are never reported, even if SAME is among the selected states.
                    final DiffState.State state = diffTreeIndex.get(n).getState();
                    return !DiffState.State.SAME.equals(state) && states.contains(state);
                })
                .filter(n -> {
                    // For an APERAK right message every node that got this far is kept, with no
                    // check against the AHB.
                    if (Message.Type.APERAK.equals(rightMessage.getType())) {
                        return true;
                    }
                    final DiffState diffState = diffTreeIndex.get(n);

                    // With no allowed check identifiers, no non-APERAK node can be relevant.
                    if (allowedCheckIdentifiers.isEmpty()) {
                        return false;
                    }
                    final boolean removed = DiffState.State.REMOVED.equals(diffState.getState());
                    // Removed nodes exist only on the left, so their path and AHB messages come
                    // from the left configuration; every other state uses the right.
                    final Collection<AhbMessage> ahbMsg = removed ? leftCfg.getAhbMessages() : rightCfg.getAhbMessages();
                    // Turns the bracketed path text into its parts by stripping the outer brackets
                    // and splitting at "][". For example "[A][B][C]" becomes "A][B][C" and then
                    // the list A, B, C.
                    final List<String> nodeMigPath = Arrays
                            .asList((removed ? diffState.getLeft() : diffState.getRight()).replaceAll("^\\[(.*)]$", "$1").split("]\\["));
                    // A node is kept when some AHB message of an allowed check identifier has at
                    // least one value at that path whose state is not None, meaning that AHB
                    // actually uses the node.
                    return ahbMsg.stream()
                            .filter(u -> allowedCheckIdentifiers.contains(u.getCheckIdentifier()))
                            .anyMatch(m -> m.getValues(nodeMigPath)
                                    .stream()
                                    .anyMatch(v -> !AhbValue.AhbState.None.equals(v.getState())));
                })
                .collect(Collectors.toList());

        // Everything that is not a single code value is grouped as a segment-level change.
        final List<Node> changedSegments = changedNodes.stream()
                .filter(n -> n instanceof Segment || n instanceof Simple || n instanceof Group)
                .collect(Collectors.toList());

        final List<Node> changedCodes = changedNodes.stream().filter(n -> n instanceof Simple.Value).collect(Collectors.toList());

        final int codesCnt = changedCodes.size();
        final int segmentCnt = changedSegments.size();
        final int allMigCnt = codesCnt + segmentCnt;
        // allMigCnt is the branch's count label; each sub node below carries its own count.
        final DefaultMutableTreeNode migRoot = generateRootTreeNode("MIG", allMigCnt);

        if (segmentCnt > 0) {
            migRoot.add(generateMIGSegmentRoot(segmentCnt, changedSegments, diffTreeIndex, rightMessage));
        }
        if (codesCnt > 0) {
            migRoot.add(generateMIGCodeRoot(codesCnt, changedCodes, diffTreeIndex, rightMessage));
        }

        return migRoot;
    }

    /**
     * Builds the segment-level node. New nodes are green and removed ones red, both shown from the
     * node in the diff list. Changed nodes are looked up in the right message and shown yellow,
     * with one child for each property that differs.
     */
    private DefaultMutableTreeNode generateMIGSegmentRoot(final int cnt, final List<Node> list, final DiffTreeIndex diffTreeIndex,
            final Message rightMessage) {

        final DefaultMutableTreeNode subRoot = generateRootTreeNode(MIG_SEGMENT, cnt);

        list.forEach(node -> {
            DefaultMutableTreeNode changedSubRoot;
            final State state = diffTreeIndex.get(node).getState();
            // States other than NEW, REMOVED, CHANGED and REALLY_CHANGED add nothing; migChanges
            // has already dropped SAME.
            switch (state) {
            case NEW:
                subRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(node, MIG_SEGMENT, COLOR_GREEN)));
                break;
            case REMOVED:
                subRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(node, MIG_SEGMENT, COLOR_RED)));
                break;
            case CHANGED:
            case REALLY_CHANGED:

                // Counterpart of the changed node in the right message. When find returns null no
                // node is added, although the count in the label still includes it.
                final Node<?> rightNode = rightMessage.find(node);
                if (node instanceof Segment) {
                    final Segment left = (Segment) node;
                    final Segment right = (Segment) rightNode;
                    if (right != null) {
                        changedSubRoot = new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_SEGMENT, COLOR_YELLOW));

                        // Segments are compared by description, while groups and simples below are
                        // compared by name; all three compare BDEW state and repetition count.
                        if (!left.getDescription().equals(right.getDescription())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_DESCRIPTION, COLOR_YELLOW)));
                        }
                        if (!left.getBdewState().equals(right.getBdewState())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_STATE, COLOR_YELLOW)));
                        }
                        if (left.getRepetitionCount() != right.getRepetitionCount()) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_REPEAT, COLOR_YELLOW)));
                        }
                        // The yellow node is added even when none of the three checked properties
                        // differs, for a change that lies elsewhere.
                        subRoot.add(changedSubRoot);
                    }
                } else if (node instanceof Group) {
                    final Group left = (Group) node;
                    final Group right = (Group) rightNode;
                    if (right != null) {
                        changedSubRoot = new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_SEGMENT, COLOR_YELLOW));

                        if (!left.getName().equals(right.getName())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_DESCRIPTION, COLOR_YELLOW)));
                        }
                        if (!left.getBdewState().equals(right.getBdewState())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_STATE, COLOR_YELLOW)));
                        }
                        if (left.getRepetitionCount() != right.getRepetitionCount()) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_REPEAT, COLOR_YELLOW)));
                        }
                        subRoot.add(changedSubRoot);
                    }
                } else if (node instanceof Simple) {
                    final Simple left = (Simple) node;
                    final Simple right = (Simple) rightNode;
                    if (right != null) {
                        changedSubRoot = new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_SEGMENT, COLOR_YELLOW));

                        if (!left.getName().equals(right.getName())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_DESCRIPTION, COLOR_YELLOW)));
                        }
                        if (!left.getBdewState().equals(right.getBdewState())) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_STATE, COLOR_YELLOW)));
                        }
                        if (left.getRepetitionCount() != right.getRepetitionCount()) {
                            changedSubRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightNode, MIG_REPEAT, COLOR_YELLOW)));
                        }
                        subRoot.add(changedSubRoot);
                    }
                }
                break;
            default:
                break;
            }
        });

        return subRoot;

    }

    /**
     * Groups changed code values under the segment that contains each one, giving one inner node
     * per segment with its own count and colored code leaves.
     */
    private DefaultMutableTreeNode generateMIGCodeRoot(final int cnt, final List<Node> list, final DiffTreeIndex diffTreeIndex,
            final Message rightMessage) {
        final DefaultMutableTreeNode subRoot = generateRootTreeNode(MIG_CODE, cnt);
        // Walks up from each code to its nearest Segment ancestor; if none is found, the walk ends
        // at the topmost node, whose parent is null.
        list.stream().map(n -> {
            while (n != null && n.getParent() != null) {
                if (n instanceof Segment) {
                    return n;
                }
                n = n.getParent();
            }
            return n;
        }).distinct().filter(Objects::nonNull).forEach(segment -> {
            // A code belongs to the segment when the segment is on its ancestor chain; the check
            // stops below the topmost node.
            final List<Node> nodes = list.stream().filter(n -> {
                while (n != null && n.getParent() != null) {
                    if (n.equals(segment)) {
                        return true;
                    }
                    n = n.getParent();
                }
                return false;
            }).collect(Collectors.toList());
            // Text "id description" of the segment, used as the inner node's label and in the
            // comparison below.
            final String segmentDescription = segment.getId() + " " + ((Segment) segment).getDescription();
            // Ancestor chain text from the tree renderer; its last two characters are cut off
            // before the comparison below.
            final String parents = getFullEntryDescription(segment);
            // if true then the first element is a segment => avoid double segment description
            final String label = parents.substring(0, parents.length() - 2).equals(segmentDescription.trim()) ? segmentDescription
                    : parents + segmentDescription;
            // Its count is the number of codes collected for this segment, not the number of
            // leaves actually added.
            final DefaultMutableTreeNode innerSegmentRoot = generateRootTreeNode(label, nodes.size());
            nodes.forEach(node -> {
                State state = diffTreeIndex.get(node).getState();

                switch (state) {
                case NEW:
                    innerSegmentRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(node, MIG_CODE, COLOR_GREEN)));
                    break;
                case REMOVED:
                    innerSegmentRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(node, MIG_CODE, COLOR_RED)));
                    break;
                case CHANGED:
                case REALLY_CHANGED:
                    // Changed codes are shown with the right message's version, found through
                    // find.
                    innerSegmentRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(rightMessage.find(node), MIG_CODE, COLOR_YELLOW)));
                    break;
                default:
                    break;
                }
            });
            subRoot.add(innerSegmentRoot);

        });
        return subRoot;
    }

    /**
     * Gathers AHB changes per check identifier into six maps (segments, codes, descriptions,
     * states, rules, conditions), counts them, then builds "AHB (n)" with one sub node per
     * non-empty kind plus a node for wholly new or removed check identifiers.
     */
    private DefaultMutableTreeNode ahbChanges(final AhbDiffIndex ahbDiffIndex, final List<String> allowedCheckIdentifiers) {
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> segmentsMap = new HashMap<>();
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> codesMap = new HashMap<>();
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> changedDescriptionsMap = new HashMap<>();
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> changedStatesMap = new HashMap<>();
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> changedRulesMap = new HashMap<>();
        final Map<CheckIdentifier, List<AhbDiffIndex.AhbEntry>> changedConditionMap = new HashMap<>();
        // NEW and REMOVED in the selected states decide whether wholly new or deleted identifiers
        // and entries are reported at all.
        final boolean filterNew = states.contains(DiffState.State.NEW);
        final boolean filterRemoved = states.contains(DiffState.State.REMOVED);

        // Changed identifiers are always candidates; new or deleted ones only when their state is
        // selected; and every identifier must be in the allowed list.
        final List<CheckIdentifier> mergedIdentifiers = ahbDiffIndex.getMergedIdentifiers()
                .stream()
                .filter(pi -> (ahbDiffIndex.isChanged(pi) || (filterNew && ahbDiffIndex.isNew(pi))
                        || (filterRemoved && ahbDiffIndex.isDeleted(pi)))
                                && allowedCheckIdentifiers.contains(pi.getIdentifier()))
                .collect(Collectors.toList());
        // Everything not changed in the merged list is new or deleted; these get only a leaf each,
        // not an entry-level breakdown.
        final List<CheckIdentifier> oldOrNewCheckIdentifiers = mergedIdentifiers.stream()
                .filter(pi -> !ahbDiffIndex.isChanged(pi))
                .sorted(Comparator.comparing(CheckIdentifier::getIdentifier))
                .collect(Collectors.toList());

        // Only changed identifiers are broken down entry by entry, in identifier order, so each
        // map key gets its lists in one pass.
        mergedIdentifiers.stream().filter(ahbDiffIndex::isChanged).sorted(Comparator.comparing(CheckIdentifier::getIdentifier)).forEach(checkIdentifier -> {

            final List<AhbDiffIndex.AhbEntry> segments = new ArrayList<>();
            final List<AhbDiffIndex.AhbEntry> codes = new ArrayList<>();
            final List<AhbDiffIndex.AhbEntry> changedDescription = new ArrayList<>();
            final List<AhbDiffIndex.AhbEntry> changedState = new ArrayList<>();
            final List<AhbDiffIndex.AhbEntry> changedRule = new ArrayList<>();
            final List<AhbDiffIndex.AhbEntry> changedCondition = new ArrayList<>();

            // Same path-marker exclusion as in migChanges; unchanged entries are skipped.
            ahbDiffIndex.getMergedEntries(checkIdentifier)
                    .stream()
                    .filter(n -> !Utils.contains(Utils.toString(n.getMigItem().getPath()), "UNH*S009*0057"))
                    .filter(AhbEntry::isChanged)
                    .forEach(ahbEntry -> {
                        final AhbEntry right = ahbEntry.getRight();
                        final AhbEntry left = ahbEntry.getLeft();

                        // no changes to check for new or deleted items - there is always a change
                        if (right == null || left == null) {
                            // Entries on one side only are listed only when NEW or REMOVED is
                            // selected. Segments go by which side exists; other entries also need
                            // a non-empty code on that side.
                            if (filterNew || filterRemoved) {
                                // segments
                                if (ahbEntry.getMigItem() instanceof Segment) {
                                    if ((right != null && filterNew) || (left != null && filterRemoved)) {
                                        segments.add(ahbEntry);
                                    }
                                }
                                // codes
                                else if ((filterNew && right != null && !right.getCode().isEmpty())
                                        || (filterRemoved && left != null && !left.getCode().isEmpty())) {
                                    codes.add(ahbEntry);
                                }
                            }
                            // Leaves the lambda, so entries on one side only never reach the
                            // property comparisons below.
                            return;
                        }

                        // description
                        if (states.contains(getStateFromAhbEntry(left.getDescription(), right.getDescription()))) {
                            // The right-hand entry itself is stored, since only its new
                            // description is shown.
                            changedDescription.add(right);
                        }
                        // state
                        if (states.contains(getStateFromAhbEntry(left.getState().getText(), right.getState().getText()))) {
                            // Compares the state texts of both sides with the same NEW, REMOVED,
                            // CHANGED rule as for descriptions.
                            changedState.add(right);
                        }
                        // rule
                        final String leftExpression = left.getExpression();
                        final String rightExpression = right.getExpression();
                        if (states.contains(getStateFromAhbEntry(leftExpression, rightExpression))) {
                            // The merged entry is stored here, not the right side, because
                            // generateSubRoot4RuleAndCondition needs both sides to pick a color.
                            changedRule.add(ahbEntry);
                        }
                        // condition
                        if (Objects.equals(leftExpression, rightExpression)
                                && states.contains(getStateFromAhbEntry(left.getConditions().toString(), right.getConditions().toString()))) {
                            changedCondition.add(ahbEntry);
                        }
                    });
            // Only non-empty lists are stored, so each map's keys are exactly the identifiers with
            // changes of that kind.
            if (!segments.isEmpty()) {
                segmentsMap.put(checkIdentifier, segments);
            }
            if (!codes.isEmpty()) {
                codesMap.put(checkIdentifier, codes);
            }
            if (!changedDescription.isEmpty()) {
                changedDescriptionsMap.put(checkIdentifier, changedDescription);
            }
            if (!changedState.isEmpty()) {
                changedStatesMap.put(checkIdentifier, changedState);
            }
            if (!changedRule.isEmpty()) {
                changedRulesMap.put(checkIdentifier, changedRule);
            }
            if (!changedCondition.isEmpty()) {
                changedConditionMap.put(checkIdentifier, changedCondition);
            }
        });

        final int oldOrNewCheckidentifierCnt = oldOrNewCheckIdentifiers.size();

        final int segmentCnt = getMapCount(segmentsMap.values());
        final int codeCnt = getMapCount(codesMap.values());
        final int ruleCnt = getMapCount(changedRulesMap.values());
        final int descriptionCnt = getMapCount(changedDescriptionsMap.values());
        final int statusCnt = getMapCount(changedStatesMap.values());
        final int conditionCnt = getMapCount(changedConditionMap.values());
        // The total also counts each new or removed check identifier as one change.
        final int allChangesCnt = ruleCnt + descriptionCnt + codeCnt + oldOrNewCheckIdentifiers.size() + statusCnt + conditionCnt + segmentCnt;

        final DefaultMutableTreeNode ahbRoot = generateRootTreeNode("AHB", allChangesCnt);

        // With a total of 0 the AHB node keeps no children, which analyseChanges uses to detect an
        // empty result.
        if (allChangesCnt > 0) {
            if (oldOrNewCheckidentifierCnt > 0) {
                final DefaultMutableTreeNode piRoot = generateRootTreeNode(CHECKIDENTIFIER, oldOrNewCheckidentifierCnt);
                oldOrNewCheckIdentifiers.forEach(pi -> {
                    // Identifiers here are new or deleted only; new ones are green and the rest
                    // red.
                    if (ahbDiffIndex.isNew(pi)) {
                        piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(pi.getLabel(), CHECKIDENTIFIER, COLOR_GREEN)));
                    } else {
                        piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(pi.getLabel(), CHECKIDENTIFIER, COLOR_RED)));
                    }

                });
                ahbRoot.add(piRoot);
            }
            if (segmentCnt > 0) {
                ahbRoot.add(generateSubRootWithNewOrDeletedEntries(SEGMENT, segmentCnt, segmentsMap));
            }
            if (codeCnt > 0) {
                ahbRoot.add(generateSubRootWithNewOrDeletedEntries(CODE, codeCnt, codesMap));
            }
            if (descriptionCnt > 0) {
                // Description and state count nodes are made here and passed in to be filled,
                // unlike the other kinds whose helpers create their own.
                final DefaultMutableTreeNode descriptionRoot = generateRootTreeNode(DESCRIPTION, descriptionCnt);
                ahbRoot.add(generateDescriptionRoot(changedDescriptionsMap, descriptionRoot));
            }
            if (statusCnt > 0) {
                final DefaultMutableTreeNode stateRoot = generateRootTreeNode(STATE, statusCnt);
                ahbRoot.add(generateStateRoot(changedStatesMap, stateRoot));
            }
            if (ruleCnt > 0) {
                ahbRoot.add(generateSubRoot4RuleAndCondition(RULE, ruleCnt, changedRulesMap));
            }
            if (conditionCnt > 0) {
                ahbRoot.add(generateSubRoot4RuleAndCondition(CONDITION, conditionCnt, changedConditionMap));
            }
        }
        return ahbRoot;

    }

    /**
     * Classifies one text difference: equal texts give null, both non-empty gives CHANGED, only
     * right non-empty gives NEW, only left non-empty gives REMOVED. For example "" and "X" give
     * NEW, "A" and "" give REMOVED, "A" and "B" give CHANGED. Both arguments must be non-null when
     * they differ, since isEmpty is called on them.
     */
    private State getStateFromAhbEntry(final String leftString, final String rightString) {
        if (!Objects.equals(leftString, rightString)) {
            if (!leftString.isEmpty() && !rightString.isEmpty()) {
                return State.CHANGED;
            } else if (leftString.isEmpty() && !rightString.isEmpty()) {
                return State.NEW;
            } else if (!leftString.isEmpty()) {
                return State.REMOVED;
            }
        }
        return null;
    }

    /**
     * Builds the "EBD (n)" branch from the model's EBD diff index: new or deleted tables, changed
     * roles and table descriptions, and per changed table its codes, clusters and steps. Returns
     * null when the model has no EBD diff index.
     */
    private DefaultMutableTreeNode ebdChanges(final List<String> allowedCheckIdentifier, final List<String> allowedRoles) {

        final List<MergedEbdTable> changedRoles = new ArrayList<>();
        final List<MergedEbdTable> changedTableDescriptions = new ArrayList<>();

        final Map<ViewEbdTable, List<MergedEbdTableEntry>> stepsMap = new HashMap<>();
        final Map<ViewEbdTable, List<AnalyseTreeObject>> codesMap = new HashMap<>();
        final Map<ViewEbdTable, List<AnalyseTreeObject>> clusterMap = new HashMap<>();

        List<MergedEbdTable> filteredEbd;
        Collection<MergedEbdTable> mergedEbd;
        final EbdDiffIndex ebdDiffIndex = model.getEbdDiffIndex();

        if (ebdDiffIndex != null) {

            mergedEbd = ebdDiffIndex.getMergedEbdTables();
            // NEW, REMOVED and CHANGED in the selected states each switch a whole kind of EBD
            // change on or off.
            final boolean filterNew = states.contains(DiffState.State.NEW);
            final boolean filterRemoved = states.contains(DiffState.State.REMOVED);
            final boolean filterChanged = states.contains(DiffState.State.CHANGED);

            // EBD tables are shown only when Medium.STROM is selected; otherwise the branch is
            // still built, with a count of 0.
            if (!allowedMediums.contains(Medium.STROM)) {
                filteredEbd = Collections.emptyList();
            } else {
                // A table passes when its own status (new, deleted, changed) is among the selected
                // states.
                filteredEbd = mergedEbd.stream()
                        .filter(ebdTable -> (filterNew && ebdTable.isNew()) || (filterRemoved && ebdTable.isDeleted())
                                || (filterChanged && ebdTable.isChanged()))
                        // filter allowed roles
                        .filter(ebdTable -> {
                            // Passes when the new table has no role or an allowed role; otherwise
                            // the same test is applied to the old table. A table whose existing
                            // sides all have disallowed roles is dropped.
                            final ViewEbdTable newEbdTable = ebdTable.getNewTable();
                            boolean found = false;
                            if (newEbdTable != null) {
                                final String role = newEbdTable.getRole();
                                if (role == null) {
                                    found = true;
                                }
                                if (!found) {
                                    found = allowedRoles.contains(role);
                                }
                            }
                            if (!found) {
                                ViewEbdTable oldEbdTable = ebdTable.getOldTable();
                                if (oldEbdTable != null) {
                                    final String role = oldEbdTable.getRole();
                                    if (role == null) {
                                        found = true;
                                    }

                                    if (!found) {
                                        return allowedRoles.contains(role);
                                    }
                                }
                            }
                            return found;
                        })
                        // filter allowed check identifier
                        .filter(ebdTable -> {
                            // Passes when any check identifier of the new table, or failing that
                            // of the old table, is in the allowed list; a side with no identifiers
                            // never matches.
                            final ViewEbdTable newEbdTable = ebdTable.getNewTable();
                            boolean found = false;
                            if (newEbdTable != null) {
                                final Collection<String> checkIdentifiers = newEbdTable.getCheckIdentifiers();
                                if (!checkIdentifiers.isEmpty()) {
                                    found = checkIdentifiers.stream().anyMatch(allowedCheckIdentifier::contains);
                                }
                            }
                            if (!found) {
                                final ViewEbdTable oldEbdTable = ebdTable.getOldTable();
                                if (oldEbdTable != null) {
                                    final Collection<String> checkIdentifiers = oldEbdTable.getCheckIdentifiers();
                                    if (!checkIdentifiers.isEmpty()) {
                                        found = checkIdentifiers.stream().anyMatch(allowedCheckIdentifier::contains);
                                    }
                                }
                            }
                            return found;
                        })
                        // filter allowed check identifier
                        .filter(ebdTable -> {
                            // Checks the allowed identifiers again, reading the old table whenever
                            // the new one is missing or has no allowed identifier.
                            final ViewEbdTable newEbdTable = ebdTable.getNewTable();
                            if (newEbdTable != null && newEbdTable.getCheckIdentifiers().stream().anyMatch(allowedCheckIdentifier::contains)) {
                                return true;
                            } else {
                                return ebdTable.getOldTable().getCheckIdentifiers().stream().anyMatch(allowedCheckIdentifier::contains);
                            }
                        }).collect(Collectors.toList());
            }

            // Wholly new or deleted tables, sorted by name, each shown as a single leaf.
            final List<MergedEbdTable> oldOrNewEbd = filteredEbd.stream()
                    .filter(ebdTable -> ebdTable.isNew() || ebdTable.isDeleted())
                    .sorted(Comparator.comparing(MergedEbdTable::getTableName))
                    .collect(Collectors.toList());

            // Changed tables, sorted by name, are the only ones broken down into roles,
            // descriptions, codes, clusters and steps.
            final List<MergedEbdTable> changedEbd = filteredEbd.stream()
                    .filter(MergedEbdTable::isChanged)
                    .sorted(Comparator.comparing(MergedEbdTable::getTableName))
                    .collect(Collectors.toList());

            changedEbd.forEach(ebdTable -> {
                final ViewEbdTable newTable = ebdTable.getNewTable();
                final ViewEbdTable oldTable = ebdTable.getOldTable();

                // Role and description changes are reported only when CHANGED is selected.
                if (filterChanged) {
                    if (!Objects.equals(newTable.getRole(), oldTable.getRole())) {
                        changedRoles.add(ebdTable);
                    }
                    if (!Objects.equals(newTable.getDescription(), oldTable.getDescription())) {
                        changedTableDescriptions.add(ebdTable);
                    }
                }

                final List<MergedEbdTableEntry> mergedTableEntries = ebdTable.getMergedEbdTableEntries();

                List<AnalyseTreeObject> codes = new ArrayList<>();
                List<AnalyseTreeObject> cluster = new ArrayList<>();

                // All code and cluster differences are collected first, then the colors whose
                // state is not selected are removed: green for NEW, red for REMOVED, yellow for
                // CHANGED.
                if (filterNew || filterRemoved || filterChanged) {
                    addNewEbdCodesAndCluster(mergedTableEntries, codes, cluster);

                    if (!filterNew) {
                        codes = codes.stream().filter(u -> !COLOR_GREEN.equals(u.getColor())).collect(Collectors.toList());
                        cluster = cluster.stream().filter(u -> !COLOR_GREEN.equals(u.getColor())).collect(Collectors.toList());
                    }
                    if (!filterRemoved) {
                        codes = codes.stream().filter(u -> !COLOR_RED.equals(u.getColor())).collect(Collectors.toList());
                        cluster = cluster.stream().filter(u -> !COLOR_RED.equals(u.getColor())).collect(Collectors.toList());
                    }
                    if (!filterChanged) {
                        codes = codes.stream().filter(u -> !COLOR_YELLOW.equals(u.getColor())).collect(Collectors.toList());
                        cluster = cluster.stream().filter(u -> !COLOR_YELLOW.equals(u.getColor())).collect(Collectors.toList());
                    }

                }

                // Entries that differ and whose present side (new if it exists, else old) is a
                // step.
                final List<MergedEbdTableEntry> diffTableEntries = mergedTableEntries.stream()
                        .filter(tableEntry -> !tableEntry.getStatus().equals(ViewEbdcDiffStatus.SAME))
                        .filter(tableEntry -> tableEntry.getNewTableEntry() != null ? tableEntry.getNewTableEntry() instanceof ViewEbdStep
                                : tableEntry.getOldTableEntry() instanceof ViewEbdStep)
                        .collect(Collectors.toList());

                if (!diffTableEntries.isEmpty()) {
                    final List<MergedEbdTableEntry> steps = new ArrayList<>();

                    // Keeps only entries whose status matches a selected state: NEW, DELETED or
                    // DIFFERENT.
                    diffTableEntries.stream()
                            .filter(tableEntry -> {
                                final ViewEbdcDiffStatus status = tableEntry.getStatus();
                                return (filterNew && status.equals(ViewEbdcDiffStatus.NEW)) || (filterRemoved && status.equals(ViewEbdcDiffStatus.DELETED))
                                        || (filterChanged && status.equals(ViewEbdcDiffStatus.DIFFERENT));
                            })
                            .forEach(tableEntry -> {
                                final ViewEbdcDiffStatus status = tableEntry.getStatus();
                                // New and deleted steps are always listed; a DIFFERENT one is
                                // checked further below.
                                if (!status.equals(ViewEbdcDiffStatus.DIFFERENT)) {
                                    steps.add(tableEntry);
                                } else {
                                    final ViewEbdTableEntry oldTableEntry = tableEntry.getOldTableEntry();
                                    final ViewEbdTableEntry newTableEntry = tableEntry.getNewTableEntry();
                                    if (oldTableEntry instanceof ViewEbdStep && newTableEntry instanceof ViewEbdStep) {
                                        final ViewEbdStep oldStep = (ViewEbdStep) tableEntry.getOldTableEntry();
                                        final ViewEbdStep newStep = (ViewEbdStep) tableEntry.getNewTableEntry();
                                        // A DIFFERENT step is listed only when at least one of
                                        // these nine compared fields changed.
                                        if (!Objects.equals(oldStep.getSchritt(), newStep.getSchritt())
                                                || !Objects.equals(oldStep.getClusterJa(), newStep.getClusterJa())
                                                || !Objects.equals(oldStep.getCodeJa(), newStep.getCodeJa())
                                                || !Objects.equals(oldStep.getDescriptionJa(), newStep.getDescriptionJa())
                                                || !Objects.equals(oldStep.getErgebnisJa(), newStep.getErgebnisJa())
                                                || !Objects.equals(oldStep.getClusterNein(), newStep.getClusterNein())
                                                || !Objects.equals(oldStep.getCodeNein(), newStep.getCodeNein())
                                                || !Objects.equals(oldStep.getDescriptionNein(), newStep.getDescriptionNein())
                                                || !Objects.equals(oldStep.getErgebnisNein(), newStep.getErgebnisNein())) {
                                            steps.add(tableEntry);
                                        }
                                    } else {
                                        // When only one side is a step, the entry counts as
                                        // changed without comparing fields.
                                        steps.add(tableEntry);
                                    }

                                }
                            });

                    // Maps are keyed by the new table, and codes and clusters are stored only for
                    // tables that also have differing step entries.
                    if (!codes.isEmpty()) {
                        codesMap.put(newTable, codes);
                    }
                    if (!cluster.isEmpty()) {
                        clusterMap.put(newTable, cluster);
                    }

                    if (!steps.isEmpty()) {
                        stepsMap.put(newTable, steps);
                    }
                }
            });

            final int ebdCnt = oldOrNewEbd.size();
            final int roleCnt = changedRoles.size();
            // The totals add up list sizes across tables; the branch label sums all six kinds.
            final int stepsCnt = getEbdMapCount(stepsMap.values());
            final int allCodesCnt = getEbdMapJTreeObjectCount(codesMap.values());
            final int allClusterCnt = getEbdMapJTreeObjectCount(clusterMap.values());
            final int ebdDescriptionCnt = changedTableDescriptions.size();
            final int allEBDChanges = ebdCnt + roleCnt + ebdDescriptionCnt + stepsCnt + allCodesCnt + allClusterCnt;

            final DefaultMutableTreeNode root = generateRootTreeNode("EBD", allEBDChanges);

            if (ebdCnt > 0) {
                final DefaultMutableTreeNode ebdRoot = generateRootTreeNode(EBD_NEW, ebdCnt);

                // New tables are shown from their new side in green and deleted ones from their
                // old side in red.
                oldOrNewEbd.forEach(ebd -> {
                    if (ebd.isNew()) {
                        ebdRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(ebd.getNewTable(), EBD_NEW, COLOR_GREEN)));
                    } else {
                        ebdRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(ebd.getOldTable(), EBD_NEW, COLOR_RED)));
                    }

                });
                root.add(ebdRoot);
            }
            if (roleCnt > 0) {
                root.add(generateEbdSubRoot4RoleOrEbdDescription(changedRoles, ROLE));
            }
            if (ebdDescriptionCnt > 0) {
                root.add(generateEbdSubRoot4RoleOrEbdDescription(changedTableDescriptions, EBD_DESCRIPTION));
            }

            // Per-table nodes are created only for tables that have steps, in table name order.
            final List<ViewEbdTable> ebdTables = new ArrayList<>();
            addSortedTables(ebdTables, stepsMap.keySet());

            if (!ebdTables.isEmpty()) {
                ebdTables.forEach(table -> {
                    // steps is never null because the table comes from stepsMap's keys; codes and
                    // clusters may be absent and then count as 0.
                    final List<MergedEbdTableEntry> steps = stepsMap.get(table);
                    final List<AnalyseTreeObject> codes = codesMap.get(table);
                    final List<AnalyseTreeObject> clusters = clusterMap.get(table);

                    final int stepCnt = steps.size();
                    final int codesCnt = codes != null ? codes.size() : 0;
                    final int clusterCnt = clusters != null ? clusters.size() : 0;

                    final int allCnt = stepCnt + codesCnt + clusterCnt;
                    // Label "name - description (n)", where n counts the table's steps, codes and
                    // clusters together.
                    final DefaultMutableTreeNode ebdRoot = generateRootTreeNode(table.getTableName() + " - " + table.getDescription(), allCnt);

                    // Children are added in a fixed order: codes, then clusters, then steps.
                    if (codesCnt > 0) {
                        final DefaultMutableTreeNode stepsRoot = generateRootTreeNode(EBD_CODE, codesCnt);
                        codes.forEach(treeObject -> stepsRoot.add(new DefaultMutableTreeNode(treeObject)));
                        ebdRoot.add(stepsRoot);
                    }

                    if (clusterCnt > 0) {
                        final DefaultMutableTreeNode stepsRoot = generateRootTreeNode(CLUSTER, clusterCnt);
                        clusters.forEach(treeObject -> stepsRoot.add(new DefaultMutableTreeNode(treeObject)));
                        ebdRoot.add(stepsRoot);
                    }

                    if (stepCnt > 0) {
                        final DefaultMutableTreeNode stepsRoot = generateRootTreeNode(SCHRITT, stepCnt);
                        steps.forEach(mergedEntry -> {
                            // New steps show their new entry in green, deleted ones their old
                            // entry in red, and changed ones their new entry in yellow.
                            final ViewEbdcDiffStatus status = mergedEntry.getStatus();
                            if (status.equals(ViewEbdcDiffStatus.NEW)) {
                                stepsRoot.add(
                                        new DefaultMutableTreeNode(new AnalyseTreeObject(mergedEntry.getNewTableEntry(), SCHRITT, COLOR_GREEN)));
                            } else if (status.equals(ViewEbdcDiffStatus.DELETED)) {
                                stepsRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(mergedEntry.getOldTableEntry(), SCHRITT, COLOR_RED)));
                            } else {
                                stepsRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(mergedEntry.getNewTableEntry(), SCHRITT, COLOR_YELLOW)));
                            }
                        });
                        ebdRoot.add(stepsRoot);
                    }
                    root.add(ebdRoot);
                });
            }
            return root;
        }
        return null;
    }

    /**
     * Compares the codes and clusters of all step entries of one table between the old and new
     * side and adds colored tree objects to the two given lists.
     */
    private void addNewEbdCodesAndCluster(final List<MergedEbdTableEntry> tableEntries, final List<AnalyseTreeObject> codes,
            final List<AnalyseTreeObject> cluster) {
        final Set<String> newCodes = new HashSet<>();
        final Set<String> newCluster = new HashSet<>();
        final Set<String> oldCodes = new HashSet<>();
        final Set<String> oldCluster = new HashSet<>();

        // Sets of texts per side; for each entry the codes are added before the clusters, because
        // the cluster check reads the codes set.
        tableEntries.forEach(u -> {
            addCodesOfEntry(newCodes, u.getNewTableEntry());
            addClusterOfEntry(newCluster, newCodes, u.getNewTableEntry());
            addCodesOfEntry(oldCodes, u.getOldTableEntry());
            addClusterOfEntry(oldCluster, oldCodes, u.getOldTableEntry());
        });

        // A new code text missing on the old side is yellow when an old text has the same code
        // part and green otherwise. For example old "A1 - foo" and new "A1 - bar" share the part
        // "A1 ", so "A1 - bar" is yellow.
        newCodes.stream().filter(item -> !oldCodes.contains(item)).forEach(item -> {
            // The prefix of the current item, up to its separator, is looked for at the start of
            // every other string. Every string must contain the separator.
            final int splitIdx = item.indexOf("-");
            final String onlyCode = item.substring(0, splitIdx);
            if (oldCodes.stream().anyMatch(u -> u.startsWith(onlyCode))) {
                codes.add(new AnalyseTreeObject(item, EBD_CODE, COLOR_YELLOW));
            } else {
                codes.add(new AnalyseTreeObject(item, EBD_CODE, COLOR_GREEN));
            }
        });

        // An old code text is red only when no new text shares its code part, so a changed
        // description shows once, as the yellow new text.
        oldCodes.stream().filter(item -> !newCodes.contains(item)).forEach(item -> {
            final int splitIdx = item.indexOf("-");
            final String onlyCode = item.substring(0, splitIdx);
            if (!newCodes.stream().anyMatch(u -> u.startsWith(onlyCode))) {
                codes.add(new AnalyseTreeObject(item, EBD_CODE, COLOR_RED));
            }
        });
        // Clusters follow the same rule with the text before ":" as the compared part.
        newCluster.stream().filter(item -> !oldCluster.contains(item)).forEach(item -> {
            final int splitIdx = item.indexOf(":");
            final String onlyCode = item.substring(0, splitIdx);
            if (oldCluster.stream().anyMatch(u -> u.startsWith(onlyCode))) {
                cluster.add(new AnalyseTreeObject(item, CLUSTER, COLOR_YELLOW));
            } else {
                cluster.add(new AnalyseTreeObject(item, CLUSTER, COLOR_GREEN));
            }
        });
        // A removed cluster is red only when no new cluster shares its code part.
        oldCluster.stream().filter(item -> !newCluster.contains(item)).forEach(item -> {
            final int splitIdx = item.indexOf(":");
            final String onlyCode = item.substring(0, splitIdx);
            if (!newCluster.stream().anyMatch(u -> u.startsWith(onlyCode))) {
                cluster.add(new AnalyseTreeObject(item, CLUSTER, COLOR_RED));
            }
        });
    }

    /**
     * Adds "code - description" for the yes and the no branch of a step, with an empty text for a
     * missing description; entries that are not steps add nothing.
     */
    private void addCodesOfEntry(final Set<String> newCodes, final ViewEbdTableEntry newEntry) {
        if (newEntry instanceof ViewEbdStep) {
            final ViewEbdStep entry = (ViewEbdStep) newEntry;
            final String jaItem = entry.getCodeJa();
            final String neinItem = entry.getCodeNein();
            if (jaItem != null) {
                newCodes.add(jaItem + " - " + nvl(entry.getDescriptionJa(), ""));
            }
            if (neinItem != null) {
                newCodes.add(neinItem + " - " + nvl(entry.getDescriptionNein(), ""));
            }
        }

    }

    /**
     * Adds "code: cluster" for each branch that has a cluster, unless the codes set already holds
     * that branch's "code - description" text.
     */
    private void addClusterOfEntry(final Set<String> set, final Set<String> codes, final ViewEbdTableEntry newEntry) {
        if (newEntry instanceof ViewEbdStep) {
            final ViewEbdStep entry = (ViewEbdStep) newEntry;
            final String jaItem = entry.getClusterJa();
            final String neinItem = entry.getClusterNein();
            if (jaItem != null) {
                final String code = entry.getCodeJa();
                if (!codes.contains(code + " - " + entry.getDescriptionJa())) {
                    set.add(code + ": " + jaItem);
                }
            }
            if (neinItem != null) {
                final String code = entry.getCodeNein();
                if (!codes.contains(code + " - " + entry.getDescriptionNein())) {
                    set.add(code + ": " + neinItem);
                }
            }
        }

    }

    /**
     * One leaf per table: yellow "name: value" when both sides exist and are named, green when
     * only the new side is named, red when only the old side is. The value is the role for ROLE
     * and the description otherwise, always taken from the side being shown.
     */
    private DefaultMutableTreeNode generateEbdSubRoot4RoleOrEbdDescription(final List<MergedEbdTable> list,
            final AnalyseTreeGroup analyseTreeGroup) {
        final DefaultMutableTreeNode ebdRoot = generateRootTreeNode(analyseTreeGroup, list.size());
        list.forEach(ebd -> {
            final ViewEbdTable newTable = ebd.getNewTable();
            final ViewEbdTable oldTable = ebd.getOldTable();

            if (newTable != null && oldTable != null && !newTable.getTableName().isEmpty() && !oldTable.getTableName().isEmpty()) {
                String item;
                if (AnalyseTreeGroup.ROLE.equals(analyseTreeGroup)) {
                    item = newTable.getRole();
                } else {
                    item = newTable.getDescription();
                }

                ebdRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(newTable.getTableName() + ": " + item, analyseTreeGroup, COLOR_YELLOW)));
            } else if (newTable != null && !newTable.getTableName().isEmpty()) {
                String item;
                if (AnalyseTreeGroup.ROLE.equals(analyseTreeGroup)) {
                    item = newTable.getRole();
                } else {
                    item = newTable.getDescription();
                }

                ebdRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(newTable.getTableName() + ": " + item, analyseTreeGroup, COLOR_GREEN)));
            } else if (oldTable != null && !oldTable.getTableName().isEmpty()) {
                String item;
                if (AnalyseTreeGroup.ROLE.equals(analyseTreeGroup)) {
                    item = oldTable.getRole();
                } else {
                    item = oldTable.getDescription();
                }

                ebdRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(oldTable.getTableName() + ": " + item, analyseTreeGroup, COLOR_RED)));
            }
        });
        return ebdRoot;
    }

    /**
     * One node per check identifier in identifier order, each with one leaf per entry. An entry
     * with no left side is green; otherwise a rule or condition that is empty on the left is
     * green, empty on the right is red (shown from the left), and anything else is yellow.
     */
    private DefaultMutableTreeNode generateSubRoot4RuleAndCondition(final AnalyseTreeGroup analyseTreeGroup, final int ruleCnt,
            final Map<CheckIdentifier, List<AhbEntry>> map) {
        final DefaultMutableTreeNode subRoot = generateRootTreeNode(analyseTreeGroup, ruleCnt);
        map.keySet().stream().sorted(Comparator.comparing(CheckIdentifier::getIdentifier)).forEach(pi -> {
            final List<AhbEntry> entries = map.get(pi);
            final DefaultMutableTreeNode piRoot = generateRootTreeNode(pi.getLabel(), entries.size());
            entries.forEach(entry -> {
                final AhbEntry right = entry.getRight();
                final AhbEntry left = entry.getLeft();
                if (left == null) {
                    piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_GREEN)));
                } else {
                    if (AnalyseTreeGroup.RULE.equals(analyseTreeGroup)) {
                        if (left.getExpression().isEmpty()) {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_GREEN)));
                        } else if (right.getExpression().isEmpty()) {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(left, analyseTreeGroup, COLOR_RED)));
                        } else {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_YELLOW)));
                        }
                    } else if (AnalyseTreeGroup.CONDITION.equals(analyseTreeGroup)) {
                        if (left.getConditions().isEmpty()) {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_GREEN)));
                        } else if (right.getConditions().isEmpty()) {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(left, analyseTreeGroup, COLOR_RED)));
                        } else {
                            piRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_YELLOW)));
                        }
                    }
                }
                subRoot.add(piRoot);
            });

        });
        return subRoot;
    }

    /**
     * Lists entries that exist on one side only, grouped per check identifier: green from the
     * right side, red from the left side. An entry present on both sides adds no leaf.
     */
    private DefaultMutableTreeNode generateSubRootWithNewOrDeletedEntries(final AnalyseTreeGroup analyseTreeGroup, final int cnt,
            final Map<CheckIdentifier, List<AhbEntry>> map) {
        final DefaultMutableTreeNode subRoot = generateRootTreeNode(analyseTreeGroup, cnt);
        map.keySet().stream().sorted(Comparator.comparing(CheckIdentifier::getIdentifier)).forEach(pi -> {
            final List<AhbEntry> list = map.get(pi);
            final DefaultMutableTreeNode innerRoot = generateRootTreeNode(pi.getLabel(), list.size());
            list.forEach(ahbEntry -> {
                final AhbEntry right = ahbEntry.getRight();
                final AhbEntry left = ahbEntry.getLeft();
                if (left == null) {
                    innerRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(right, analyseTreeGroup, COLOR_GREEN)));
                } else if (right == null) {
                    innerRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(left, analyseTreeGroup, COLOR_RED)));
                }
            });
            subRoot.add(innerRoot);
        });
        return subRoot;
    }

    /**
     * Per check identifier, splits changed descriptions into code values and other MIG items, each
     * under its own yellow sub node, and adds them to the given root.
     */
    private DefaultMutableTreeNode generateDescriptionRoot(final Map<CheckIdentifier, List<AhbEntry>> map, final DefaultMutableTreeNode root) {
        map.keySet().stream().sorted(Comparator.comparing(CheckIdentifier::getIdentifier)).forEach(pi -> {
            final List<AhbEntry> list = map.get(pi);
            final DefaultMutableTreeNode piRoot = generateRootTreeNode(pi.getLabel(), list.size());
            final List<AhbEntry> codes = list.stream().filter(ahbEntry -> ahbEntry.getMigItem() instanceof Simple.Value).collect(Collectors.toList());
            final List<AhbEntry> segmente = list.stream().filter(ahbEntry -> !(ahbEntry.getMigItem() instanceof Simple.Value))
                    .collect(Collectors.toList());
            if (!codes.isEmpty()) {
                piRoot.add(generateSubRoot(codes, CODE));
            }
            if (!segmente.isEmpty()) {
                piRoot.add(generateSubRoot(segmente, SEGMENT));
            }
            root.add(piRoot);
        });
        return root;
    }

    /**
     * Count node for the group with one yellow leaf per element; the elements are passed to
     * AnalyseTreeObject as they are.
     */
    private DefaultMutableTreeNode generateSubRoot(final List<?> list, final AnalyseTreeGroup analyseTreeGroup) {
        final DefaultMutableTreeNode subRoot = generateRootTreeNode(analyseTreeGroup, list.size());
        list.forEach(entry -> subRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(entry, analyseTreeGroup, COLOR_YELLOW))));
        return subRoot;
    }

    /**
     * Per check identifier, one yellow STATE leaf per entry with a changed state, added to the
     * given root.
     */
    private DefaultMutableTreeNode generateStateRoot(final Map<CheckIdentifier, List<AhbEntry>> map, final DefaultMutableTreeNode root) {
        map.keySet().stream().sorted(Comparator.comparing(CheckIdentifier::getIdentifier)).forEach(pi -> {
            final List<AhbEntry> entries = map.get(pi);
            final DefaultMutableTreeNode innerRoot = generateRootTreeNode(pi.getLabel(), entries.size());
            entries.forEach(entry -> innerRoot.add(new DefaultMutableTreeNode(new AnalyseTreeObject(entry, STATE, COLOR_YELLOW))));
            root.add(innerRoot);
        });
        return root;
    }

    /**
     * Total entry count across all lists; for lists of sizes 2 and 3 it returns 5.
     */
    private int getMapCount(final Collection<List<AhbEntry>> values) {
        return values.stream().mapToInt(List::size).sum();
    }

    private int getEbdMapCount(final Collection<List<MergedEbdTableEntry>> values) {
        return values.stream().mapToInt(List::size).sum();
    }

    private int getEbdMapJTreeObjectCount(final Collection<List<AnalyseTreeObject>> values) {
        return values.stream().mapToInt(List::size).sum();
    }

    /**
     * Copies the tables into the list and sorts by table name, so the EBD children appear in a
     * stable order whatever order the HashMap key set has.
     */
    private void addSortedTables(final List<ViewEbdTable> entries, final Set<ViewEbdTable> newEntries) {
        entries.addAll(newEntries);
        entries.sort(Comparator.comparing(ViewEbdTable::getTableName));
    }

    /**
     * Chooses the plural resource text when the count is above 1 and the singular one otherwise;
     * STATE and CLUSTER always use one text. Groups without a case get an empty label, giving just
     * " (n)".
     */
    private DefaultMutableTreeNode generateRootTreeNode(final AnalyseTreeGroup analyseTreeGroup, final int cnt) {
        String label;
        switch (analyseTreeGroup) {
        case MIG_CODE:
        case CODE:
        case EBD_CODE:
            label = cnt > 1 ? getString("analysecomponent.codes") : getString("analysecomponent.code");
            break;
        case MIG_SEGMENT:
        case SEGMENT:
            label = cnt > 1 ? getString("analysecomponent.segmente") : getString("analysecomponent.segment");
            break;
        case CONDITION:
            label = cnt > 1 ? getString("analysecomponent.conditions") : getString("analysecomponent.condition");
            break;
        case DESCRIPTION:
            label = cnt > 1 ? getString("analysecomponent.descriptions") : getString("analysecomponent.description");
            break;
        case STATE:
            label = getString("analysecomponent.state");
            break;
        case RULE:
            label = cnt > 1 ? getString("analysecomponent.rules") : getString("analysecomponent.rule");
            break;
        case CHECKIDENTIFIER:
            label = cnt > 1 ? getString("analysecomponent.checkIdentifiers") : getString("analysecomponent.checkIdentifier");
            break;
        case EBD_NEW:
            label = cnt > 1 ? getString("analysecomponent.ebds") : getString("analysecomponent.ebd");
            break;
        case ROLE:
            label = cnt > 1 ? getString("analysecomponent.ebd.roles") : getString("analysecomponent.ebd.role");
            break;
        case EBD_DESCRIPTION:
            label = cnt > 1 ? getString("analysecomponent.ebd.descriptions") : getString("analysecomponent.ebd.description");
            break;
        case CLUSTER:
            label = getString("analysecomponent.cluster");
            break;
        case SCHRITT:
            label = cnt > 1 ? getString("analysecomponent.ebd.steps") : getString("analysecomponent.ebd.step");
            break;
        default:
            label = "";
            break;
        }

        return generateRootTreeNode(label, cnt);
    }

    /**
     * Every count node's text has the form "label (n)", for example a label with count 4 becomes
     * "label (4)".
     */
    private DefaultMutableTreeNode generateRootTreeNode(final String description, final int cnt) {
        return new DefaultMutableTreeNode(description + " (" + cnt + ")");
    }

    /**
     * Lays out the top panel (blank spacer, analyse button with toolbar, collapsible filter panel)
     * and puts the tree into the lower half of the split pane.
     */
    private void createComponent() {
        final JPanel westPanel = new JPanel(new GridBagLayout());
        final JEdiToolBar tb = new JEdiToolBar();
        // Info action: opens a new AnalyseInfoFrame on each click and centers it at 900 by 900.
        tb.add(new AbstractTooltipAction(getString("analysecomponent.info"), getIcon("analysecomponent.info.img")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final AnalyseInfoFrame frame = new AnalyseInfoFrame();
                frame.setVisible(true);
                ViewUtil.center(frame, 900, 900);
            }
        });
        tb.addSeparator();
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.closeall"), getIcon("jedilib.diffcomponent.closeall.img")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Collapses rows from the bottom up so that collapsing one row does not shift the
                // indexes of the rows still to be visited, then expands row 0 so the first level
                // stays visible.
                for (int i = jTree.getRowCount(); i >= 0; i--) {
                    jTree.collapseRow(i);
                }
                jTree.expandRow(0);
            }
        });
        tb.add(new AbstractTooltipAction(getString("jedilib.diffcomponent.showall"), getIcon("jedilib.diffcomponent.showall.img")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The row count is read again on each pass, so rows revealed by expanding an
                // earlier row are expanded too.
                for (int i = 0; i <= jTree.getRowCount(); i++) {
                    jTree.expandRow(i);
                }
            }
        });

        final JPanel innerAnalysePanel = new JPanel(new GridBagLayout());
        // The analyse button sits between two blank spacer labels, with the toolbar placed after
        // them.
        innerAnalysePanel.add(analyseButton, fixCon(0, 1));
        innerAnalysePanel.add(new JLabel(" "), fixCon(0, 0));
        innerAnalysePanel.add(new JLabel(" "), fixCon(0, 2));
        innerAnalysePanel.add(tb, fixCon(0, 3));

        westPanel.add(new JLabel(" "), fixCon(0, 0));
        westPanel.add(innerAnalysePanel, fixCon(1, 0));

        // The filter is wrapped in a ShowPanel titled from the "filter" resource.
        final ShowPanel filterPanel = new ShowPanel(getString("filter"), filter);
        westPanel.add(filterPanel, fixCon(2, 0));

        final JPanel northPanel = new JPanel(new BorderLayout());

        northPanel.add(westPanel, BorderLayout.WEST);
        // The top part starts 170 pixels high, leaving the rest of the window to the tree.
        splitPane.setDividerLocation(170);
        splitPane.setTopComponent(northPanel);

        // Scroll bars appear only when the tree exceeds the visible area.
        final JScrollPane treePane = new JScrollPane(jTree);
        treePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        treePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        splitPane.setBottomComponent(treePane);
        add(splitPane);
    }

}
