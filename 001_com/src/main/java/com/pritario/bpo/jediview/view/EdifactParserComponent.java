/*
 * Provides a Swing panel where EDIFACT text is typed, pasted or dropped into a text area,
 * optionally reformatted to one segment per line, and parsed against the chosen view configuration
 * and medium. A successful parse copies the CONTRL errors, AHB errors and segment lines into three
 * lists owned by the component; the error tabs and the segment list both read those lists, and
 * loadData refreshes them together. The parse button swaps the scroll pane from the text area to
 * the segment list and locks the combo boxes, and pressing it again calls reset(false). Selecting
 * an error row re-renders the segment list with that error highlighted.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabComponent;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jedilib.view.tabbedpane.TabComponent;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.model.AhbErrorData;
import com.pritario.bpo.jediview.model.ContrlErrorData;
import com.pritario.bpo.jediview.model.EdifactParser;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component to parse and analyze edifact messages.<br/>
 * <p>
 * The input is shown as text; after a successful parse the segments are listed and the found errors are shown in tabs.
 */
@SuppressWarnings({"WeakerAccess", "NonStaticInitializer", "JavaDoc", "unchecked", "Duplicates"})
public class EdifactParserComponent extends AbstractEdifactComponent {
    
    // Used for debug output when parsing fails and when the selected tab cannot be resolved.
    private static final Logger log = LoggerFactory.getLogger(EdifactParserComponent.class);
    
