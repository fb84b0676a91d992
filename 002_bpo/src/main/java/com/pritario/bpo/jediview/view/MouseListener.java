/*
 * Builds the right-click and double-click popup menus for the viewer's trees, tables and lists.
 * Most items jump between the AHB, EBD and MIG comparison views; the EBD list menu offers CSV
 * export instead. Every factory method returns a PopupMouseAdapter whose doPopup builds a fresh
 * JPopupMenu on each popup trigger or double click and shows it at the mouse position. The private
 * static helpers check the AHB component's diff indices before adding jump items. So the static
 * ahbComponent, ebdComponent and migComponent fields, shared by every instance, must be set
 * through the three-argument constructor and setMigComponent before any menu is opened or item
 * clicked.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jedilib.view.PopupMouseAdapter;
import com.pritario.bpo.jedilib.view.diff.MigDiffTree;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.view.ahb.AhbComponent;
import com.pritario.bpo.jediview.view.ahb.AhbDiffComponent;
import com.pritario.bpo.jediview.view.ahb.IdentifierDetails;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.analyse.AnalyseTreeObject;
import com.pritario.bpo.jediview.view.analyse.ShowAnalyseAction;
import com.pritario.bpo.jediview.view.ebd.EbdComponent;
import com.pritario.bpo.jediview.view.ebd.EbdCsvWriter;
import com.pritario.bpo.jediview.view.ebd.EbdList;
import com.pritario.bpo.jediview.view.ebd.EbdTableEntryDiffComponent;
import com.pritario.bpo.jediview.view.ebd.ViewEbdTableEntryValueAccessor;
import com.pritario.bpo.jediview.view.pid.UseCaseTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.pid.AhbChanges;
import com.pritario.bpo.json.jediview.model.pid.MergedPidDocument;
import com.pritario.bpo.json.jediview.view.diff.AhbDiffIndex;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Only getMigAdapter is marked as an override of the library listener interface.
 */
public class MouseListener implements com.pritario.bpo.jedilib.view.MouseListener {
    /**
     * Static, so the components set by the latest three-argument constructor call are seen by
     * every instance and by the static helpers, including instances made with the no-argument
     * constructor.
     */
    private static EbdComponent ebdComponent;
    private static AhbComponent ahbComponent;
    /**
     * Set only through setMigComponent, never by a constructor; it stays null until then, and the
     * MIG jump action dereferences it.
     */
    private static MigComponent migComponent;
    /**
     * Per-instance tab pane used by the analysis menu to switch to the MIG tab; null for instances
     * made with the no-argument constructor.
     */
    private SimpleTabbedPane pane;

    /**
     * Overwrites the shared static components for all instances, then keeps the pane for this
     * instance only.
     */
    public MouseListener(EbdComponent ebdComponent, AhbComponent ahbComponent, SimpleTabbedPane pane) {
        MouseListener.ebdComponent = ebdComponent;
        MouseListener.ahbComponent = ahbComponent;
        this.pane = pane;
    }

    /**
     * Leaves the pane null and the static components as the last three-argument construction set
     * them, so the helpers still work if such a construction happened first.
     */
    public MouseListener() {

    }

