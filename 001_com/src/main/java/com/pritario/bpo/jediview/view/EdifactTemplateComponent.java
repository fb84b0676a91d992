/*
 * Builds a Swing panel that assembles an EDIFACT message from a chosen configuration, check
 * identifier, medium and roles, lists its segments in a one-column table, and turns the activated
 * rows into message text. The combo boxes and buttons lead to rebuildModel, which replaces the
 * SegmentTableModel; that model holds the data tree, validator, activation map and note document,
 * so the note pane is re-pointed after each replacement. The renderer and editor reach the
 * template text, activation map and validator through three provider callbacks, and editing the
 * template text triggers autoFillData. Saved test records come from an EdifactEditorDatabase shown
 * through EdifactRecordModel, limited to the configurations loaded on the left and right; a record
 * is opened through setRecord and pasted or dropped text goes through importMessage.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.bdewmessagevalidator.BdewMessageValidator;
import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.ClipboardAdapter;
import com.pritario.bpo.jedilib.view.JChooser;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.PhoenixValue;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.model.DataLoader;
import com.pritario.bpo.jediview.model.EdifactEditorDatabase;
import com.pritario.bpo.jediview.model.EdifactEditorDatabase.EdifactRecord;
import com.pritario.bpo.jediview.model.EdifactParser;
import com.pritario.bpo.jediview.model.EdifactParser.Medium;
import com.pritario.bpo.jediview.model.EdifactParser.Role;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.view.SegmentRenderer.BdewMessageValidatorProvider;
import com.pritario.bpo.jediview.view.SegmentRenderer.MessageProvider;
import com.pritario.bpo.jediview.view.SegmentRenderer.TemplateValuesProvider;
import com.pritario.bpo.jediview.view.SegmentRenderer.TemplateValuesProvider.IdSegments;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public class EdifactTemplateComponent extends AbstractEdifactComponent {

    /**
     * One loader shared by every instance and by the static SegmentTableModel; it supplies the
     * message definitions and executor messages for a configuration and check identifier.
     */
    private static final DataLoader dataLoader = new DataLoader();

    /**
     * Check identifier combo whose field prefers a width of 100 while it reports a width of 600 to
     * callers outside its own layout, so anything sized from getSize, such as a popup, can be
     * wider than the field.
     */
    private final JComboBox<CheckIdentifier> checkIdentifers = new JComboBox<CheckIdentifier>() {
        
        // True only while doLayout runs, so the combo's own children are laid out with the real
        // width.
        private boolean isLayouting = false;
        
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(100, super.getPreferredSize().height);
        }
        
        @Override
        public Dimension getSize() {
            // During layout the true size is returned; otherwise only the width is replaced, with
            // the height kept, e.g. a 100x24 field reports 600x24.
            Dimension size = super.getSize();
            if (isLayouting) {
                return size;
            }
            return new Dimension(600, size.height);
        }

        @Override
        public void doLayout() {
            // Reset in finally so an exception during layout cannot leave getSize stuck on the
            // real width.
            isLayouting = true;
            try {
                super.doLayout();
            } finally {
                isLayouting = false;
            }
        }
    };

    private final JTable segmentTable;
    private final JTextPane templates;
    private final JTextPane note;

    private final JList<EdifactRecord> edifactRecords;

    public EdifactTemplateComponent(Model model) {
        super(model);
        ListCellRenderer<? super CheckIdentifier> renderer = checkIdentifers.getRenderer();
        // Wraps the default renderer so each entry shows its full text as a tooltip, which helps
        // because the field itself is only 100 pixels wide.
        checkIdentifers.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
            Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Methods.executeIfPresent("setToolTipText", c, value == null ? null : value.toString());
            return c;
        });
        // The table starts on an empty model, since no configuration or check identifier is passed
        // yet.
        segmentTable = new JTable(new SegmentTableModel(getModel(), (Medium) getMedium().getSelectedItem(), getRoles())) {
            // Damit soll er die Breite der ersten Spalte nicht mitregeln

            private void setWidth(int colIndex, int width) {
                TableColumnModel cm = getColumnModel();
                TableColumn col;
                if (cm != null && colIndex < cm.getColumnCount() && (col = cm.getColumn(colIndex)) != null) {
                    col.setWidth(width);
                    col.setPreferredWidth(width);
                    col.setMinWidth(width);
                    col.setMaxWidth(width);
                }
            }

            @Override
            public void setModel(TableModel dataModel) {
                super.setModel(dataModel);
                // setModel rebuilds the columns, so the first column has to be pinned to 10000
                // pixels again after each model change.
                setWidth(0, 10000);
            }

            @Override
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                // Structure changes also recreate columns, so the width is re-applied after each
                // table event as well.
                setWidth(0, 10000);
            }
        };
        templates = new JTextPane();
        // The note pane starts on the document of the initial model; reset and rebuildModel swap
        // in the document of each new model.
        note = new JTextPane(getSegmentTableModel().getNoteDocument());
        // The config-key supplier is evaluated on each list query, so the visible records follow
        // later changes to the left and right configurations.
        edifactRecords = new ClipboardList(new EdifactRecordModel(EdifactEditorDatabase.load(), () -> getConfigurations().stream().map(AbstractConfiguration::getKey).collect(Collectors.toSet())));
        ClipboardAdapter.enable(edifactRecords);
        // Each change of the template text, including the setText calls from add, remove and the
        // example button, reruns autoFillData.
        templates.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                autoFillData();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                autoFillData();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                autoFillData();
            }
        });
        // Looks the validator up on the current model at call time, because the table model is
        // replaced on each rebuild.
        BdewMessageValidatorProvider provider = () -> {
            return ((SegmentTableModel) segmentTable.getModel()).getValidator();
        };
        TemplateValuesProvider templateValuesProvider = new TemplateValuesProvider() {
            @Override
            public Map<String, String> getTemplateValues() {
                // Generated identifiers come first, then each key=value line of the template pane,
                // so a line with the same key replaces the generated value.
                String text = templates.getText();
                Map<String, String> mappings = new LinkedHashMap<>();
                // Both the base-10 and base-36 strings below derive from this single value, so the
                // three generated identifiers share one source per call.
                long now = System.currentTimeMillis() + new Object().hashCode(); // Hash eines neuen Objekts als Zufallsanteil
                String nowStr = String.valueOf(now);
                // Base 36 in upper case shortens the number, e.g. 1295 becomes "ZZ".
                String nowStrBase36 = Long.toString(now, 36).toUpperCase();
                // The fixed prefix is cut so prefix plus number is exactly 35 characters, e.g. a
                // 13-digit value keeps the first 22 prefix characters.
                String vNoStr = "990095200000211072016000010060428".substring(0, 35 - nowStr.length()) + nowStr;
                mappings.put(IdSegments.UNH.getPath(), "UNH" + nowStrBase36);
                mappings.put(IdSegments.BGM.getPath(), "BGM" + nowStrBase36);
                mappings.put(IdSegments.IDE.getPath(), vNoStr);
                // A missing final newline is added before splitting; lines without "=" are skipped
                // and only the first "=" splits, so "a=b=c" maps "a" to "b=c".
                for (String line : (text.replaceAll("\r\n", "\n") + (text.endsWith("\n") ? "" : "\n")).split("\n")) {
                    int index = line.indexOf("=");
                    if (index > -1) {
                        mappings.put(line.substring(0, index), line.substring(index + 1));
                    }
                }
                return mappings;
            }

            @Override
            public void add(String key, String value) {
                // Changes are made by reading the whole map, editing it and writing the full text
                // back, which in turn fires the document listener.
                Map<String, String> templateValues = getTemplateValues();
                templateValues.put(key, value);
                setTemplatesText(templateValues);
            }

            @Override
            public void remove(String key) {
                Map<String, String> templateValues = getTemplateValues();
                templateValues.remove(key);
                setTemplatesText(templateValues);
            }

            @Override
            public int activeSegmentCount() {
                List<JBdewDataEntry<?>> segments = getSegmentTableModel().getSegments();
                // Counts only entries marked true whose key is still among the current segments,
                // so stale keys in the activation map do not count.
                return (int) getSegmentTableModel().getActivated().entrySet().stream().filter(Entry::getValue).filter(e -> segments.contains(e.getKey())).count();
            }

            @Override
            public boolean isActivated(JBdewDataEntry<?> segment) {
                // Entries absent from the map count as not activated.
                return Boolean.TRUE.equals(getSegmentTableModel().getActivated().get(segment));
            }

            @Override
            public void setActivated(JBdewDataEntry<?> segment, boolean activated) {
                getSegmentTableModel().getActivated().put(segment, activated);
            }
        };
        MessageProvider messageProvider = new MessageProvider() {
            
            // Caches the deepest group nesting among the segments together with the message it was
            // computed for.
            private final PhoenixValue<MaxDeep> deep = new PhoenixValue<>(() -> {
                // Depth is the number of Group entries on a segment's object path minus one, e.g.
                // a path through three groups gives 2; with no segments the result is 0.
                return new MaxDeep(getCurrentBdewMessage(), getSegmentTableModel().getSegments().parallelStream().map(s -> s.getObjectPath().stream().filter(e -> JBdewEntry.Type.Group.equals(e.getType())).count() - 1).max(Comparator.naturalOrder()).orElse(0L).intValue());
            });
            
            @Override
            public Message getCurrent() {
                return getSegmentTableModel().getMessage();
            }

            @Override
            public JBdewMessage getCurrentBdewMessage() {
                return getSegmentTableModel().getBdewMessage();
            }

            @Override
            public int getMaxDeep() {
                MaxDeep maxDeep = deep.get();
                // When the table model has been replaced the cached message no longer matches, so
                // the cached value is burned and computed again for the current message.
                if (!Objects.equal(maxDeep.message, getCurrentBdewMessage())) {
                    deep.burn();
                    return deep.get().deep;
                }
                return maxDeep.deep;
            }
            
            // Pairs a depth with the message it belongs to, which is how getMaxDeep detects that
            // its cache is out of date.
            class MaxDeep {
                private final JBdewMessage message;
                private final int deep;

                public MaxDeep(JBdewMessage message, int deep) {
                    this.message = message;
                    this.deep = deep;
                }
            }
        };
        // Renderer and editor are separate instances built from the same providers, so editing a
        // cell does not share component state with painting.
        segmentTable.setDefaultRenderer(JBdewDataEntry.class, new SegmentRenderer(provider, templateValuesProvider, messageProvider));
        segmentTable.setDefaultEditor(JBdewDataEntry.class, new SegmentRenderer(provider, templateValuesProvider, messageProvider));
        TableCellRenderer booleanRenderer = segmentTable.getDefaultRenderer(Boolean.class);
        // Wraps the standard Boolean renderer so it paints opaquely with the same alternating row
        // colours the segment renderer uses, dark on even rows.
        segmentTable.setDefaultRenderer(Boolean.class, (table, value, isSelected, hasFocus, row, column) -> {
            Component c = booleanRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Methods.executeIfPresent("setOpaque", c, true);
            c.setBackground(row % 2 == 0 ? SegmentRenderer.COLOR_BG_DARK : SegmentRenderer.COLOR_BG_LIGHT);
            return c;
        });
        // Each header cell shows the same segment label, whatever the column value.
        segmentTable.getTableHeader().setDefaultRenderer((table, value, isSelected, hasFocus, row, column) -> {
            JLabel lab = new JLabel(getString("edifacttemplate.table.header.column.segment"));
            lab.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            return lab;
        });
        // With auto-resize off the pinned 10000-pixel first column keeps its width and the
        // horizontal scroll bar is used instead.
        segmentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        edifactRecords.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Records are shown by name; the tooltip is built only when the record's
                // configuration is one of those currently loaded, otherwise it stays null.
                Object val = value;
                String ttText = null;
                if (val instanceof EdifactRecord) {
                    EdifactRecord rec = (EdifactRecord) value;
                    val = rec.getName();
                    ViewConfiguration cfg = getConfigurationByKey(rec.getConfigKey());
                    if (cfg != null) {
                        Message message = cfg.getMessage();
                        // A configuration without message yields an empty version string for the
                        // description lookup.
                        String bdewVersion = message == null ? "" : message.getBdewVersion();
                        CheckIdentifier cid = new CheckIdentifier(rec.getCheckId(), model.getDescription(rec.getCheckId(), bdewVersion));
                        ttText = "<html><table><tr><td valign='top'><b>" + getString("edifactparser.version") + ":</b></td><td valign='top'>" + cfg.getLabel() + "</td></tr>"
                                    + "<tr><td valign='top'><b>" + getString("edifacttemplate.checkid") + ":</b></td><td valign='top'>" + cid.getLabel() + "</td></tr>"
                                    + "<tr><td valign='top'><b>" + getString("edifactparser.medium") + ":</b></td><td valign='top'>" + Medium.valueOf(rec.getMedium()) + "</td></tr>"
                                    + "<tr><td valign='top'><b>" + getString("edifacttemplate.note") + ":</b></td><td valign='top'>" + Tools.nvl(rec.getDescription(), "").replaceAll("\n", "<br>") + "</td></tr>"
                                    + "</table></html>";
                    }
                }
                Component c = super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
                Methods.executeIfPresent("setToolTipText", c, ttText);
                return c;
            }
        });
        // createComponent runs after all fields and renderers are set up, since it places the
        // fields built above.
        add(createComponent());
    }

    /**
     * Left first, then right, without nulls; the set removes a right configuration equal to the
     * left one.
     */
    private Set<ViewConfiguration> getConfigurations() {
        Set<ViewConfiguration> result = new LinkedHashSet<>();
        ViewConfiguration leftMessage = getModel().getLeftMessage();
        ViewConfiguration rightMessage = getModel().getRightMessage();
        if (leftMessage != null) {
            result.add(leftMessage);
        }
        if (rightMessage != null) {
            result.add(rightMessage);
        }
        return result;
    }

    private ViewConfiguration getConfigurationByKey(String key) {
        // Matches on the configuration key; null when no loaded configuration has that key.
        return getConfigurations().stream().filter(m -> m.getKey().equals(key)).findFirst().orElse(null);
    }

    private void setTemplatesText(Map<String, String> templateValues) {
        StringBuilder sb = new StringBuilder();
        // Rebuilds the template pane as one key=value line per entry of the filtered map, in map
        // order.
        IdSegments.filter(templateValues).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue() + "\n").forEach(sb::append);
        templates.setText(sb.toString());
    }

    protected @Override Component createComponent() {

        // Thirty-pixel rows give the segment renderer room for its content.
        segmentTable.setRowHeight(30);

        JComboBox<ViewConfiguration> versions = getVersions();
        JComboBox<CheckIdentifier> checkIds = getCheckIdentifers();
        JComboBox<Medium> medium = getMedium();
        JCheckBox roleNb = getRolesMap().get(Role.NB);
        JCheckBox roleLf = getRolesMap().get(Role.LF);
        JCheckBox roleMsb = getRolesMap().get(Role.MSB);
        JPanel roles = new JPanel(new GridLayout(1, 0));
        roles.setBorder(BorderFactory.createTitledBorder(getString("edifacttemplate.roles")));
        roles.add(roleNb);
        roles.add(roleLf);
        roles.add(roleMsb);
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createTitledBorder(getString("edifacttemplate.input")));
        JPanel input = new JPanel(new GridBagLayout());

        // default auf die erste Version setzen

        versions.removeAllItems();
        // The item listener is attached only after this fill, so filling here does not trigger
        // resetCheckIds.
        getConfigurations().forEach(versions::addItem);
        if (versions.getModel().getSize() > 0) {
            versions.setSelectedIndex(0);
        }

        // ComBox fuellen

        versions.addItemListener(e -> {
            resetCheckIds();
        });

        // medium auf den ersten Eintrag setzen

        medium.setSelectedIndex(0);

        // erzeugen

        PButton create = new PButton(140, new AbstractArmoredAction(main, "edifacttemplate.action.create") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                // Nothing happens unless both a configuration and a check identifier are selected;
                // the new model starts without a record.
                Object conf = versions.getSelectedItem();
                Object cId = checkIds.getSelectedItem();
                if (conf instanceof ViewConfiguration && cId instanceof CheckIdentifier) {
                    rebuildModel((ViewConfiguration) conf, ((CheckIdentifier) cId).getIdentifier(), null);
                }
            }
        });

        // Import

        PButton imp = new PButton(140, new AbstractArmoredAction(main, "edifacttemplate.action.import") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                // Starts in the database's remembered directory, or the system temp directory when
                // none is set, with the default file name proposed.
                String path = getPath() == null ? System.getProperty("java.io.tmpdir") : getPath().toString();
                JFileChooser fileChooser = createFileChooser(path, getString("edifacttemplate.edifact.message"), "txt");
                fileChooser.setSelectedFile(Paths.get(path, getDefaultFilename() + ".txt").toFile());
                if (fileChooser.showOpenDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    Path p = file.getParentFile().toPath();
                    // The chosen file's folder is stored in the database so the next dialog starts
                    // there.
                    EdifactTemplateComponent.this.setPath(p);
                    importMessage(AbstractEdifactComponent.readFile(file.toPath()));
                }
            }
        });

        // Message auch speichern

        PButton store = new PButton(new AbstractArmoredAction(main, "edifacttemplate.action.create.message") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                JTextPane field = new JTextPane();
                // Shows the message with line breaks; the buttons and popup below copy or save it
                // again from the current table state.
                field.setText(getMessage(true));
                field.setEditable(false);
                // Hides and disposes the window that holds the event source, which closes the
                // message dialog after a copy or save.
                LocalMethods.One<Void, Object> closeWin = source -> {
                    if (source instanceof Component) {
                        Window w = SwingUtilities.getWindowAncestor((Component) source);
                        if (w != null) {
                            w.setVisible(false);
                            w.dispose();
                        }
                    }
                    return null;
                };
                AbstractArmoredAction copy_lb = new AbstractArmoredAction(main, "edifacttemplate.action.create.message.popup.copy.with.linebreaks") {
                    @Override
                    protected void actionPerformedArmored(ActionEvent e) {
                        // The StringSelection is passed as its own clipboard owner.
                        StringSelection str = new StringSelection(getMessage(true));
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, str);
                        closeWin.exec(e.getSource());
                    }
                };
                AbstractArmoredAction copy_no_lb = new AbstractArmoredAction(main, "edifacttemplate.action.create.message.popup.copy.without.linebreaks") {
                    @Override
                    protected void actionPerformedArmored(ActionEvent e) {
                        StringSelection str = new StringSelection(getMessage(false));
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, str);
                        closeWin.exec(e.getSource());
                    }
                };
                AbstractArmoredAction save_no_lb = new AbstractArmoredAction(main, "edifacttemplate.action.create.message.popup.save.without.linebreaks") {
                    @Override
                    protected void actionPerformedArmored(ActionEvent e) throws Exception {
                        // The dialog is closed before the file chooser opens, so the chooser does
                        // not stack on the message dialog.
                        closeWin.exec(e.getSource());
                        String path = getPath() == null ? System.getProperty("java.io.tmpdir") : getPath().toString();
                        JFileChooser fileChooser = createFileChooser(path, getString("edifacttemplate.edifact.message"), "txt");
                        fileChooser.setSelectedFile(Paths.get(path, getDefaultFilename() + ".txt").toFile());
                        if (fileChooser.showSaveDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
                            File file = fileChooser.getSelectedFile();
                            setPath(file.getParentFile().toPath());
                            // Creates the target folder if needed; the text is written as
                            // ISO-8859-1 without line breaks, replacing an existing file.
                            Files.createDirectories(getPath());
                            Files.write(file.toPath(), getMessage(false).getBytes(StandardCharsets.ISO_8859_1));
                        }
                    }
                };
                field.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // Popup trigger is checked on release, which is where some platforms
                        // report it.
                        if (e.isPopupTrigger()) {
                            JPopupMenu pop = new JPopupMenu();
                            pop.add(copy_lb);
                            pop.add(copy_no_lb);
                            pop.addSeparator();
                            pop.add(save_no_lb);
                            pop.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });
                JScrollPane scrollPane = new JScrollPane(field);
                scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
                scrollPane.setPreferredSize(new Dimension(640, 480));
                JPanel buttons = new JPanel(new GridLayout(1, 0));
                buttons.add(new JButton(copy_lb));
                buttons.add(new JButton(copy_no_lb));
                buttons.add(new JButton(save_no_lb));
                JPanel back = new JPanel(new BorderLayout(0, 0));
                back.add(scrollPane, BorderLayout.CENTER);
                back.add(buttons, BorderLayout.SOUTH);
                // The modal dialog blocks until closed, either by the user or by one of the
                // actions above.
                JOptionPane.showMessageDialog(EdifactTemplateComponent.this, back, getString("edifacttemplate.message"), JOptionPane.INFORMATION_MESSAGE);
            }
        });

        // alle Elemente hinzufuegen

        input.add(new JLabel(getString("edifacttemplate.version")), ViewUtil.fixCon(0, 0));
        // Grid rows: version, check id and medium in rows 0 to 2, roles row 3, buttons row 4, note
        // row 5, templates row 6 and records row 7, whatever the order of the add calls.
        input.add(versions, fixConFill(1, 0));
        input.add(new JLabel(getString("edifacttemplate.checkid")), ViewUtil.fixCon(0, 1));
        input.add(checkIds, fixConFill(1, 1));
        input.add(new JLabel(getString("edifacttemplate.medium")), ViewUtil.fixCon(0, 2));
        input.add(medium, fixConFill(1, 2));
        input.add(roles, fixConFill(0, 3, 2, 1, GridBagConstraints.WEST));
        JPanel btns = new JPanel(new GridLayout(1, 2));
        btns.add(create);
        btns.add(imp);
        input.add(btns, fixConFill(0, 4, 2, 1, GridBagConstraints.WEST));
        JPanel templatesPanel = new JPanel(new BorderLayout(0, 0));
        final JScrollPane sp = new JScrollPane(templates) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(70, 95);
            }
        };
        templatesPanel.setBorder(BorderFactory.createTitledBorder(getString("edifacttemplate.defaults")));
        templatesPanel.add(sp, BorderLayout.CENTER);
        JPanel templateBtns = new JPanel(new GridLayout(1, 0));
        JButton exampleBtn = new JButton(new AbstractArmoredAction(main, "edifacttemplate.example") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                try {
                    StringBuilder sb = new StringBuilder();
                    // Reads the bundled template from the class path as UTF-8 and joins its lines
                    // with "\n", with no trailing newline.
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("edifact.template"), StandardCharsets.UTF_8))) {
                        for (String line = r.readLine(); line != null; line = r.readLine()) {
                            if (sb.length() > 0) {
                                sb.append("\n");
                            }
                            sb.append(line);
                        }
                        templates.setText(sb.toString());
                    }
                } catch (IOException e1) {
                    // A read failure clears the template pane rather than leaving the previous
                    // text.
                    templates.setText("");
                }
                // Called explicitly in addition to the document listener, so the table is
                // refreshed after the text is replaced.
                autoFillData();
            }
        });
        exampleBtn.setToolTipText(getString("edifacttemplate.example.tooltipp"));
        templateBtns.add(exampleBtn);
        templateBtns.add(new JLabel(" "));
        templateBtns.add(new JLabel(" "));
        templatesPanel.add(templateBtns, BorderLayout.SOUTH);
        input.add(templatesPanel, fixConFill(0, 6, 2, 1, GridBagConstraints.WEST));
        JPanel descriptionPanel = new JPanel(new BorderLayout(0, 0));
        final JScrollPane spNote = new JScrollPane(note) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(70, 50);
            }
        };
        descriptionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(getString("edifacttemplate.note")));
        descriptionPanel.add(spNote, BorderLayout.CENTER);
        input.add(descriptionPanel, fixConFill(0, 5, 2, 1, GridBagConstraints.WEST));
        JPanel recordsPanel = new JPanel(new BorderLayout());
        recordsPanel.setBorder(BorderFactory.createTitledBorder(getString("edifacttemplate.tests")));
        final JScrollPane spRecords = new JScrollPane(edifactRecords) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(70, 95);
            }
        };
        recordsPanel.add(spRecords, BorderLayout.CENTER);
        JPanel recButtons = new JPanel(new GridLayout(1, 0));
        JPanel recButtonsSouth = new JPanel(new GridLayout(2, 1));
        recButtonsSouth.add(recButtons);
        recordsPanel.add(recButtonsSouth, BorderLayout.SOUTH);
        AbstractArmoredAction openTestAction = new AbstractArmoredAction(main, "edifacttemplate.tests.open") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                JList<EdifactRecord> er = edifactRecords;
                // Only the first selected record is opened when several are selected.
                EdifactRecord record = er.isSelectionEmpty() ? null : er.getSelectedValue();
                if (record != null) {
                    setRecord(record);
                }
            }
        };
        edifactRecords.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the clicked record through the same action as the button.
                if (e.getClickCount() > 1) {
                    openTestAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "actionPerformed"));
                }
            }
        });
        // RepaintingButton re-evaluates the enable rule, so open, remove and save are usable only
        // while a record is selected.
        recButtons.add(new RepaintingButton(openTestAction, (b) -> b.setEnabled(!edifactRecords.getSelectedValuesList().isEmpty())));
        recButtons.add(new JButton(new AbstractArmoredAction(main, "edifacttemplate.tests.add") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                // Without a built message no name is proposed and nothing is saved; cancelling the
                // dialog returns null, which is not a String.
                String s = getDefaultFilename();
                if (s != null) {
                    Object o = JOptionPane.showInputDialog(main, getString("edifacttemplate.tests.add.ask-for-name"), getString("edifacttemplate.tests.add.save"), JOptionPane.QUESTION_MESSAGE, null, null, s);
                    if (o instanceof String) {
                        getEdifactRecordModel().add(getRecord((String) o));
                    }
                }
            }
        }));
        recButtons.add(new RepaintingButton(new AbstractArmoredAction(main, "edifacttemplate.tests.remove") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) {
                // Each selected record is removed on its own, each removal firing a full list
                // refresh.
                for (EdifactRecord rec : edifactRecords.getSelectedValuesList()) {
                    getEdifactRecordModel().remove(rec);
                }
            }
        }, (b) -> b.setEnabled(!edifactRecords.getSelectedValuesList().isEmpty())));
        recButtonsSouth.add(new RepaintingButton(new AbstractArmoredAction(main, "edifacttemplate.tests.save") {
            @Override
            protected void actionPerformedArmored(ActionEvent e) throws Exception {
                // Offers UNH, BGM and IDE for removal, all preselected; the chosen ones are
                // stripped from the saved copies.
                SortedSet<IdSegments> in = new TreeSet<>(Objects.asList(IdSegments.UNH, IdSegments.BGM, IdSegments.IDE));
                JChooser.Result<IdSegments> chosen = JChooser.choose(getWindow(), in, in, seg -> IdSegments.UNH.equals(seg) ? getString("edifacttemplate.tests.save.unh") : IdSegments.BGM.equals(seg) ? getString("edifacttemplate.tests.save.bgm") : IdSegments.IDE.equals(seg) ? getString("edifacttemplate.tests.save.ide") : seg.name());
                if (JChooser.Result.State.OK.equals(chosen.getState())) {
                    JFileChooser dirChooser = createDirChooser(getPath() == null ? null : getPath().toString());
                    if (dirChooser.showSaveDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
                        File dir = dirChooser.getSelectedFile();
                        setPath(dir.toPath());
                        // Snapshot of the current table so it can be restored after the records
                        // have been written; with no built message it is null and restoring resets
                        // the panel.
                        EdifactRecord backup = getRecord("");
                        for (EdifactRecord r : edifactRecords.getSelectedValuesList()) {
                            // Works on a copy so the stored record keeps the stripped identifier
                            // values.
                            EdifactRecord record = r.copy();
                            for (IdSegments seg : chosen.getResult()) {
                                ViewConfiguration conf = getConfigurationByKey(record.getConfigKey());
                                record.removeData(dataLoader.getJBdewMessage(conf, record.getCheckId()), seg.getPath());
                            }
                            // Each record is loaded into the table because getMessage renders the
                            // text from the live table rows.
                            setRecord(record);
                            Files.createDirectories(getPath());
                            // One file per record, named after the record, as ISO-8859-1 without
                            // line breaks; an existing file of that name is replaced.
                            Files.write(getPath().resolve(record.getName() + ".txt"), getMessage(false).getBytes(StandardCharsets.ISO_8859_1));
                        }
                        setRecord(backup);
                    }
                }
            }
        }, (b) -> b.setEnabled(!edifactRecords.getSelectedValuesList().isEmpty())));
        input.add(recordsPanel, fixConFill(0, 7, 2, 1, GridBagConstraints.WEST));
        JPanel lowerButtons = new JPanel(new GridLayout(0, 1));
        lowerButtons.add(store);
        JPanel west = new JPanel(new BorderLayout());
        west.add(input, BorderLayout.NORTH);
        west.add(lowerButtons, BorderLayout.SOUTH);
        main.add(west, BorderLayout.WEST);
        // The horizontal bar is always shown since the first column is 10000 pixels wide.
        JScrollPane spSegTab = new JScrollPane(segmentTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        main.add(spSegTab, BorderLayout.CENTER);
        // Dropping text on the table, its scroll pane or the viewport imports it the same way.
        initDragAndDrop(segmentTable, this::importMessage);
        initDragAndDrop(spSegTab, this::importMessage);
        initDragAndDrop(spSegTab.getViewport(), this::importMessage);
        return main;
    }

    private void importMessage(String messageString) {
        // Import needs a configuration, check identifier and medium to be selected; otherwise the
        // text is ignored.
        Object conf = getVersions().getSelectedItem();
        Object id = getCheckIdentifers().getSelectedItem();
        Object med = getMedium().getSelectedItem();
        if (conf instanceof ViewConfiguration && id instanceof CheckIdentifier && med instanceof Medium) {
            ViewConfiguration cfg = (ViewConfiguration) conf;
            CheckIdentifier cId = (CheckIdentifier) id;
            Medium md = (Medium) med;
            String msgType = cfg.getMessage().getType().name();
            String vEdi = cfg.getMessage().getEdifactVersion();
            String vBdew = cfg.getMessage().getBdewVersion();
            // Rewrites the UNH message identifier to the selected configuration, e.g.
            // "'UNH+1+ORDERS:D:01B:UN:1.0'BGM+" keeps "'UNH+1+", ":D:", ":UN:" and "'BGM+" but
            // takes type, EDIFACT version and BDEW version from the configuration.
            String txt = Tools.nvl(messageString, "").replaceAll("('UNH\\+.{1,14}\\+)([A-Z]{6})(:D:)(.{1,3})(:UN:)(.{1,6})('BGM\\+)", "$1" + msgType + "$3" + vEdi + "$5" + vBdew + "$7");
            // Replaces a five-digit check identifier after "RFF+Z13:" when it is followed by an
            // apostrophe, three capitals and "+", e.g. "RFF+Z13:12345'NAD+" gets the selected
            // identifier.
            txt = txt.replaceAll("(RFF\\+Z13:)([0-9]{5})('[A-Z]{3}\\+)", "$1" + cId.getIdentifier() + "$3");
            EdifactParser parser = new EdifactParser(getModel(), cfg, md, getRoles(), txt);
            EdifactParser.Message message = null;
            // Any parse failure, a parse with no messages and a first message without check
            // identifier (no data tree) lead to the error dialog below. Only the first message is
            // imported.
            try {
                EdifactParser.Messages messages = parser.parse(false);
                message = messages.getMessages().stream().findFirst().orElse(null);
            } catch (Exception e2) {
            }
            if (message == null || message.getDataMessage() == null) {
                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(segmentTable), getString("edifacttemplate.import.message.error"), getString("edifacttemplate.import.message.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            JBdewDataMessage msg = message.getDataMessage();
            Map<JBdewDataEntry, Boolean> activated = new LinkedHashMap<>();
            // Each segment the validator keeps for the parsed tree starts activated, so the
            // imported content is fully part of the output.
            findSegments(msg.getRoot(), message.getValidator()).forEach(s -> {
                activated.put(s, true);
            });
            // Empty name and description mark the record as unsaved; it only seeds the rebuilt
            // model.
            EdifactRecord record = new EdifactRecord("", "", cfg.getKey(), cId.getIdentifier(), md.name(), msg, activated);
            rebuildModel(cfg, cId.getIdentifier(), record);
        }
    }

    private void setRecord(EdifactRecord record) {
        // Null, e.g. from a failed snapshot, clears the panel instead of loading.
        if (record == null) {
            reset(true);
            return;
        }
        ViewConfiguration conf = getConfigurationByKey(record.getConfigKey());
        // The version is selected first because its item listener refills the check identifier
        // list that is selected next.
        getVersions().setSelectedItem(conf);
        getCheckIdentifers().setSelectedItem(new CheckIdentifier(record.getCheckId(), ""));
        getMedium().setSelectedItem(Medium.valueOf(record.getMedium()));
        // With no loaded configuration for the record's key, the combos are set but the table
        // keeps its previous model.
        if (conf != null) {
            rebuildModel(conf, record.getCheckId(), record);
        }
    }

    private String getDefaultFilename() {
        SegmentTableModel stm = getSegmentTableModel();
        EdifactRecordModel model = getEdifactRecordModel();
        JBdewMessage msg = stm.getBdewMessage();
        if (msg != null) {
            // Name is type, MIG version, check identifier and medium joined by underscores, plus
            // the note text when present.
            String name = msg.getType() + "_" + msg.getBdewMigVersion() + "_" + msg.getCheckIdentifier() + "_" + getMedium().getSelectedItem();
            String notiz = note.getText();
            if (!notiz.isEmpty()) {
                name += "_" + notiz;
            }
            // Tries the plain name, then suffixes _1 to _99, e.g. with "X" and "X_1" taken the
            // result is "X_2"; if all hundred are taken the plain name is returned.
            long no = 0;
            do {
                String newName;
                if (no == 0) {
                    newName = name;
                } else {
                    newName = name + "_" + no;
                }
                if (model.toSet().stream().noneMatch(r -> r.getName().equals(newName))) {
                    name = newName;
                    return name;
                }
                no++;
            } while (no < 100L);
            return name;
        }
        return null;
    }

    private EdifactRecord getRecord(String name) {
        SegmentTableModel stm = getSegmentTableModel();
        JBdewMessage msg = stm.getBdewMessage();
        if (msg != null) {
            // Takes the description, activation and key from the table model and the medium
            // from the combo box; null when no message is built.
            return new EdifactRecord(name, stm.getDescription(), stm.getConfigKey(), msg.getCheckIdentifier(), ((Medium) getMedium().getSelectedItem()).name(), stm.getMsg(), stm.getActivated());
        }
        return null;
    }

    /**
     * Depth-first pre-order list of an entry and its descendants, the entry itself first.
     */
    private List<JBdewDataEntry<?>> getAll(final JBdewDataEntry<?> entry) {
        List<JBdewDataEntry<?>> result = new ArrayList<>();
        result.add(entry);
        entry.getChildren().stream().map(this::getAll).forEach(result::addAll);
        return result;
    }

    private String getMessage(boolean withLinebreaks) {
        JTable tab = segmentTable;
        String lb = withLinebreaks ? "\n" : "";
        StringBuilder sb = new StringBuilder();
        // UNA service string advice fixes the separators; each segment is followed by "\n" only
        // when line breaks are wanted.
        sb.append("UNA:+,? '").append(lb);

        // Fuer MSCONS muss der Header weg, bei allen anderen bleibt er

        Message current = getSegmentTableModel().getMessage();
        // Falls back to the selected configuration's message when no table model message exists.
        Message.Type type = (current != null ? current : ((ViewConfiguration) getVersions().getSelectedItem()).getMessage()).getType();
        if (type != Message.Type.MSCONS) {
            // Placeholders in the header are filled in by the replacements at the end.
            sb.append("UNB+UNOC:3+<MS>:500+<MR>:500+<DATETIME>+<NUMBER>'").append(lb);
        }
        for (int row = 0; row < tab.getRowCount(); row++) {
            if (getSegmentTableModel().isActivated(row)) {
                // Each activated row's text is taken from the toString of the renderer component
                // prepared for that row.
                Component comp = tab.prepareRenderer(tab.getCellRenderer(row, 0), row, 0);
                String help = comp.toString();

                // Removes padding: from each double space up to the next "+" or ":", e.g. "NAD+MS
                // +X'" becomes "NAD+MS+X'"; with neither after it, all but the last character is
                // cut, e.g. "DTM+137  '" becomes "DTM+137'".
                while (help.contains("  ")) {
                    int fund = help.indexOf("  ");
                    int plus = help.substring(fund).indexOf("+") > 0 ? help.substring(fund).indexOf("+") : help.length();
                    int dop = help.substring(fund).indexOf(":") > 0 ? help.substring(fund).indexOf(":") : help.length();
                    int end = Math.min(plus, dop);
                    if (end == help.length()) {
                        help = help.substring(0, fund) + help.substring(help.length() - 1);
                        break;
                    } else {
                        help = help.substring(0, fund) + help.substring(fund + end);
                    }
                }
                sb.append(help).append(lb);
            }
        }

        // Fuer MSCONS muss der Footer weg, bei allen anderen bleibt er

        if (type != Message.Type.MSCONS) {
            // Header and trailer take the same <NUMBER> value, since one replacement fills both.
            sb.append("UNZ+1+<NUMBER>'").append(lb);
        }
        JBdewDataMessage msg = getSegmentTableModel().getMsg();
        // Without a data message the text built so far is discarded and an empty string returned.
        if (msg == null) {
            return "";
        }
        JBdewEntry root = msg.getRoot().getEntry();        
        String[] msSegment, mrSegment;
        // Message types place the sender and receiver NAD segments in different segment groups;
        // the path ends at qualifier 3035 with MS or MR.
        switch (type) {
        case IFTSTA:
        case COMDIS:
        case REMADV:
            msSegment = new String[] {"SG1", "NAD", "3035", "MS"};
            mrSegment = new String[] {"SG1", "NAD", "3035", "MR"};
            break;
        case ORDCHG:
        case ORDRSP:
            msSegment = new String[] {"SG3", "NAD", "3035", "MS"};
            mrSegment = new String[] {"SG3", "NAD", "3035", "MR"};
            break;
        case QUOTES:
        case REQOTE:
            msSegment = new String[] {"SG11", "NAD", "3035", "MS"};
            mrSegment = new String[] {"SG11", "NAD", "3035", "MR"};
            break;
        default:
            msSegment = new String[] {"SG2", "NAD", "3035", "MS"};
            mrSegment = new String[] {"SG2", "NAD", "3035", "MR"};
            break;
        }

        // Rolecodes muessen gefuellt werden

        JBdewEntry ms = root.findByNames(Objects.asList(msSegment));
        // Two levels above the matched qualifier entry, the C082/3039 path locates the party
        // identifier definition.
        JBdewEntry ms3039 = ms.getParent().getParent().findByNames(Objects.asList("C082", "3039"));
        JBdewEntry mr = root.findByNames(Objects.asList(mrSegment));
        JBdewEntry mr3039 = mr.getParent().getParent().findByNames(Objects.asList("C082", "3039"));
        List<JBdewDataEntry<?>> all = getAll(msg.getRoot());
        // The data entry for that definition is searched in the whole data tree; a missing entry
        // or value yields "0".
        JBdewDataEntry<?> msVal = all.stream().filter(de -> de.getEntry().equals(ms3039)).findFirst().orElse(null);
        JBdewDataEntry<?> mrVal = all.stream().filter(de -> de.getEntry().equals(mr3039)).findFirst().orElse(null);
        long now = System.currentTimeMillis() + new Object().hashCode(); // Hash eines neuen Objekts als Zufallsanteil
        String nowStrBase36 = Long.toString(now, 36).toUpperCase();
        // DATETIME uses yyMMdd:HHmm, e.g. 10:05 yields the time part "1005".
        return sb.toString().replaceAll("<MS>", msVal == null ? "0" : Tools.nvl(msVal.getValue(), "0")).replaceAll("<MR>", mrVal == null ? "0" : Tools.nvl(mrVal.getValue(), "0")).replaceAll("<DATETIME>", new SimpleDateFormat("yyMMdd:HHmm").format(new Date())).replaceAll("<NUMBER>", nowStrBase36);
    }

    private void resetCheckIds() {
        JComboBox<CheckIdentifier> checkIds = getCheckIdentifers();
        JComboBox<ViewConfiguration> versions = getVersions();
        // Clears first so a configuration without check identifiers leaves the combo empty.
        checkIds.removeAllItems();
        Object item = versions.getSelectedItem();
        if (item instanceof ViewConfiguration && !((ViewConfiguration) item).getCheckIdentifiers().isEmpty()) {
            ViewConfiguration cfg = (ViewConfiguration) item;
            Message msg = cfg.getMessage();
            String bdewVersion = msg == null ? "" : msg.getBdewVersion();
            // SimpleCheckIdentifier shows its label in the combo, and the first entry is selected.
            cfg.getCheckIdentifiers().stream().map(s -> new SimpleCheckIdentifier(s, getModel().getDescription(s, bdewVersion))).forEach(checkIds::addItem);
            if (checkIds.getModel().getSize() > 0) {
                checkIds.setSelectedIndex(0);
            }
        }
    }

    @Override
    public void reset(boolean all) {
        // Installs an empty model with the current medium and roles, then points the note pane at
        // its document.
        segmentTable.setModel(new SegmentTableModel(getModel(), (Medium) getMedium().getSelectedItem(), getRoles()));
        note.setDocument(getSegmentTableModel().getNoteDocument());
        ViewConfiguration rightMessage = getModel() == null ? null : getModel().getRightMessage();
        if (rightMessage != null) {
            JComboBox<ViewConfiguration> versions = getVersions();
            versions.removeAllItems();
            getConfigurations().forEach(versions::addItem);
            // Selects the loaded configuration whose key matches the right-hand one.
            for (int i = 0; i < versions.getModel().getSize(); i++) {
                ViewConfiguration cfg = versions.getModel().getElementAt(i);
                if (cfg != null && rightMessage.getKey().equals(cfg.getKey())) {
                    versions.setSelectedItem(cfg);
                }
            }
        }
        // Refills check identifiers for whatever version ended up selected.
        resetCheckIds();
    }

    private void rebuildModel(ViewConfiguration conf, String cId, EdifactRecord record) {
        // The model takes medium and roles as they are at rebuild time; later changes in those
        // controls need another rebuild.
        segmentTable.setModel(new SegmentTableModel(getModel(), (Medium) getMedium().getSelectedItem(), getRoles(), conf, cId, record));
        note.setDocument(getSegmentTableModel().getNoteDocument());
        autoFillData();
    }

    private void autoFillData() {
        JTable tab = segmentTable;
        // Prepares the segment renderer on the rows so it processes them before the table
        // repaints.
        for (int i = 0; i < tab.getRowCount() - 1; i++) {
            TableCellRenderer r = tab.getDefaultRenderer(JBdewDataEntry.class);
            tab.prepareRenderer(r, i, 0);
        }
        tab.repaint();
    }

    /**
     * Cast holds because each model installed on the table is a SegmentTableModel.
     */
    private SegmentTableModel getSegmentTableModel() {
        return (SegmentTableModel) segmentTable.getModel();
    }

    private EdifactRecordModel getEdifactRecordModel() {
        return (EdifactRecordModel) edifactRecords.getModel();
    }

    /**
     * The working directory lives in the record database, so it is shared by import, save and test
     * export.
     */
    private Path getPath() {
        EdifactRecordModel model = getEdifactRecordModel();
        return model != null ? model.getPath() : null;
    }

    private void setPath(Path path) {
        EdifactRecordModel model = getEdifactRecordModel();
        if (model != null) {
            model.setPath(path);
        }
    }

    /**
     * Collects segments whose evaluated state is not None, without searching below them; other
     * entries, including segments evaluated as None, are searched through their children.
     */
    private static List<JBdewDataEntry<?>> findSegments(JBdewDataEntry<?> entry, BdewMessageValidator validator) {
        List<JBdewDataEntry<?>> result = new ArrayList<>();
        JBdewEntry e = entry.getEntry();
        if (JBdewEntry.Type.Segment.equals(e.getType()) && !JBdewEntry.State.None.equals(validator.evalExpression(e, entry, entry.getParent(), e.getState()))) {
            result.add(entry);
        } else {
            entry.getChildren().stream().map(x -> findSegments(x, validator)).forEach(result::addAll);
        }
        return result;
    }

    protected JComboBox<CheckIdentifier> getCheckIdentifers() {
        return checkIdentifers;
    }

    /**
     * Allows multiple selection, and implements the interface ClipboardAdapter expects for list
     * access.
     */
    private static class ClipboardList<T> extends JList<T> implements ClipboardAdapter.ClipboardListAccess {
        private ClipboardList(ListModel<T> dataModel) {
            super(dataModel);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
    }

    /**
     * Shows the label rather than the default text in the check identifier combo.
     */
    private static class SimpleCheckIdentifier extends CheckIdentifier {
    
        private SimpleCheckIdentifier(String identifier, String description) {
            super(identifier, description);
        }
    
        @Override
        public String toString() {
            return getLabel();
        }
    }

    private final static class EdifactRecordModel extends AbstractListModel<EdifactRecord> {

        private EdifactEditorDatabase database;
        private ConfigKeysProvider configKeysProvider;

        /**
         * Recomputed on each call, holding only records whose configuration key is among the
         * loaded configurations.
         */
        private List<EdifactRecord> getAll() {
            return database.toSet().stream().filter((r) -> configKeysProvider.getConfigKeys().contains(r.getConfigKey())).collect(Collectors.toList());
        }

        @Override
        public int getSize() {
            return getAll().size();
        }

        @Override
        public EdifactRecord getElementAt(int index) {
            return getAll().get(index);
        }

        /**
         * Announces removal of the whole range, changes the database, then announces the whole new
         * range, e.g. three records become rows 0 to 3 after an add.
         */
        private void add(EdifactRecord record) {
            if (getSize() > 0) {
                fireIntervalRemoved(this, 0, getSize() - 1);
            }
            database.add(record);
            if (getSize() > 0) {
                fireIntervalAdded(this, 0, getSize() - 1);
            }
        }

        private void remove(EdifactRecord record) {
            if (getSize() > 0) {
                fireIntervalRemoved(this, 0, getSize() - 1);
            }
            database.remove(record);
            if (getSize() > 0) {
                fireIntervalAdded(this, 0, getSize() - 1);
            }
        }

        private SortedSet<EdifactRecord> toSet() {
            return database.toSet();
        }

        private Path getPath() {
            return database.getPath();
        }

        private void setPath(Path path) {
            database.setPath(path);
        }

        public EdifactRecordModel(EdifactEditorDatabase database, ConfigKeysProvider configKeysProvider) {
            this.database = database;
            this.configKeysProvider = configKeysProvider;
        }

        interface ConfigKeysProvider {
            public Set<String> getConfigKeys();
        }
    }

    public static final class SegmentTableModel extends AbstractTableModel {

        /**
         * Activation per data entry; shared by reference with the renderer through getActivated,
         * and updated both by updateSegments and by setActivated.
         */
        private final Map<JBdewDataEntry, Boolean> activated = new LinkedHashMap<>();
        private final Model model;
        private final Message message;
        private final JBdewMessage bdewMessage;
        private final JBdewDataMessage msg;
        private final List<JBdewDataEntry<?>> segments = new ArrayList<>();
        /**
         * Each model owns its note document, so a new model starts with an empty note unless a
         * record supplies one.
         */
        private final StyledDocument noteDocument = new DefaultStyledDocument();
        private final BdewMessageValidator validator;
        private final EdifactParser.Medium medium;
        private final Set<EdifactParser.Role> roles;
        private final EdifactRecord record;
        private final String configKey;

        private SegmentTableModel(Model model, EdifactParser.Medium medium, Set<EdifactParser.Role> roles) {
            this(model, medium, roles, null, null, null);
        }

        private SegmentTableModel(Model model, EdifactParser.Medium medium, Set<EdifactParser.Role> roles, ViewConfiguration conf, String cId, EdifactRecord record) {
            this.model = model;
            this.message = conf != null ? conf.getMessage() : null;
            this.medium = medium;
            this.roles = roles;
            this.record = record;
            this.configKey = conf != null ? conf.getKey() : null;
            // Both configuration and check identifier are needed to load the definition; otherwise
            // the model stays empty with null message data and validator.
            if (conf != null && cId != null) {
                this.bdewMessage = dataLoader.getJBdewMessage(conf, cId);
                JBdewDataMessage m = record == null ? null : record.getDataMessage(this.bdewMessage);
                // A record's data is used when it yields a tree for this definition; otherwise a
                // fresh tree is created.
                this.msg = m == null ? EdifactRecord.createDataMessage(bdewMessage) : m;
                // The executor factory reads medium and roles through lambdas over this model's
                // fields.
                this.validator = new BdewMessageValidator(getMsg(), getBdewMessage(), dataLoader.getJBdewExecutorMessage(conf, cId), null, 31, null, new EdifactParser.ExecutorFactoryMock(() -> this.medium, () -> this.roles));
                updateSegments();
            } else {
                msg = null;
                validator = null;
                bdewMessage = null;
                getSegments().clear();
                getActivated().clear();
            }
        }

        public void updateSegments() {
            this.getSegments().clear();
            // Segments are rebuilt from the tree; the validator must already exist, so this runs
            // only after it is created.
            this.getSegments().addAll(findSegments(msg.getRoot(), validator));
            boolean isGas = this.medium.equals(EdifactParser.Medium.Gas);
            boolean isPow = this.medium.equals(EdifactParser.Medium.Power);
            this.getSegments().forEach(s -> {
                JBdewEntry entry = s.getEntry();
                // For Gas a segment is active unless its or its parent's expression is exactly
                // "[59]"; for Power unless it is "[46]"; other media start inactive.
                this.getActivated().put(s, isGas && (!"[59]".equals(entry.getExpression()) && !"[59]".equals(entry.getParent().getExpression()))
                                                         || isPow && (!"[46]".equals(entry.getExpression()) && !"[46]".equals(entry.getParent().getExpression())));
            });
            if (this.record != null) {
                this.setDescription(this.record.getDescription());
                // A loaded record's saved note and activation override the defaults computed
                // above.
                this.getActivated().putAll(this.record.getActivatedEntries(getBdewMessage()));
            }
        }

        private String getDescription() {
            try {
                Document doc = getNoteDocument();
                // Returns the whole note text; an empty document yields "".
                return doc.getText(0, doc.getLength());
            } catch (BadLocationException e) {
                return "";
            }
        }

        private void setDescription(String desc) {
            try {
                StyledDocument doc = getNoteDocument();
                // Clears the old text first; a null or empty description leaves the note empty.
                if (doc.getLength() > 0) {
                    doc.remove(0, doc.getLength());
                }
                if (!Tools.nvl(desc, "").isEmpty()) {
                    doc.insertString(0, desc, new SimpleAttributeSet());
                }
            } catch (BadLocationException e) {
            }
        }

        @Override
        public int getRowCount() {
            return getSegments().size();
        }

        @Override
        public int getColumnCount() {
            // One column, holding the segment entry, so the renderer and editor registered for
            // JBdewDataEntry handle each cell.
            return 1;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return JBdewDataEntry.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return getSegments().get(rowIndex);
        }

        private boolean isActivated(int row) {
            JBdewDataEntry<?> entry = getSegments().get(row);
            return Boolean.TRUE.equals(getActivated().get(entry));
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is editable so the segment editor is used on click.
            return true;
        }

        public Map<JBdewDataEntry, Boolean> getActivated() {
            return activated;
        }

        private Model getModel() {
            return model;
        }

        private Message getMessage() {
            return message;
        }

        private String getConfigKey() {
            return configKey;
        }

        private JBdewMessage getBdewMessage() {
            return bdewMessage;
        }

        private JBdewDataMessage getMsg() {
            return msg;
        }

        private List<JBdewDataEntry<?>> getSegments() {
            return segments;
        }

        private StyledDocument getNoteDocument() {
            return noteDocument;
        }

        public BdewMessageValidator getValidator() {
            return validator;
        }
    }
}