    // Translucent red
    private static final Color RED = new Color(255, 0, 0, 40);
    // Translucent green
    private static final Color GREEN = new Color(0, 255, 0, 40);
    
    
    // Filled only by parse and emptied by reset. ContrlTabComponent holds this same list instance
    // as its table data, so it must be changed in place with clear and addAll, never reassigned.
    private final List<ContrlErrorData> contrlErrors = new ArrayList<>();
    // Shared in place with AhbTabComponent in the same way as contrlErrors; it holds the AHB
    // errors of all parsed messages, flattened in message order.
    private final List<AhbErrorData> ahbErrors = new ArrayList<>();
    // Segment lines of all parsed messages in order; loadData copies them into a fresh list model
    // on each refresh.
    private final List<EdifactParser.Line> lines = new ArrayList<>();
    // Tab index 0 is the CONTRL tab and index 1 the AHB tab, fixed by the order of the add calls
    // in createComponent; setEnabledAt and setSelectedIndex rely on those indices.
    private final ErrorTabbedPane tabbedPane = new ErrorTabbedPane();
    private final JTextArea textArea = new JTextArea();
    // Its viewport shows either textArea (text mode) or segmentList (list mode); the buttons
    // compare the viewport view with textArea to tell which mode is active.
    private final JScrollPane scrollPane;
    private final JList<EdifactParser.Line> segmentList;
    
    
    // Fields are configured before add(createComponent()) runs, because createComponent and its
    // listeners use scrollPane, textArea, segmentList and tabbedPane.
    public EdifactParserComponent(Model model) {
        super(model);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBackground(Color.WHITE);
        textArea.setEditable(true);
        //----
        scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        //----
        segmentList = new ClipboardList();
        segmentList.setBackground(new Color(245, 245, 245));
        // One renderer draws every segment line as HTML, marking the errors of the currently
        // selected tab.
        segmentList.setCellRenderer(new DefaultListCellRenderer() {
            
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // False is passed for isSelected and cellHasFocus, so list selection never changes
                // a row's look; only the error highlighting chosen in the tabs shows.
                Component c = super.getListCellRendererComponent(list, value, index, false, false);
                if (value instanceof EdifactParser.Line) {
                    EdifactParser.Line line = (EdifactParser.Line) value;
                    // Only the error list matching the selected tab's type is passed, the other
                    // kind gets an empty list, so a line shows either MIG or AHB markings, never
                    // both. The returned fragment is wrapped in html tags so the label renders its
                    // markup.
                    ErrorTabbedPane.SelectedErrors selected = tabbedPane.getSelected();
                    //---- Set text with the errors of the selected tab
                    setText("<html>" + line.getText(ErrorTabbedPane.SelectedErrors.Type.MIG.equals(selected.getType()) ? contrlErrors : Collections.emptyList(),
                                                    selected.getSelectedCtrlErrorDatas(),
                                                    ErrorTabbedPane.SelectedErrors.Type.AHB.equals(selected.getType()) ? ahbErrors : Collections.emptyList(),
                                                    selected.getSelectedAhbErrorDatas()) + "</html>");
                    //---- Set border
                    if (line.isMessageStart() && line.getPosition() > 1) {
                        //---- Add a border at the start of a message
                        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
                    } else {
                        // The renderer component is reused for every cell, so the border must be
                        // cleared explicitly or a message-start border would leak onto later rows.
                        setBorder(BorderFactory.createEmptyBorder());
                    }
                }
                //---- Background shows whether any errors were found
                boolean noErrors = contrlErrors.isEmpty() && ahbErrors.isEmpty();
                // Every row gets the same background: green when the last parse found no errors of
                // either kind, red otherwise. After reset both lists are empty, so rows render
                // green.
                setBackground(noErrors ? GREEN : RED);
                return c;
            }
        });
        // Copying from the list uses ClipboardList.getTextAt, which yields plain text without
        // highlighting.
        ClipboardAdapter.enable(segmentList);
        add(createComponent());
    }
    
    
    // Drops parse results and returns to text mode. With all false the text is kept (used by the
    // back action of the parse button); with all true the text is cleared and the version combo is
    // rebuilt with the right message selected.
    @Override
    public void reset(boolean all) {
        if (all) {
            textArea.setText("");
        }
        contrlErrors.clear();
        ahbErrors.clear();
        lines.clear();
        // Reloads the tab tables from the now empty lists so rows of the previous parse disappear.
        tabbedPane.loadData();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportView(textArea);
        // Both tabs stay disabled until a parse yields errors; loadData enables each tab whose
        // list is non-empty.
        tabbedPane.setEnabledAt(0, false);
        tabbedPane.setEnabledAt(1, false);
        JComboBox<ViewConfiguration> versions = getVersions();
        JComboBox<EdifactParser.Medium> medium = getMedium();
        // Unlocks the combos that a successful parse disabled.
        versions.setEnabled(true);
        medium.setEnabled(true);
        if (all) {
            // Select the right message again
            ViewConfiguration rightMessage = getModel() == null ? null : getModel().getRightMessage();
            if (rightMessage != null) {
                versions.removeAllItems();
                versions.addItem(getModel().getLeftMessage());
                versions.addItem(getModel().getRightMessage());
                // Selects the entry whose key equals the right message's key, skipping null items.
                // The loop does not stop at the first hit, so if both entries share a key the
                // later one, the right message, stays selected.
                for (int i = 0; i < versions.getModel().getSize(); i++) {
                    ViewConfiguration cfg = versions.getModel().getElementAt(i);
                    if (cfg != null && rightMessage.getKey().equals(cfg.getKey())) {
                        versions.setSelectedItem(cfg);
                    }
                }
            }
        }
    }
    
    
    // Builds a vertical split with the input panel on top and the error tabs below, and wires the
    // buttons, the context menu, tab selection and drag and drop. It is called once from the
    // constructor.
    @Override
    protected Component createComponent() {
        JComboBox<ViewConfiguration> versions = getVersions();
        JComboBox<EdifactParser.Medium> medium = getMedium();
        //----
        JPanel main = new JPanel(new GridLayout(1, 1));
        
        //====
        
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        
        //====
        
        JPanel input = new JPanel(new GridBagLayout());
        input.setBorder(BorderFactory.createTitledBorder(getString("edifactparser.input")));
        
        //---- Init version
        
        versions.removeAllItems();
        // Left message first, right second; index 0 is preselected here, whereas reset(true)
        // selects the right message.
        versions.addItem(getModel().getLeftMessage());
        versions.addItem(getModel().getRightMessage());
        if (versions.getModel().getSize() > 0) {
            versions.setSelectedIndex(0);
        }
        medium.setSelectedIndex(0);
        
        //----
        
        // text,  pattern, replacement
        LocalMethods.Three<String, String, String, String> replaceAll = (text, pattern, replacement) -> {
            // Replace escaped characters by temporary placeholders, so they are not affected by the replacement
            String m = text.startsWith("UNA") ? text.substring(6, 7) : "?";
            // Per the UNA service string advice, index 6 holds the release character and index 8
            // the segment terminator; without a UNA header the defaults are question mark and
            // apostrophe. Example: "UNB+A?'B'UNH+1'" with pattern "'" and replacement "'\n": "?'"
            // is masked, then each real apostrophe gains a newline, giving "UNB+A?'B'\nUNH+1'\n".
            String dv = text.startsWith("UNA") ? text.substring(8, 9) : "'";
            // Temporary marker strings for a lone release character, a doubled one and an escaped
            // terminator; all steps quote them, so they are matched literally.
            String d1 = "°h°o°s°s°a°";
            String d2 = "°f°i°e°s°t°a°";
            String d3 = "°m°e°x°i°c°a°n°a°";
            String txt = text.replaceAll(Pattern.quote(m), d1);
            // Doubled release characters are collapsed first so that in "??'" the apostrophe stays
            // a real terminator: d1 d1 ' becomes d2 ', which no longer matches d1 followed by the
            // terminator.
            txt = txt.replaceAll(Pattern.quote(d1 + d1), d2);
            txt = txt.replaceAll(Pattern.quote(d1 + dv), d3);
            // Pattern is a regular expression and replacement a regex replacement string, so
            // backslash and dollar in the replacement would be interpreted.
            txt = txt.replaceAll(pattern, replacement);
            // Restoring must run in reverse order: d3 turns back into d1 plus terminator and d2
            // into two release characters, so d1 has to be converted to the release character
            // last.
            txt = txt.replaceAll(Pattern.quote(d3), d1 + dv);
            txt = txt.replaceAll(Pattern.quote(d2), m + m);
            txt = txt.replaceAll(Pattern.quote(d1), m);
            // Ensures the text ends with the replacement; for example "UNH+1" with replacement "'"
            // becomes "UNH+1'", while "UNH+1'" is left unchanged.
            return txt.endsWith(replacement) ? txt : txt + replacement;
        };
        // Use toggle for conditional replacement
        LocalMethods.One<Void, Boolean> fmt = toggle -> {
            // Trims and turns CRLF into LF so the line-break checks below only deal with "\n".
            String text = Tools.nvl(textArea.getText(), "").trim().replace("\r\n", "\n");
            // Texts of eight characters or fewer are left untouched; the length check also
            // guarantees that index 8 exists for the terminator lookup.
            if (text.length() > 8) {
                String dv = text.startsWith("UNA") ? text.substring(8, 9) : "'";
                int idx = text.indexOf("UNH+");
                // If UNH+ directly follows a newline the text counts as already formatted, and
                // apostrophe-newline pairs are reduced to apostrophes in either mode. Otherwise a
                // newline is added after each terminator, but only when toggle is true. An idx of
                // 0 or -1 skips both branches, which also keeps substring in range.
                if (idx > 0 && "\n".equals(text.substring(idx - 1, idx))) {
                    // Instead of a simple replaceAll, use a method where escaped characters won't be replaced.
                    textArea.setText(replaceAll.exec(text, Pattern.quote("'\n"), "'"));
                } else if (toggle) {
                    // Adds a line break after every unescaped segment terminator.
                    textArea.setText(replaceAll.exec(text, Pattern.quote(dv), "'\n"));
                }
            }
            // Returns null because the lambda's result type is Void.
            return null;
        };
        // Create a button that toggles line breaks after the segments (does not parse)
        JButton format = new AbstractEdifactComponent.PButton(new AbstractArmoredAction(main, "edifactparser.action.reformat") {
            
            @Override
            protected void actionPerformedArmored(ActionEvent e) throws Exception {
                // Toggle true makes the button switch between one segment per line and a single
                // line; its enabled state requires text mode and a non-empty text.
                fmt.exec(true);
            }
        }, b -> b.setEnabled(scrollPane.getViewport().getView() == textArea
                             && !Tools.nvl(textArea.getText(), "").isEmpty()));
        // Create a parse button, that might parse the message, or switch to text mode if in parse mode
        JButton parse = new AbstractEdifactComponent.PButton(new AbstractArmoredAction(main, "edifactparser.action.parse") {
            
            @Override
            protected void actionPerformedArmored(ActionEvent e) throws Exception {
                // In text mode the line breaks are stripped first (toggle false only removes them)
                // and then the text is parsed; a failed parse keeps text mode since parse has
                // already shown an error dialog. In list mode the button returns to text mode and
                // keeps the text.
                if (scrollPane.getViewport().getView() == textArea) {
                    // Remove line breaks after the segments
                    fmt.exec(false);
                    if (parse((ViewConfiguration) versions.getSelectedItem(), (EdifactParser.Medium) medium.getSelectedItem())) {
                        //---- Parse success - List mode
                        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                        // List mode allows horizontal scrolling, unlike text mode.
                        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        scrollPane.setViewportView(segmentList);
                        // Version and medium stay locked while results are shown; reset enables
                        // them again.
                        versions.setEnabled(false);
                        medium.setEnabled(false);
                    }
                } else {
                    //---- Go back to text mode
                    reset(false);
                }
            }
        }, b -> {
            // Check if we might have edifact start without new line
            String text = Tools.nvl(textArea.getText(), "").trim().replace("\r\n", "\n");
            // Example for the enabled check: "UNB+x'UNH+1'" has UNH+ at 6 after an apostrophe, so
            // the button is enabled. For "UNB+x'\nUNH+1'" the first test fails, but text2 is
            // "UNB+x''UNH+1'" and has an apostrophe at 6, so it is still enabled. A text starting
            // with UNH+ gives idx 0 and leaves it disabled while the area is editable.
            int idx = text.indexOf("UNH+");
            String text2 = text.length() > 8 ? replaceAll.exec(text, Pattern.quote("\n"), "'") : text;
            int idx2 = text.indexOf("UNH+");
            // Enabled if the text area is not editable, or if UNH+ is not preceded by a new line
            // in the text or in the text with new lines replaced
            b.setEnabled(!textArea.isEditable() ||
                         idx > 0 && text.length() > 8 && !"\n".equals(text.substring(idx - 1, idx))
                         || idx2 > 0 && text2.length() > 8 && !"\n".equals(text2.substring(idx2 - 1, idx2)));
            
            // Adjust the button name to represent the mode
            boolean canParse = scrollPane.getViewport().getView() == textArea;
            // The label reads parse in text mode and back in list mode.
            b.getAction().putValue(AbstractAction.NAME, getString(canParse ?"edifactparser.action.parse" : "edifactparser.action.back"));
        });
    
    
        // The context menu is rebuilt on each popup-trigger release, so each action's isEnabled
        // reflects the current selection and clipboard.
        textArea.addMouseListener(new MouseInputAdapter() {
            
            @Override
            public void mouseReleased(MouseEvent e) {
                if(e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(new AbstractArmoredAction(main, "edifactparser.action.popup.cut") {
                        
                        @Override
                        protected void actionPerformedArmored(ActionEvent e) throws Exception {
                            textArea.cut();
                        }
                    
                        @Override
                        public boolean isEnabled() {
                            // Cut is offered only when a non-empty text selection exists.
                            return super.isEnabled() && !Tools.nvl(textArea.getSelectedText(), "").isEmpty();
                        }
                    });
                    menu.add(new AbstractArmoredAction(main, "edifactparser.action.popup.copy") {
                        
                        @Override
                        protected void actionPerformedArmored(ActionEvent e) throws Exception {
                            textArea.copy();
                        }
                    
                        @Override
                        public boolean isEnabled() {
                            // Copy is offered under the same non-empty selection rule as cut.
                            return super.isEnabled() && !Tools.nvl(textArea.getSelectedText(), "").isEmpty();
                        }
                    });
                    menu.add(new AbstractArmoredAction(main, "edifactparser.action.popup.paste") {
                        
                        @Override
                        protected void actionPerformedArmored(ActionEvent e) throws Exception {
                            textArea.paste();
                        }
                    
                        @Override
                        public boolean isEnabled() {
                            try {
                                // Paste is offered only when the system clipboard holds a
                                // non-empty string; an unsupported flavor or an IO error disables
                                // it.
                                Object s = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(textArea).getTransferData(DataFlavor.stringFlavor);
                                return super.isEnabled() && s instanceof String && !Tools.nvl((String) s, "").isEmpty();
                            } catch (UnsupportedFlavorException | IOException e) {
                                // ignore
                                return false;
                            }
                        }
                    
                    });
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
    
        });
        
        //----
        
        input.add(new JLabel(getString("edifactparser.version")), ViewUtil.fixCon(0, 0));
        input.add(versions, fixConFill(1, 0));
        input.add(new JLabel(getString("edifactparser.medium")), ViewUtil.fixCon(0, 1));
        input.add(medium, fixConFill(1, 1));
        //----
        input.add(scrollPane, ViewUtil.dynCon(2, 0, 1, 3));
        //----
        JPanel lowerButtons = new JPanel(new GridLayout(2, 1));
        lowerButtons.add(format);
        lowerButtons.add(parse);
        // The format and parse buttons are stacked in one panel at the bottom of the input area.
        input.add(lowerButtons, fixConFill(0, 2, 2, 1, GridBagConstraints.SOUTH));
        //----
        
        split.setTopComponent(input);
        
        //====
        
        //---- MIG Error tab
        ContrlTabComponent ctrlTabComponent = new ContrlTabComponent(getString("edifactparser.tabs.contrl.title"), contrlErrors);
        //---- AHB tab
        AhbTabComponent ahbTabComponent = new AhbTabComponent(getString("edifactparser.tabs.ahb.title"), ahbErrors);
        //----
        tabbedPane.add(ctrlTabComponent);
        // Add order fixes the tab indices used throughout: CONTRL at 0, AHB at 1.
        tabbedPane.add(ahbTabComponent);
        //---- Listen on selection of the tabs (on the tabs only one selection is possible)
        ListSelectionListener listener = e -> {
            // Passes noTables true so the tables, and with them the row the user just picked, are
            // not reloaded; only tab states and the segment list refresh, then the list scrolls to
            // the first line of the selected error.
            loadData(true, true);
        };
        // Registering also switches each table to single selection and records the listener for
        // replay when the tab is shown.
        ctrlTabComponent.addSelectionListener(listener);
        ahbTabComponent.addSelectionListener(listener);
        //----
        split.setBottomComponent(tabbedPane);
        
        //====
        
        main.add(split);
    
    
        // Content dropped on the text area replaces its text.
        initDragAndDrop(textArea, textArea::setText);
        
        return main;
    }
    
    
    // Parses the current text with all roles enabled. On success the three lists are replaced and
    // every view refreshed, returning true. Any exception is logged at debug level, one of three
    // dialogs is shown, and false is returned; since the lists are cleared only after parse()
    // returns, a failure leaves the previous results untouched.
    private boolean parse(ViewConfiguration configuration, EdifactParser.Medium medium) {
        String msg = Tools.nvl(textArea.getText(), "");
        EdifactParser parser = new EdifactParser(getModel(), configuration, medium, Objects.asSet(EdifactParser.Role.values()), msg);
        try {
            EdifactParser.Messages messages = parser.parse();
            contrlErrors.clear();
            contrlErrors.addAll(messages.getContrlErrors());
            ahbErrors.clear();
            // AHB errors and lines are collected per message and flattened in message order.
            ahbErrors.addAll(messages.getMessages().stream().flatMap(m -> m.getAhbErrors().stream()).collect(Collectors.toList()));
            lines.clear();
            lines.addAll(messages.getMessages().stream().flatMap(m -> m.getLines().stream()).collect(Collectors.toList()));
            // Full refresh: reloads the tables and picks the tab to show.
            loadData();
            return true;
        } catch (Exception e) {
            log.debug("Error while parsing message", e);
            // Picks the dialog by inspecting the text: no "UNH+" means not EDIFACT; text
            // containing the configured message type's name means a parse problem of the right
            // type; anything else is reported as a wrong type, including when no type is
            // configured.
            Message message = configuration == null ? null : configuration.getMessage();
            Message.Type type = message == null ? null : message.getType();
            //---- Try to guess the cause
            if (!msg.contains("UNH+")) {
                //---- Seems to be no edifact message
                JOptionPane.showMessageDialog(this, getString("edifactparser.error.message.noedifact"), getString("edifactparser.title"), JOptionPane.ERROR_MESSAGE);
            } else if (type != null && msg.contains(type.name())) {
                // Is correct type, but not parseable
                JOptionPane.showMessageDialog(this, getString("edifactparser.error.message.other"), getString("edifactparser.title"), JOptionPane.ERROR_MESSAGE);
            } else {
                // Seems to be wrong type
                JOptionPane.showMessageDialog(this, getString("edifactparser.error.message.wrongtype"), getString("edifactparser.title"), JOptionPane.ERROR_MESSAGE);
            }
            // Results and view mode stay as they were.
            return false;
        }
    }
    
    
    // Full refresh used after a successful parse.
    private void loadData() {
        loadData(false, false);
    }
    
    
    // noTables false reloads the tab tables and selects the CONTRL tab when it has errors,
    // otherwise index 1 even if the AHB list is empty too. scrollToLine true scrolls the list to
    // the first line matching the selected error.
    private void loadData(boolean noTables, boolean scrollToLine) {
        tabbedPane.setEnabledAt(0, !contrlErrors.isEmpty());
        tabbedPane.setEnabledAt(1, !ahbErrors.isEmpty());
        // Load the data in the tab tables
        if (!noTables) {
            tabbedPane.loadData();
            tabbedPane.setSelectedIndex(contrlErrors.isEmpty() ? 1 : 0);
        }
        // Put the loaded lines into the segment list, keeping the visible area
        Rectangle visibleRect = segmentList.getVisibleRect();
        // A new model on every call forces each row to be re-rendered with the current tab's
        // highlighting.
        DefaultListModel<EdifactParser.Line> model = new DefaultListModel<>();
        lines.forEach(model::addElement);
        segmentList.setModel(model);
        segmentList.scrollRectToVisible(visibleRect);
        if (scrollToLine) {
            // lines.indexOf finds the first element equal to the matching line, which is the line
            // found by the stream.
            ErrorTabbedPane.SelectedErrors sel = tabbedPane.getSelected();
            // First line belonging to the selected errors
            EdifactParser.Line selected = lines
                    .stream()
                    .filter(l -> l.isSelected(sel.getSelectedCtrlErrorDatas(), sel.getSelectedAhbErrorDatas()))
                    .findFirst()
                    .orElse(null);
            if (selected != null) {
                int i = lines.indexOf(selected);
                segmentList.scrollRectToVisible(segmentList.getCellBounds(i, i));
            }
        }
    }
    
    
    // Common base for both error tabs: maps known AHB error labels to resource tooltips and
    // replays selection listeners when a tab is shown.
    private static abstract class ErrorTabComponent<T> extends SimpleTabComponent<T> implements JEdiViewResource {
        
        /**
         * Listeners registered through addSelectionListener, replayed in tabShown.
         */
        private final List<ListSelectionListener> tabShownListeners = new ArrayList<>();
        
        public ErrorTabComponent(String title, TabComponent... dependendTabComponents) {
            super(title, dependendTabComponents);
        }
        
        
        @Override
        public String getToolTipText(T object, Object value, int modelColumn) {
            String valueStr = String.valueOf(value);
            // Only values containing "Error" are checked; the six listed labels, compared ignoring
            // case, map to resource texts. Any other value, such as "64 - OtherError", is returned
            // as its own text.
            if (valueStr != null && valueStr.contains("Error")) {
                if (valueStr.equalsIgnoreCase("1 - MissingError")) {
                    return getString("edifactparser.ahb.missingError");
                }
                if (valueStr.equalsIgnoreCase("2 - RepetitionError")) {
                    return getString("edifactparser.ahb.repetitionError");
                }
                if (valueStr.equalsIgnoreCase("4 - CodeError")) {
                    return getString("edifactparser.ahb.codeError");
                }
                if (valueStr.equalsIgnoreCase("8 - EmptyError")) {
                    return getString("edifactparser.ahb.emptyError");
                }
                if (valueStr.equalsIgnoreCase("16 - MultipleExclusiveCodesError")) {
                    return getString("edifactparser.ahb.multipleExclusiveCodesError");
                }
                if (valueStr.equalsIgnoreCase("32 - FormatError")) {
                    return getString("edifactparser.ahb.FormatError");
                }
                return String.valueOf(value);
            }
            return String.valueOf(value);
        }
        
        
        @Override
        public List<T> getSelected() {
            // Delegates unchanged; ErrorTabbedPane reads the selected rows through it.
            return super.getSelected();
        }
        
        
        public void addSelectionListener(ListSelectionListener listener) {
            JTable table = getTable();
            // Without a table the listener is neither registered nor replayed.
            if (table != null) {
                table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                table.getSelectionModel().addListSelectionListener(listener);
                tabShownListeners.add(listener);
            }
        }
        
        
        @Override
        public void tabShown() {
            // A synthetic event is sent to each recorded listener after the base handling, so
            // switching tabs re-renders the segment list for the new tab's selection without a
            // table selection change.
            super.tabShown();
            // Trigger selection event
            tabShownListeners.forEach(l -> l.valueChanged(new ListSelectionEvent(this, 0, 0, false)));
        }
    }
    
    
    // Table over the shared contrlErrors list, with columns from ContrlColumns.
    private static class ContrlTabComponent extends ErrorTabComponent<ContrlErrorData> {
        
        private final List<ContrlErrorData> data;
        
        
        /**
         * Data is the component's own list, so clear and addAll in parse show up at the next table
         * reload.
         */
        public ContrlTabComponent(String title, List<ContrlErrorData> data) {
            super(title);
            this.data = data;
        }
        
        
        @Override
        protected List<SimpleTableModel.SimpleColumn> getColumns() {
            return Objects.asList(ContrlColumns.values());
        }
        
        
        @Override
        public Colors getColors(ContrlErrorData object, int column, int row, boolean isSelected, boolean inDB) {
            // Always passes true for inDB, whatever the caller passes.
            return super.getColors(object, column, row, isSelected, true);
        }
        
        @Override
        protected List<ContrlErrorData> getData() {
            return data;
        }
        
        
        /**
         * Each constant gives column width, value class, accessor name handed to the table model
         * and resource key of the label.
         */
        public enum ContrlColumns implements SimpleTableModel.SimpleColumn, JEdiViewResource {
            Number(50, Integer.class, "ROW_NUMBER", "edifactparser.contrl.column.number"),
            Code(150, String.class, "getCode", "edifactparser.contrl.column.code"),
            Description(400, String.class, "getDescription", "edifactparser.contrl.column.description"),
            Segment(70, Integer.class, "getSegment", "edifactparser.contrl.column.segment"),
            Data(70, Integer.class, "getData", "edifactparser.contrl.column.data"),
            Element(70, Integer.class, "getElement", "edifactparser.contrl.column.element"),
            FileSegment(300, String.class, "getFileSegment", "edifactparser.contrl.column.filesegment"),
            ;
            
            private final int size;
            private final Class clazz;
            private final String method;
            private final String resource;
            
            
            @Override
            public String getLabel() {
                // The label is looked up from the resource key on each call.
                return getString(getResource());
            }
            
            
            @Override
            public int getSize() {
                return size;
            }
            
            
            @Override
            public Class getClazz() {
                return clazz;
            }
            
            
            @Override
            public String getMethod() {
                return method;
            }
            
            
            public String getResource() {
                return resource;
            }
            
            
            ContrlColumns(int size, Class clazz, String method, String resource) {
                this.size = size;
                this.clazz = clazz;
                this.method = method;
                this.resource = resource;
            }
        }
        
        
    }
    
    
    // Table over the shared ahbErrors list, with columns from AhbColumns.
    private static class AhbTabComponent extends ErrorTabComponent<AhbErrorData> {
        
        private final List<AhbErrorData> data;
        
        
        public AhbTabComponent(String title, List<AhbErrorData> data) {
            super(title);
            this.data = data;
        }
        
        
        @Override
        protected List<SimpleTableModel.SimpleColumn> getColumns() {
            return Objects.asList(AhbColumns.values());
        }
        
        
        @Override
        public Colors getColors(AhbErrorData object, int column, int row, boolean isSelected, boolean inDB) {
            // Like the CONTRL tab, always passes true for inDB.
            return super.getColors(object, column, row, isSelected, true);
        }
        
        @Override
        protected List<AhbErrorData> getData() {
            return data;
        }
        
        
        /**
         * Same column scheme as ContrlColumns but with four columns; Segment here is a String, not
         * an Integer.
         */
        public enum AhbColumns implements SimpleTableModel.SimpleColumn, JEdiViewResource {
            Number(50, Integer.class, "ROW_NUMBER", "edifactparser.ahb.column.number"),
            Code(150, String.class, "getCode", "edifactparser.ahb.column.code"),
            Description(600, String.class, "getDescription", "edifactparser.ahb.column.description"),
            Segment(300, String.class, "getSegment", "edifactparser.ahb.column.segment"),
            ;
            
            private final int size;
            private final Class clazz;
            private final String method;
            private final String resource;
            
            
            @Override
            public String getLabel() {
                return getString(getResource());
            }
            
            
            @Override
            public int getSize() {
                return size;
            }
            
            
            @Override
            public Class getClazz() {
                return clazz;
            }
            
            
            @Override
            public String getMethod() {
                return method;
            }
            
            
            public String getResource() {
                return resource;
            }
            
            
            AhbColumns(int size, Class clazz, String method, String resource) {
                this.size = size;
                this.clazz = clazz;
                this.method = method;
                this.resource = resource;
            }
        }
    }
    
    
    // Maps the selected tab to its selected error rows, which the renderer and loadData use for
    // highlighting and scrolling.
    public static final class ErrorTabbedPane extends SimpleTabbedPane {
        
        /**
         * Get the currently selected errors
         */
        public SelectedErrors getSelected() {
            try {
                // Any exception from the lookup is logged and yields NONE below.
                TabComponent tabComponent = getTabComponents().get(getSelectedIndex());
                if (tabComponent instanceof ContrlTabComponent) {
                    // The CONTRL tab supplies its selected rows with an empty AHB list and type
                    // MIG; the AHB branch mirrors this.
                    return new SelectedErrors(((ContrlTabComponent) tabComponent).getSelected(), Collections.emptyList(), SelectedErrors.Type.MIG);
                } else if (tabComponent instanceof AhbTabComponent) {
                    return new SelectedErrors(Collections.emptyList(), ((AhbTabComponent) tabComponent).getSelected(), SelectedErrors.Type.AHB);
                }
            } catch (Exception e) {
                log.debug("Unable to find selection.", e);
            }
            // Returned when the lookup fails or the selected tab is neither error tab; both lists
            // are empty.
            return new SelectedErrors(Collections.emptyList(), Collections.emptyList(), SelectedErrors.Type.NONE);
        }
        
        /**
         * Holder of one tab's selected rows; the type tells the renderer which full error list to
         * pass.
         */
        public static final class SelectedErrors {
            
            public enum Type {
                MIG,
                AHB,
                NONE
            }
            
            private final List<ContrlErrorData> selectedCtrlErrorDatas;
            private final List<AhbErrorData> selectedAhbErrorDatas;
            private final Type type;
            
            
            public List<ContrlErrorData> getSelectedCtrlErrorDatas() {
                return selectedCtrlErrorDatas;
            }
            
            
            public List<AhbErrorData> getSelectedAhbErrorDatas() {
                return selectedAhbErrorDatas;
            }
            
            
            public Type getType() {
                return type;
            }
            
            
            /**
             * Stores the lists as given; callers pass empty lists for the kind not selected.
             */
            public SelectedErrors(List<ContrlErrorData> selectedCtrlErrorDatas, List<AhbErrorData> selectedAhbErrorDatas, Type type) {
                this.selectedCtrlErrorDatas = selectedCtrlErrorDatas;
                this.selectedAhbErrorDatas = selectedAhbErrorDatas;
                this.type = type;
            }
        }
    }
    
    /**
     * List that provides the plain line text for the clipboard.
     */
    public static final class ClipboardList extends JList<EdifactParser.Line> implements ClipboardAdapter.ClipboardListAccess {
        @Override
        public String getTextAt(int row) {
            // Passing only empty error lists yields the line's text without error markup; row must
            // be a valid model index.
            return getModel().getElementAt(row).getText(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        }
    }
}