    /**
     * Static factory for the identifier details view; it reads the entry selected when the menu
     * opens, not when the adapter is created.
     */
    public static PopupMouseAdapter getAhbAdapter(final IdentifierDetails identifierDetails) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                // Runs on every call, even when the event is neither a popup trigger nor a double
                // click, resetting the AHB diff component's row index.
                AhbDiffComponent.setNewIdentifierDetailsRowIndex(-1);
                if (e.isPopupTrigger() || e.getClickCount() > 1) {
                    JPopupMenu pop = new JPopupMenu();
                    String ebdTableName = identifierDetails.getSelectedEntry().getCode();
                    // Only codes with the E_ prefix name EBD tables, so other codes get no item;
                    // the menu is still shown, empty if nothing was added.
                    if (ebdTableName.startsWith("E_")) {
                        addEbdPopupMenuItem(pop, ebdTableName);
                    }
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    /**
     * Builds the adapter for a table whose first column holds check identifiers; the given node is
     * passed through so the AHB view can select it together with the identifier.
     */
    public PopupMouseAdapter getCheckIdentifierViewAdapter(Node<?> selectedNode) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (e.isPopupTrigger() || e.getClickCount() > 1) {
                    JPopupMenu pop = new JPopupMenu();
                    // Assumes the event source is the JTable itself.
                    JTable table = (JTable) e.getSource();
                    int selectedRow = table.getSelectedRow();
                    // No selected row means nothing to navigate to, so no menu is shown at all.
                    if (selectedRow < 0) {
                        return;
                    }
                    String checkIdentifier = (String) table.getValueAt(selectedRow, 0);
                    addAhbPopupMenuItem(pop, checkIdentifier, selectedNode);
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    /**
     * Offers the AHB or EBD jump for the node last selected in the MIG diff tree at the moment of
     * the click.
     */
    @Override
    public PopupMouseAdapter getMigAdapter(MigDiffTree migDiffTree) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (e.isPopupTrigger() || e.getClickCount() > 1) {
                    JPopupMenu pop = new JPopupMenu();
                    addMigNodeItems(pop, migDiffTree.getLastSelectedPathComponent());
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    /**
     * Adds at most one item: an AHB jump when the value is a check identifier, else an EBD jump
     * when it starts with E_; any other node adds nothing.
     */
    private static void addMigNodeItems(JPopupMenu popupMenu, Object node) {
        boolean isIdentifier = false;
        if (node instanceof Simple.Value) {
            String value = ((Simple.Value) node).getValue();
            // A value counts as a check identifier only if its parent code is 1154 and the node
            // three parent levels up is a segment described as Prüfidentifikator; both tests must
            // pass.
            if (((Simple.Value) node).getParentCode().equals("1154")) {
                Object parentObjekt = ((Simple.Value) node).getParent().getParent().getParent();
                if (parentObjekt instanceof Segment
                        && ((Segment) parentObjekt).getDescription().equals("Prüfidentifikator")) {
                    isIdentifier = true;
                }
            }
            if (value != null && (value.startsWith("E_") || isIdentifier)) {
                // The identifier test wins over the E_ prefix, so an identifier value never yields
                // an EBD item.
                if (isIdentifier) {
                    addAhbPopupMenuItem(popupMenu, value, null);
                } else {
                    addEbdPopupMenuItem(popupMenu, value);
                }
            }
        }
    }

    /**
     * Maps the analysis tree's selected entry to jumps by its group category: MIG entries go to
     * the MIG view, AHB entries to the AHB view (plus EBD when their MIG item holds an E_ code),
     * EBD entries to the EBD view.
     */
    public PopupMouseAdapter getAnalyseAdapter(JTree tree) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                TreePath selectedPath = tree.getSelectionPath();
                // Without a selection nothing happens, even on a trigger; with one, the menu is
                // shown even if no item was added.
                if (selectedPath != null && (e.isPopupTrigger() || e.getClickCount() > 1)) {
                    JPopupMenu pop = new JPopupMenu();
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    Object userObject = treeNode.getUserObject();
                    if (userObject instanceof AnalyseTreeObject) {

                        AnalyseTreeObject treeObject = (AnalyseTreeObject) userObject;
                        AnalyseComponent.AnalyseTreeGroup group = treeObject.getGroup();
                        AnalyseComponent.AnalyseGroupCategory category = treeObject.getGroup().getCategory();

                        if (category.equals(AnalyseComponent.AnalyseGroupCategory.MIG)) {
                            // Passes this instance's pane so the action can switch tabs; the cast
                            // assumes MIG-category entries hold Node objects.
                            addMigPopupMenuItem(pop, (Node<?>) treeObject.getEntry(), pane);

                        } else if (category.equals(AnalyseComponent.AnalyseGroupCategory.AHB)) {

                            // For groups other than CHECKIDENTIFIER the identifier is not in the
                            // entry itself, so it is searched for in the labels of the node and
                            // its ancestors.
                            if (!group.equals(AnalyseComponent.AnalyseTreeGroup.CHECKIDENTIFIER)) {
                                TreeNode rootTreeNode = treeNode;
                                String label = rootTreeNode.toString().substring(0, 5);
                                // Climbs toward the root until a label starts with five digits,
                                // e.g. a parent labelled "11042 ..." gives 11042; at the root the
                                // loop stops holding the root's first five characters.
                                while (!label.matches("\\d{5}")) {
                                    TreeNode parent = rootTreeNode.getParent();
                                    if (parent == null) {
                                        break;
                                    }
                                    rootTreeNode = parent;
                                    label = rootTreeNode.toString().substring(0, 5);
                                }

                                // Runs only when no ancestor had a numeric prefix; label then
                                // keeps the root's prefix unless a matching description is found
                                // below.
                                if (!label.matches("\\d{5}")) {
                                    // no check identifier number found, look for an aperak identifier description in the parents
                                    TreeNode aperakTreeNode = treeNode.getParent();
                                    while (aperakTreeNode != null) {
                                        String treeNodeString = aperakTreeNode.toString();
                                        int idx = treeNodeString.indexOf("(");
                                        // A label without an opening parenthesis, or starting with
                                        // one, has no description to test, which ends the search.
                                        if (idx < 1) {
                                            break; // do not add a popup item
                                        }
                                        String description = treeNodeString.substring(0, idx).trim();
                                        // Text before the parenthesis is accepted only if it
                                        // equals the description of a merged identifier in the AHB
                                        // diff index, e.g. "Name (x)" yields Name.
                                        if (getAhbComponent().getModel().getAhbDiffIndex().getMergedIdentifiers()
                                                .stream().anyMatch(u -> u.getDescription().equals(description))) {
                                            label = description;
                                            break;
                                        }
                                        aperakTreeNode = aperakTreeNode.getParent();
                                    }
                                }

                                // The AHB entry's MIG item is handed to the AHB view for selection
                                // and is also checked for an EBD code.
                                Node<?> entry = ((AhbDiffIndex.AhbEntry) treeObject.getEntry()).getMigItem();
                                addAhbPopupMenuItem(pop, label, entry);

                                // check if EBD Entry should be added
                                if (entry instanceof Simple.Value) {
                                    String value = ((Simple.Value) entry).getValue();
                                    if (value != null && value.startsWith("E_")) {
                                        addEbdPopupMenuItem(pop, value);
                                    }
                                }
                            }
                            else {
                                // CHECKIDENTIFIER entries carry the identifier in their text: a
                                // leading digit 1 to 9 means the first five characters are the
                                // number, anything else is passed whole as a description.
                                String fullDescription = treeObject.getEntry().toString();
                                if (fullDescription.matches("[1-9].*")) {
                                    addAhbPopupMenuItem(pop, fullDescription.substring(0, 5), null);
                                } else {
                                    addAhbPopupMenuItem(pop, fullDescription, null);
                                }
                            }

                        } else if (category.equals(AnalyseComponent.AnalyseGroupCategory.EBD)) {
                            // The table name comes from the ViewEbdTable for new tables, from the
                            // first six characters of the entry text for description and role
                            // groups, and otherwise from the grandparent node's label; six
                            // characters fit names like E_0001.
                            String ebdTableName;
                            if (group.equals(AnalyseComponent.AnalyseTreeGroup.EBD_NEW)) {
                                ebdTableName = ((ViewEbdTable) ((AnalyseTreeObject) treeNode.getUserObject()).getEntry()).getTableName();
                            } else if (group.equals(AnalyseComponent.AnalyseTreeGroup.EBD_DESCRIPTION) || group.equals(AnalyseComponent.AnalyseTreeGroup.ROLE)) {
                                ebdTableName = ((AnalyseTreeObject) treeNode.getUserObject()).getEntry().toString().substring(0, 6);
                            } else {
                                ebdTableName = treeNode.getParent().getParent().toString().substring(0, 6);
                            }
                            // Adds nothing if the name is not in the EBD diff index.
                            addEbdPopupMenuItem(pop, ebdTableName);
                        }

                    }
                    pop.show(e.getComponent(), e.getX(), e.getY());

                }
            }
        };
    }

    /**
     * Both export actions write the list's selection at click time, not at menu-open time, passing
     * the component to the writer.
     */
    public PopupMouseAdapter getEbdListAdapter(final EbdList ebdList, final Component component) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (e.isPopupTrigger() || e.getClickCount() > 1) {
                    JPopupMenu pop = new JPopupMenu();
                    pop.add(new AbstractAction("JIRA optimierte CSV Export") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                EbdCsvWriter.writeJira(ebdList.getSelectedValuesList(), component);
                            } catch (IOException ex) {
                                // Export I/O failures are rethrown unchecked, so they propagate
                                // out of the Swing action.
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    pop.add(new AbstractAction("einfacher CSV Export") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                EbdCsvWriter.write(ebdList.getSelectedValuesList(), component);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    /**
     * For an EBD diff table, offers a jump to the step that the selected cell's arrow points to;
     * left reads the old side of the merged entry, otherwise the new side.
     */
    public PopupMouseAdapter getEbdDiffAdapter(final JTable ebdTable, final boolean left) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (!e.isPopupTrigger() && e.getClickCount() <= 1) {
                    return; // neither popup trigger nor double click
                }
                // Selection indices are converted from view to model so sorting or moved columns
                // do not pick the wrong entry; a negative result means nothing is selected.
                int row = ebdTable.convertRowIndexToModel(ebdTable.getSelectedRow());
                if (row < 0) {
                    return;
                }
                int column = ebdTable.convertColumnIndexToModel(ebdTable.getSelectedColumn());
                if (column < 0) {
                    return;
                }
                MergedEbdTableEntry entry = (MergedEbdTableEntry) ebdTable.getModel().getValueAt(row, column);
                ViewEbdTableEntry tableEntry = left ? entry.getOldTableEntry() : entry.getNewTableEntry();
                // The accessor reads the value for this column, told whether the model row is
                // even; a null value is treated as empty text.
                String value = new ViewEbdTableEntryValueAccessor(tableEntry).get(column, row%2 == 0);
                String text = value != null ? value : "";
                // Looks for a rightward arrow; the text after it, trimmed, must be all digits,
                // e.g. "x → 120" gives step 120. Without an arrow no menu appears.
                int idx = text.indexOf(Character.toString('\u2192'));
                if (idx > -1 ) {
                    String step = text.substring(idx + 1).trim();
                    if (step.isEmpty() || !step.matches("\\d+")) {
                        return; // no step number after the arrow
                    }
                    JPopupMenu pop = new JPopupMenu();

                    // Scans view rows for the first row whose first column matches the step; only
                    // then is a menu built and shown, holding a single item.
                    int rowCount = ebdTable.getRowCount();
                    for (int i = 0; i < rowCount; i++) {
                        if (EbdTableEntryDiffComponent.matches(ebdTable, i, 0, step)) {
                            int goToRow = i;
                            pop.add(new AbstractAction("zu Prüfschritt " + step + " wechseln") {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Selects the row below the matching one, in column 0,
                                    // replacing any current selection.
                                    ebdTable.changeSelection(goToRow + 1, 0, false, false);
                                }
                            });
                            pop.show(e.getComponent(), e.getX(), e.getY());
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Texts starting with a digit 1 to 9 are looked up as identifier numbers; any other text is
     * looked up as an identifier description. Either way a missing entry adds a plain explanatory
     * item instead of a jump.
     */
    private static void addAhbPopupMenuItem(JPopupMenu pop, String checkIdentifier, Node<?> selectedNode) {
        if (checkIdentifier.matches("[1-9].*")) {
            // Checks the merged identifiers of the AHB diff index, so the jump is offered only for
            // identifiers the comparison contains.
            if (getAhbComponent().getModel().getAhbDiffIndex().getMergedIdentifiers().stream().anyMatch(u -> u.getIdentifier().equals(checkIdentifier))) {
                pop.add(new AbstractAction("zu AHB Vergleich (" + checkIdentifier + ") wechseln") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getAhbComponent().selectEntry(checkIdentifier, selectedNode);
                    }
                });
            } else {
                pop.add("Für " + checkIdentifier + " existiert kein Eintrag im AHB Vergleich");
            }
        } else { // its an aperak identifer (description, not the identifier number)
            // Resolves the description to the first merged identifier with an equal description;
            // the menu shows the description, but selectEntry receives the resolved number.
            String aperakPi = getAhbComponent().getModel().getAhbDiffIndex().getMergedIdentifiers().stream()
                    .filter(u -> u.getDescription().equals(checkIdentifier)).map(CheckIdentifier::getIdentifier)
                    .findFirst().orElse(null);
            if (aperakPi != null) {
                pop.add(new AbstractAction("zu AHB Vergleich (" + checkIdentifier + ") wechseln") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getAhbComponent().selectEntry(aperakPi, selectedNode);
                    }
                });
            } else {
                pop.add("Für " + checkIdentifier + " existiert kein Eintrag im AHB Vergleich");
            }
        }
    }

    /**
     * Checks the EBD diff index held by the AHB component's model but navigates with the EBD
     * component; unlike the AHB helper it adds no item when the table is unknown.
     */
    private static void addEbdPopupMenuItem(JPopupMenu pop, String ebdTableName) {
        if (getAhbComponent().getModel().getEbdDiffIndex().getMergedEbdTables().stream()
                .anyMatch(u -> u.getTableName().equals(ebdTableName))) {
            pop.add(new AbstractAction("zu EBD Vergleich (" + ebdTableName + ") wechseln") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ebdComponent.selectEntry(ebdTableName);
                }
            });
        }
    }

    /**
     * The action selects the node in the MIG view first, then brings its tab to the front if the
     * pane has a tab with that view's title.
     */
    private static void addMigPopupMenuItem(JPopupMenu pop, Node<?> node, SimpleTabbedPane pane) {
        pop.add(new AbstractAction("Zum MIG Vergleich wechseln") {
            @Override
            public void actionPerformed(ActionEvent e) {
                getMigComponent().selectNode(node);
                int tabIndex = pane.indexOfTab(getMigComponent().getTitle());
                if (tabIndex > -1) {
                    if (pane.getSelectedIndex() != tabIndex) {
                        pane.setSelectedIndex(tabIndex);
                    }
                }
            }
        });
        // Also offers AHB or EBD jumps for the same node, so one MIG entry can lead to all three
        // views.
        addMigNodeItems(pop, node);
    }

    /**
     * Builds the menu for the use case table's selected PI: when the versions loaded in the
     * chooser match the change set listing that PI, it offers direct jumps; otherwise it offers
     * actions that set the versions first.
     */
    public PopupMouseAdapter getPidAdapter(final MergedPidDocument mergedPidDocument, final MigVersionChooser migVersionChooser,
                                           final AnalyseComponent analyseComponent, final UseCaseTable useCaseTable) {
        return new PopupMouseAdapter() {
            @Override
            protected void doPopup(MouseEvent e) {
                if (e.isPopupTrigger() || e.getClickCount() > 1) {
                    JPopupMenu pop = new JPopupMenu();
                    final String selectedPi = useCaseTable.getSelectedPi();
                    final String selectedEBDs = useCaseTable.getSelectedEbds();
                    if (selectedPi != null && !selectedPi.isEmpty()) {
                        // Without a selected PI or a known message type, the menu is shown empty.
                        Message.Type selectedMessageType = Utils.getIdentifierType(selectedPi);
                        if (selectedMessageType != null) {
                            final String typeName = selectedMessageType.name();
                            String leftCfgKey = "";
                            String rightCfgKey = "";
                            // Takes any change set whose PI list contains the selected PI; if none
                            // does, both keys stay empty strings.
                            Collection<AhbChanges> ahbChanges = mergedPidDocument.getAhbChanges();
                            if (ahbChanges != null) {
                                AhbChanges ahbChange = ahbChanges.stream().filter(u -> u.getPis().stream().anyMatch(pi -> pi.equals(selectedPi))).findAny().orElse(null);
                                if (ahbChange != null) {
                                    leftCfgKey = ahbChange.getOldConfigurationKey();
                                    rightCfgKey = ahbChange.getNewConfigurationKey();
                                }
                            }
                            // Both sides must match the chooser's current keys before the direct
                            // jumps are offered.
                            if (migVersionChooser.getLeft().getKey().equals(leftCfgKey)
                                    && migVersionChooser.getRight().getKey().equals(rightCfgKey)) {
                                addAhbPopupMenuItem(pop, selectedPi, null);
                                pop.add(new AbstractAction("Analyseübersicht öffnen") {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        if (!analyseComponent.isVisible())
                                            new ShowAnalyseAction(analyseComponent, null).actionPerformed(e);
                                        // set after showing, whose reload refills the identifier list
                                        analyseComponent.setIdentifier(selectedPi);
                                    }
                                });
                            } else { // the configuration keys of the merged document differ from the versions selected in the migversionchooser
                                // Versions are set by message type and the two activation dates;
                                // without an old activation date no item is added.
                                final Date rightDate = mergedPidDocument.getActivationDate();
                                final Date leftDate = mergedPidDocument.getOldActivationDate();
                                if (leftDate != null) {
                                    pop.add(new AbstractAction(typeName + " laden und zu AHB (" + selectedPi + ") wechseln") {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            migVersionChooser.setVersion(selectedMessageType, leftDate, rightDate);
                                            getAhbComponent().selectEntry(selectedPi, null);
                                        }
                                    });
                                     if (selectedEBDs != null && !selectedEBDs.isEmpty()) {
                                        // Splits only at commas followed by an EBD code, so commas
                                        // inside a description survive, e.g. "E_0001 A, B, E_0002
                                        // C" gives "E_0001 A, B" and "E_0002 C"; each part's first
                                        // six characters name the table.
                                        final String[] ebdEntries = selectedEBDs.split(",\\s*(?=E_[0-9]{4})");
                                        for (String ebdEntry : ebdEntries) {
                                            if (ebdEntry.length() >= 6 && ebdEntry.startsWith("E_")) {
                                                final String ebd = ebdEntry.substring(0, 6);
                                                pop.add(new AbstractAction(typeName + " laden und  zu EBD (" + ebd + ") wechseln") {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e) {
                                                        migVersionChooser.setVersion(selectedMessageType, leftDate, rightDate);
                                                        ebdComponent.selectEntry(ebd);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    pop.add(new AbstractAction(selectedMessageType.name() + " laden und Analyseübersicht öffnen") {
                                        @Override
                                        public void actionPerformed(ActionEvent e) {
                                            migVersionChooser.setVersion(selectedMessageType, leftDate, rightDate);
                                            // Shows the analysis view only when it is hidden; the
                                            // identifier is set afterwards in either case.
                                            if (!analyseComponent.isVisible())
                                                new ShowAnalyseAction(analyseComponent, null).actionPerformed(e);
                                            analyseComponent.setIdentifier(selectedPi);
                                        }
                                    });

                                }
                            }
                        }
                    }
                    pop.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    /**
     * These static accessors expose the shared components and return null until the constructor or
     * setter has run.
     */
    public static EbdComponent getEbdComponent() {
        return ebdComponent;
    }

    public static AhbComponent getAhbComponent() {
        return ahbComponent;
    }

    public static MigComponent getMigComponent() {
        return migComponent;
    }

    /**
     * Must be called before any MIG jump action is clicked, since that action uses this component.
     */
    public static void setMigComponent(MigComponent migComponent) {
        MouseListener.migComponent = migComponent;
    }

    public SimpleTabbedPane getPane() {
        return pane;
    }
}
