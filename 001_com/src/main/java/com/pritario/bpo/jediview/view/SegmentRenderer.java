/*
 * Renders each segment row of a message-template table as a row of Swing widgets, and uses the
 * same widgets as the cell editor. getTableCellRendererComponent builds a SegmentPane on every
 * call. SegmentPane walks the segment's data entries through addDataEntry and the Builder
 * callbacks, which add fixed labels, code choosers or free text fields; shrink then hides trailing
 * empty elements and surplus dividers. Edits go straight into the JBdewDataEntry objects, while
 * default values and the per-segment activation flag live behind TemplateValuesProvider.
 * SegmentController picks the group or segment that the add, remove and add-follower buttons act
 * on, and updateTable rebuilds the table model afterwards.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.bdewmessagevalidator.BdewMessageValidator;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Node;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.SegmentChild;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.view.SegmentLayoutWindow;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.model.EdifactEditorDatabase;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;

import de.miroria.tools.Indexer;
import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both renderer and editor: rendering and editing both return a freshly built SegmentPane,
 * so a clicked cell turns into live widgets bound to that row's data entry.
 */
public class SegmentRenderer extends DefaultCellEditor implements TableCellRenderer, JEdiViewResource {

    private final static Logger log = LoggerFactory.getLogger(SegmentRenderer.class);

    /**
     * Row stripes alternate between the dark and light shade by row parity; the other colours mark
     * nesting depth, stored defaults and whether an entry button's action is valid.
     */
    public static final Color COLOR_BG_DARK = new Color(235, 235, 235);
    public static final Color COLOR_BG_LIGHT = new Color(250, 250, 250);
    private static final Color COLOR_BG_RED = new Color(255, 150, 150);
    private static final Color COLOR_BG_GREEN = new Color(150, 255, 150);
    private static final Color COLOR_BG_BLUE = new Color(150, 150, 255);
    private static final Color COLOR_BG_GREEN_LIGHT = new Color(220, 255, 220);
    private static final Color COLOR_BG_GREY = new Color(200, 200, 255);

    /**
     * The providers are asked again on every render, so a new validator, new defaults or a new
     * current message take effect the next time a row is drawn.
     */
    private final BdewMessageValidatorProvider validatorProvider;
    private final TemplateValuesProvider templateValuesProvider;
    private final MessageProvider messageProvider;

    public SegmentRenderer(final BdewMessageValidatorProvider validatorProvider,
                           final TemplateValuesProvider templateValuesProvider,
                           final MessageProvider messageProvider) {
        // DefaultCellEditor needs a delegate component. The empty combo box fills that slot, while
        // the component actually shown for editing is the pane assigned to editorComponent on each
        // render.
        super(new JComboBox());
        this.validatorProvider = validatorProvider;
        this.templateValuesProvider = templateValuesProvider;
        this.messageProvider = messageProvider;
        // One click starts editing, so the first click on a row already reaches its buttons and
        // fields.
        setClickCountToStart(1);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // Only data entries get the custom pane; any other value falls back to a plain default
        // renderer. The pane is stored in the inherited editorComponent field, and its bounds are
        // set to the cell rectangle so its children have a size to lay out in.
        if (value instanceof JBdewDataEntry) {
            editorComponent = new SegmentPane(
                    getValidatorProvider().getBdewMessageValidator(),
                    getTemplateValuesProvider(), getMessageProvider(),
                    table, (JBdewDataEntry) value, row, table.getRowHeight()
            );
            Rectangle cr = table.getCellRect(row, column, true);
            editorComponent.setBounds(0, 0, cr.width, cr.height);
            return editorComponent;
        }
        return new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value,
                                                 final boolean isSelected, final int row, final int column) {
        // Editing reuses the renderer and passes the selection flag as both the selected and the
        // focused flag.
        return getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);
    }

    /**
     * Derives the displayed text. A segment shows its name, an entry whose state is None shows an
     * empty string, and a simple element shows its stored value. Anything else, such as a
     * composite that is not None, or a null entry, yields null.
     */
    private static String getValue(final JBdewDataEntry<?> dataEntry) {
        if (dataEntry != null) {
            final JBdewEntry bdewEntry = dataEntry.getEntry();
            final JBdewEntry.Type type = bdewEntry.getType();
            if (JBdewEntry.Type.Segment.equals(type)) {
                return bdewEntry.getName();
            }
            if (JBdewEntry.State.None.equals(bdewEntry.getState())) {
                return "";
            }
            if (JBdewEntry.Type.Simple.equals(type)) {
                return dataEntry.getValue();
            }
        }
        return null;
    }

    private BdewMessageValidatorProvider getValidatorProvider() {
        return validatorProvider;
    }

    private TemplateValuesProvider getTemplateValuesProvider() {
        return templateValuesProvider;
    }

    private MessageProvider getMessageProvider() {
        return messageProvider;
    }

    /**
     * Marker for components that toString skips when it assembles the segment text, such as the
     * small action buttons.
     */
    public interface NotInString {
    }

    /**
     * Divider shown after a pane: FIRST uses '+' between data elements, SECOND uses ':' between
     * components inside a composite, as in EDIFACT.
     */
    enum Level {
        FIRST("+"),
        SECOND(":");
        private final String divider;

        Level(final String divider) {
            this.divider = divider;
        }

        public String getDivider() {
            return divider;
        }
    }

    /**
     * Supplies the validator used for filtering codes and for checking mandatory fields.
     */
    public interface BdewMessageValidatorProvider {
        BdewMessageValidator getBdewMessageValidator();
    }

    /**
     * Holds default values keyed by MIG path and the per-segment activation flags. Field and
     * Chooser read the defaults to prefill empty inputs and write them through their store and
     * remove actions.
     */
    public interface TemplateValuesProvider {
        Map<String, String> getTemplateValues();

        void add(String migPath, String value);

        void remove(String migPath);

        /**
         * Any key present counts, whatever its value; this is what turns an input light green.
         */
        default boolean contains(final String migPath) {
            final Map<String, String> templateValues = getTemplateValues();
            return templateValues.containsKey(migPath);
        }

        int activeSegmentCount();

        boolean isActivated(JBdewDataEntry<?> dataEntry);

        void setActivated(JBdewDataEntry<?> dataEntry, boolean activate);

        /**
         * Identification paths; inputs at these paths get no store or remove default buttons.
         */
        static enum IdSegments {
            UNH("[SG0__0][UNH__0][0062__0]"),
            BGM("[SG0__0][BGM__0][C106__0][1004__0]"),
            IDE("[SG0__0][SG4__0][IDE__0][C206__0][7402__0]");

            private final String path;

            /**
             * Returns a copy of the map without the three identification paths. The input map is
             * left unchanged, and the copy keeps the source's iteration order.
             */
            public static Map<String, String> filter(final Map<String, String> templateValues) {
                final Map<String, String> tv = new LinkedHashMap<>(templateValues);
                Objects
                        .asList(values())
                        .forEach(s -> {
                            tv.remove(s.getPath());
                        });
                return tv;
            }

            /**
             * Compares the entry's MIG path with each constant's path by string equality; a null
             * entry is never an identification segment.
             */
            public static boolean isIdSegment(final JBdewEntry entry) {
                if (entry == null) {
                    return false;
                }
                for (final IdSegments seg : values()) {
                    if (entry.getMigPath().equals(seg.getPath())) {
                        return true;
                    }
                }
                return false;
            }

            IdSegments(final String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }
        }
    }

    /**
     * Gives access to the current message in two models: the Message node tree, used for tooltips
     * and qualifiers, and the JBdewMessage, used for type checks and copies. getMaxDeep sets how
     * many depth columns LineHeader draws.
     */
    public interface MessageProvider {
        Message getCurrent();

        JBdewMessage getCurrentBdewMessage();

        int getMaxDeep();
    }

    /**
     * Draws one narrow column per nesting level, so that rows of the same group line up visually.
     */
    private static final class LineHeader extends JPanel {

        private LineHeader(final MessageProvider messageProvider,
                           final JBdewDataEntry<?> segment,
                           final Color bckgrnd) {
            super(new GridLayout(1, 0));
            setOpaque(false);
            // myDeep is the number of groups on the segment's path minus one. For example, a path
            // with three groups gives myDeep 2; with maxDeep 3, columns 0 and 1 are coloured and
            // column 2 stays transparent.
            final int myDeep = (int) segment.getObjectPath().stream().filter(e -> JBdewEntry.Type.Group.equals(e.getType())).count() - 1;
            final int maxDeep = messageProvider.getMaxDeep();
            // first is true when this segment is the first child of its parent, that is, the row
            // that opens a group.
            final boolean first = segment.getParent().getChildren().indexOf(segment) == 0;
            for (int i = 0; i < maxDeep; i++) {
                final JLabel comp = new JLabel("  ");
                if (myDeep <= i) {
                    comp.setOpaque(false);
                } else {
                    // On a group's opening row, the coloured columns with i + 1 >= myDeep get a 4
                    // px top border in the row colour, which leaves a gap above them. With myDeep
                    // 2, only column 1 qualifies.
                    if (first && i + 1 >= myDeep) {
                        comp.setBorder(BorderFactory.createMatteBorder(4, 0, 0, 0, bckgrnd));
                    }
                    comp.setOpaque(true);
                    // Colours cycle every three levels: blue, green, red.
                    comp.setBackground(i % 3 == 0 ? COLOR_BG_BLUE : i % 3 == 1 ? COLOR_BG_GREEN : COLOR_BG_RED);
                    JBdewDataEntry<?> parent = segment;
                    int j = 0;
                    // Walks up myDeep - i parents, so each column's tooltip names the group at
                    // that depth. With myDeep 2, column 0 climbs two levels and column 1 climbs
                    // one. If the chain ends early, parent is null and no tooltip is set.
                    for (; j < (myDeep - i) && (parent != null); parent = parent.getParent(), j++) ;
                    if (parent != null) {
                        final JBdewEntry e = parent.getEntry();
                        comp.setToolTipText(e.getName() + " - " + e.getDescription());
                    }
                }
                add(comp);
            }
        }
    }

    /**
     * Free text input for a simple element that offers no fixed code. Its context menu holds
     * store-default, remove-default and clear actions.
     */
    private static final class Field extends TemplatePane {

        private final MaskedTextField fld = new MaskedTextField();
        private final Action addAction;
        private final Action removeAction;

        private Field(final TemplateValuesProvider templateValuesProvider,
                      final MessageProvider messageProvider,
                      final BdewMessageValidator validator,
                      final JTable table,
                      final Level level,
                      final JBdewDataEntry<?> entry) {
            super(templateValuesProvider, messageProvider, validator, table, level, entry);
            final String migPath = entry.getEntry().getMigPath();

            // The value at this path is computed rather than typed. It is set to the number of
            // active segments and made read-only; for MSCONS messages two is subtracted, so 12
            // active segments give 10. The count is recomputed whenever the pane is rebuilt.
            if ("[SG0__0][UNT__0][0074__0]".equals(migPath)) {
                final String type = messageProvider.getCurrentBdewMessage().getType();
                final String activeSegments = String.valueOf(getTemplateValuesProvider().activeSegmentCount());
                setValue(type.equals(Message.Type.MSCONS.name()) ? (Integer.parseInt(activeSegments) - 2) + "" : activeSegments);
                fld.setEditable(false);
                fld.setBackground(COLOR_BG_DARK);
            } else if ("[SG0__0][UNT__0][0062__0]".equals(migPath)) {
                try {
                    final JBdewDataEntry<?> root = entry.getParent().getParent();
                    final JBdewDataEntry<?> unh = (JBdewDataEntry) root.getChildren().stream().filter(e -> "UNH".equals(e.getEntry().getName())).findFirst().orElse(null);
                    final JBdewDataEntry s0062 = (JBdewDataEntry) unh.getChildren().stream().filter(e -> "0062".equals(e.getEntry().getName())).findFirst().orElse(null);
                    setValue(s0062.getValue());
                    fld.setEditable(false);
                    fld.setBackground(COLOR_BG_DARK);
                } catch (final Exception e) {
                    log.error("Error while seeking for UNH/0062.", e);
                }
            }

            // Only an empty value is prefilled from the stored defaults, so existing data is kept.
            // An empty default is ignored.
            if (Tools.nvl(getValue(), "").isEmpty()) {
                final String s = getTemplateValuesProvider().getTemplateValues().get(migPath);
                if (!Tools.nvl(s, "").isEmpty()) {
                    setValue(s);
                }
            }

            fld.setText(getValue());
            // The background turns light green when a default exists for this path; otherwise it
            // keeps the colour set above.
            fld.setBackground(templateValuesProvider.contains(migPath) ? COLOR_BG_GREEN_LIGHT : fld.getBackground());
            // Stores the raw, unescaped text as the default, so defaults hold the user's
            // characters rather than the release-escaped form.
            addAction = new AbstractArmoredAction(this, "edifacttemplate.popupmenu.storeasdefault") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    templateValuesProvider.add(migPath, fld.getUnmaskedText());
                }
            };
            removeAction = new AbstractArmoredAction(this, "edifacttemplate.popupmenu.removedefault") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    templateValuesProvider.remove(migPath);
                }
            };
            final JPopupMenu menu = new JPopupMenu(getString("edifacttemplate.popupmenu.default"));
            menu.add(addAction);
            menu.add(removeAction);
            menu.addSeparator();
            // Clearing sets the data value to null rather than to an empty string.
            menu.add(new AbstractArmoredAction(this, "edifacttemplate.popupmenu.delete.field") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    fld.setText("");
                    setValue(null);
                }
            });
            fld.setComponentPopupMenu(menu);
            addComp(fld);

            // Text is written back to the data entry, unescaped, only when focus leaves the field.
            fld.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent e) {
                    setValue(fld.getUnmaskedText());
                }
            });

        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension size = super.getPreferredSize();
            // Keeps narrow fields usable: the preferred width is at least 60 px.
            size.width = Math.max(60, size.width);
            return size;
        }

        @Override
        protected String getValue() {
            final JBdewDataEntry<?> dataEntry = getDataEntry();
            if (dataEntry != null) {
                return Tools.nvl(dataEntry.getValue(), "");
            }
            return super.getValue();
        }

        @Override
        protected Action getAddAction() {
            return addAction;
        }

        @Override
        protected Action getRemoveAction() {
            return removeAction;
        }

        /**
         * getText is overridden so that the reflection-based text collection in toString gets the
         * escaped form, while getUnmaskedText returns the raw text.
         */
        private static final class MaskedTextField extends JTextField {
            // Escapes the EDIFACT separators with the release character '?'
            @Override
            public String getText() {
                // For example, a+b? becomes a?+b??.
                return Tools.nvl(super.getText(), "").replaceAll("([\\:\\+\\?\\'])", "?$1");
            }

            private String getUnmaskedText() {
                return super.getText();
            }
        }
    }

    /**
     * Drop-down for a simple element with several allowed codes. Its items are the code names in
     * the given order, and selecting one writes it into the data entry.
     */
    private static final class Chooser extends TemplatePane {

        private final Action addAction;
        private final Action removeAction;

        private Chooser(final TemplateValuesProvider templateValuesProvider,
                        final MessageProvider messageProvider,
                        final BdewMessageValidator validator,
                        final JTable table,
                        final JBdewDataEntry<?> simple,
                        final Level level,
                        final List<JBdewEntry> children) {
            super(templateValuesProvider, messageProvider, validator, table, level, simple);
            final String migPath = simple.getEntry().getMigPath();

            // Same default prefill as in Field: an empty value takes a non-empty stored default.
            if (Tools.nvl(getValue(), "").isEmpty()) {
                final String s = getTemplateValuesProvider().getTemplateValues().get(migPath);
                if (!Tools.nvl(s, "").isEmpty()) {
                    setValue(s);
                }
            }

            final TextBox box = new TextBox(children, getValue());
            final ListCellRenderer<? super String> renderer = box.getRenderer();
            // Index -1 is the closed combo box's display slot. When a default is stored for this
            // path, that slot is drawn as a light green HTML label; list rows keep the original
            // renderer.
            box.setRenderer((list, val, index, isSelected, hasFocus) -> {
                        if ((index == -1) && templateValuesProvider.contains(migPath)) {
                            final Color c = COLOR_BG_GREEN_LIGHT;
                            final JLabel l = new JLabel(String.format("<html><body bgcolor='#%02x%02x%02x'>%1s</body></html>", c.getRed(), c.getGreen(), c.getBlue(), Tools.nvl(val, "")));
                            l.setBackground(COLOR_BG_GREEN_LIGHT);
                            l.setOpaque(true);
                            l.setBorder(BorderFactory.createMatteBorder(2, 4, 2, 4, COLOR_BG_GREEN_LIGHT));
                            return l;
                        }
                        return renderer.getListCellRendererComponent(list, val, index, isSelected, hasFocus);
                    }
            );
            // Stores the selected code as the default, or an empty string when nothing is
            // selected.
            addAction = new AbstractArmoredAction(this, "edifacttemplate.popupmenu.storeasdefault") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    templateValuesProvider.add(migPath, box.getText());
                }
            };
            removeAction = new AbstractArmoredAction(this, "edifacttemplate.popupmenu.removedefault") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    templateValuesProvider.remove(migPath);
                }
            };
            final JPopupMenu menu = new JPopupMenu(getString("edifacttemplate.popupmenu.default"));
            menu.add(addAction);
            menu.add(removeAction);
            menu.addSeparator();
            menu.add(new AbstractArmoredAction(this, "edifacttemplate.popupmenu.delete.box") {
                @Override
                protected void actionPerformedArmored(final ActionEvent e) throws Exception {
                    // Deselecting fires a DESELECTED event carrying the old code, which the item
                    // listener writes back. The explicit setValue(null) afterwards leaves the
                    // entry empty.
                    box.setSelectedItem(null);
                    setValue(null);
                }
            });
            box.setComponentPopupMenu(menu);
            addComp(box);
            // Fires for both deselection and selection. The SELECTED event comes last, so the data
            // ends up holding the new code.
            box.addItemListener(e -> {
                setValue(String.valueOf(e.getItem()));
            });
            box.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(final KeyEvent e) {
                    // The Delete key clears the entry in the same way as the menu action, and for
                    // the same reason as there.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        box.setSelectedItem(null);
                        setValue(null);
                    }
                }
            });
            // A second listener ends table editing after each change, so the editor is removed and
            // the row is drawn again from the updated data.
            box.addItemListener(e -> {
                table.editingStopped(new ChangeEvent(table));
            });
        }

        @Override
        protected Action getAddAction() {
            return addAction;
        }

        @Override
        protected Action getRemoveAction() {
            return removeAction;
        }

        private static class TextBox extends JComboBox<String> {
            private TextBox(final List<JBdewEntry> children, final String value) {

                children
                        .stream()
                        .map(JBdewEntry::getName)
                        .forEach(this::addItem);

                setSelectedItem(value);
            }

            /**
             * Gives the selected item as text, or an empty string when nothing is selected. This
             * is also the method that toString finds by reflection.
             */
            public String getText() {
                final Object item = getSelectedItem();
                return item == null ? "" : String.valueOf(item);
            }
        }
    }

    /**
     * Read-only text. When a code entry is given, its name is shown; otherwise the text comes from
     * SegmentRenderer.getValue, for example a segment name or an empty string.
     */
    private static class Label extends BasePane {

        private final JBdewEntry entry;

        private Label(final TemplateValuesProvider templateValuesProvider,
                      final MessageProvider messageProvider,
                      final JTable table,
                      final Level level,
                      final JBdewDataEntry<?> dataEntry,
                      final JBdewEntry entry) {
            super(templateValuesProvider, messageProvider, table, level, dataEntry);
            this.entry = entry;
            addComp(new JLabel(getValue()));
        }

        /**
         * Used by shrink to find labels without text; null counts as empty.
         */
        private boolean isEmpty() {
            return Tools.nvl(getValue(), "").isEmpty();
        }

        @Override
        protected String getValue() {
            return entry == null ? super.getValue() : entry.getName();
        }
    }


    /**
     * Base for editable inputs. It wraps the input with the default buttons and the
     * mandatory-field marking before handing it to BasePane.
     */
    private static abstract class TemplatePane extends BasePane {

        private final BdewMessageValidator validator;

        TemplatePane(final TemplateValuesProvider templateValuesProvider,
                     final MessageProvider messageProvider,
                     final BdewMessageValidator validator,
                     final JTable table,
                     final Level level,
                     final JBdewDataEntry<?> dataEntry) {
            super(templateValuesProvider, messageProvider, table, level, dataEntry);
            this.validator = validator;
        }

        @Override
        protected void addComp(final Component comp) {
            final JPanel p = new JPanel(new BorderLayout(0, 0));
            p.setOpaque(false);
            p.add(comp, BorderLayout.CENTER);
            final JBdewDataEntry<?> dEntry = getDataEntry();
            final JBdewEntry entry = dEntry.getEntry();
            // Identification inputs get no default buttons. Every other input gets a '+' store
            // button and a '-' remove button stacked on its right.
            if (!TemplateValuesProvider.IdSegments.isIdSegment(entry)) {
                final JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 0));
                p.add(buttons, BorderLayout.EAST);
                final MiniButton addBtn = new MiniButton(getTable(), "+", getAddAction(), COLOR_BG_GREEN);
                final MiniButton remBtn = new MiniButton(getTable(), "-", getRemoveAction(), COLOR_BG_RED);
                addBtn.setToolTipText(getString("edifacttemplate.popupmenu.storeasdefault"));
                remBtn.setToolTipText(getString("edifacttemplate.popupmenu.removedefault"));
                buttons.add(addBtn);
                buttons.add(remBtn);
                buttons.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
            }

            // seg is the segment definition and dSeg the nearest segment in the data tree; both
            // are needed to check that every enclosing level is mandatory.
            final JBdewEntry seg = entry.getSegment();
            final JBdewDataEntry<?> dSeg = getSegment(dEntry);

            // Mark empty mandatory fields with a red border
            if (Tools.nvl(getValue(), "").isEmpty()
                    && entry.getState().equals(JBdewEntry.State.Must)
                    && JBdewEntry.State.Must.equals(validator.evalExpression(entry, dEntry, dEntry.getParent()))
                    && seg != null
                    && dSeg != null
                    && isMust(validator, seg, dSeg)) {
                // getBorder and setBorder are called by reflection because comp is typed only as
                // Component. An existing border is kept inside the red one.
                final Object oldBdr = Methods.executeIfPresent("getBorder", comp);
                final MatteBorder redBdr = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.RED);
                final Border border = oldBdr instanceof Border ?
                        BorderFactory.createCompoundBorder(redBdr, (Border) oldBdr) :
                        redBdr;
                Methods.executeIfPresent("setBorder", comp, border);
            }

            super.addComp(p);
        }

        /**
         * Walks the definition chain and the data chain upward in step. It returns true only if
         * the validator rates every level Must, up to a definition that has no parent. For
         * example, a Must segment in a Must group under a Must root gives true; any other rating
         * on the way, or a data chain that ends first, gives false.
         */
        private static boolean isMust(final BdewMessageValidator validator,
                                      final JBdewEntry entry,
                                      final JBdewDataEntry dEntry) {
            if ((entry == null) || (dEntry == null)) {
                return false;
            }
            final JBdewDataEntry dParent = dEntry.getParent();
            if (JBdewEntry.State.Must.equals(validator.evalExpression(entry, dEntry, dParent))) {
                final JBdewEntry parent = entry.getParent();
                if (parent == null) {
                    return true;
                }
                return isMust(validator, parent, dParent);
            }
            return false;
        }

        /**
         * Climbs data parents until one is of type Segment. It returns the entry itself when it
         * already is a segment, and null when none is found.
         */
        private static JBdewDataEntry<?> getSegment(final JBdewDataEntry<?> dataEntry) {
            if ((dataEntry != null) && !JBdewEntry.Type.Segment.equals(dataEntry.getEntry().getType())) {
                return getSegment(dataEntry.getParent());
            }
            return dataEntry;
        }

        /**
         * Actions wired to the '+' and '-' mini buttons. Subclasses must create them before
         * calling addComp, because addComp reads them.
         */
        protected abstract Action getAddAction();

        protected abstract Action getRemoveAction();

        /**
         * Button of 11 by 11 px. After running its action it ends table editing and repaints, so
         * the green default marking reflects the change.
         */
        private static class MiniButton extends JButton implements NotInString {

            private MiniButton(final JTable table, final String label, final Action action, final Color color) {
                super(label);
                setOpaque(false);
                setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                setFocusPainted(false);
                setFont(getFont().deriveFont(10f));
                setBackground(color);
                addActionListener(e -> {
                    action.actionPerformed(e);
                    table.editingStopped(new ChangeEvent(table));
                    table.repaint();
                });
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(11, 11);
            }
        }
    }

    /**
     * Holds one input or label plus its divider label on the right. The divider text comes from
     * the level, and shrink can hide it.
     */
    private static abstract class BasePane extends JPanel implements JEdiViewResource {

        private final TemplateValuesProvider templateValuesProvider;
        private final MessageProvider messageProvider;
        private final JTable table;
        private final JBdewDataEntry<?> dataEntry;
        private final JLabel label;
        private final Level level;

        BasePane(final TemplateValuesProvider templateValuesProvider,
                 final MessageProvider messageProvider,
                 final JTable table,
                 final Level level,
                 final JBdewDataEntry<?> dataEntry) {
            super(new BorderLayout(0, 0));
            this.templateValuesProvider = templateValuesProvider;
            this.messageProvider = messageProvider;
            this.table = table;
            this.dataEntry = dataEntry;
            this.level = level;
            setOpaque(false);
            label = new JLabel(this.level.getDivider());
            label.setOpaque(false);
        }

        /**
         * The input goes in the centre and the divider at the east edge, so the divider follows
         * the value when the pane's text is collected.
         */
        protected void addComp(final Component comp) {
            add(comp, BorderLayout.CENTER);
            add(label, BorderLayout.EAST);
        }

        private void setDividerInvisible() {
            label.setVisible(false);
        }

        protected String getValue() {
            return SegmentRenderer.getValue(dataEntry);
        }

        /**
         * Writes straight into the data entry and repaints the table; without a data entry nothing
         * happens.
         */
        protected void setValue(final String value) {
            if (dataEntry != null) {
                dataEntry.setValue(value);
                table.repaint();
            }
        }

        @Override
        public String getToolTipText() {
            if (getDataEntry() == null) {
                return null;
            }
            try {
                final String migPath = getDataEntry().getEntry().getMigPath();
                final Message message = getMessageProvider().getCurrent();
                final Node<?> node = message.getNodeByPath(migPath);
                if (!(node instanceof Item)) {
                    return null;
                }
                final Path ttImg = Paths.get(System.getProperty("java.io.tmpdir"), "JEdiView.tti");
                ImageIO.write(SegmentLayoutWindow.renderImage((Item) node), "png", ttImg.toFile());
                return "<html><img about='" + migPath + "' src='" + ttImg.toUri().toURL() + "'/></html>";
            } catch (final IOException e) {
                return null;
            }
        }

        protected TemplateValuesProvider getTemplateValuesProvider() {
            return templateValuesProvider;
        }

        protected MessageProvider getMessageProvider() {
            return messageProvider;
        }

        protected JTable getTable() {
            return table;
        }

        protected JBdewDataEntry<?> getDataEntry() {
            return dataEntry;
        }

        protected Level getLevel() {
            return level;
        }
    }

    /**
     * One table row: the depth header on the left and, on the right, a flow of the activation
     * checkbox, the entry buttons, the indentation and the segment's element panes.
     */
    private static final class SegmentPane extends JPanel implements JEdiViewResource {
        private final JPanel pane;
        private final JBdewDataEntry<?> segment;

        private SegmentPane(final BdewMessageValidator validator,
                            final TemplateValuesProvider templateValuesProvider,
                            final MessageProvider messageProvider,
                            final JTable table,
                            final JBdewDataEntry<?> segment,
                            final int row,
                            final int height) {
            super(new GridBagLayout());
            this.segment = segment;
            setOpaque(true);
            // Even rows use the dark shade and odd rows the light one; LineHeader takes this
            // colour for its separating borders.
            setBackground(row % 2 == 0 ? COLOR_BG_DARK : COLOR_BG_LIGHT);
            setSize(getWidth(), height);
            pane = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
            pane.setOpaque(false);
            // The header stretches vertically but not horizontally, while the content pane takes
            // all extra width.
            add(
                    new LineHeader(messageProvider, segment, getBackground()),
                    new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
            );
            add(
                    pane,
                    new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0)
            );

            // Turns the traversal's callbacks into panes. previousEntry remembers the data entry
            // of the last free text field and is cleared after any label or chooser.
            final Builder builder = new Builder() {

                private JBdewDataEntry previousEntry;

                @Override
                public void addFix(final JBdewDataEntry<?> dataEntry, final Level level, final JBdewEntry entry) {
                    // A fixed element that directly follows a free field, has the same element
                    // name and the same parent, and is not None in the MIG, is shown as a free
                    // field too. The chain continues because addWildcard sets previousEntry again.
                    if ((previousEntry != null) && (dataEntry != null)
                            && (previousEntry.getEntry() != null) && (dataEntry.getEntry() != null)
                            && !JBdewEntry.State.None.equals(dataEntry.getEntry().getMigState())
                            && Objects.equal(previousEntry.getEntry().getName(), dataEntry.getEntry().getName())
                            && Objects.equal(previousEntry.getParent(), dataEntry.getParent())
                    ) {
                        addWildcard(dataEntry, level);
                    } else {
                        pane.add(new Label(templateValuesProvider, messageProvider, table, level, dataEntry, entry));
                        previousEntry = null;
                    }
                }

                @Override
                public void addChooser(final JBdewDataEntry<?> simple, final Level level, final List<JBdewEntry> children) {
                    pane.add(new Chooser(templateValuesProvider, messageProvider, validator, table, simple, level, children));
                    previousEntry = null;
                }

                @Override
                public void addWildcard(final JBdewDataEntry<?> dataEntry, final Level level) {
                    pane.add(new Field(templateValuesProvider, messageProvider, validator, table, level, dataEntry));
                    previousEntry = dataEntry;
                }
            };

            final JPanel state = new JPanel(new GridLayout(1, 0));
            state.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
            state.setOpaque(false);
            // The checkbox shows and toggles the segment's activation flag in the provider, then
            // ends editing and repaints.
            final JCheckBox activated = new JCheckBox();
            activated.setSelected(templateValuesProvider.isActivated(this.segment));
            activated.addItemListener(e -> {
                templateValuesProvider.setActivated(this.segment, activated.isSelected());
                table.editingStopped(new ChangeEvent(table));
                table.repaint();

            });
            activated.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), activated.getBorder()));
            state.add(activated);
            final JPanel entry = new JPanel(new GridLayout(1, 0));
            entry.setOpaque(false);
            state.add(entry);

            // A controller is built on every render; it finds the targets of the entry buttons and
            // whether their actions are valid.
            final SegmentController sc = new SegmentController(messageProvider.getCurrentBdewMessage(), segment);

            final JBdewDataEntry<?> deletable = sc.getFirstDeletable();
            final JBdewDataEntry<?> copyable = sc.getFirstCopyable();

            // A button turns red when its action would break the repetition rules, but it stays
            // enabled as long as a target exists.
            final JButton removeEntry = new EntryButton("-", sc.getRemoveEntryAction(table),
                    sc.isRemoveValid() ? COLOR_BG_GREY : COLOR_BG_RED);
            final JButton addEntry = new EntryButton("+", sc.getAddEntryAction(table),
                    sc.isAddValid() ? COLOR_BG_GREY : COLOR_BG_RED);
            final JButton addFollowerEntry = new EntryButton("...",
                    sc.getAddFollowerEntryAction(table, messageProvider, getString("edifacttemplate.action.add.more")),
                    COLOR_BG_GREY);
            entry.add(removeEntry);
            entry.add(addEntry);
            entry.add(addFollowerEntry);

            // A button is disabled only when it has no target; the follower button needs at least
            // one creatable entry.
            removeEntry.setEnabled(deletable != null);
            addEntry.setEnabled(copyable != null);
            addFollowerEntry.setEnabled(sc.isCreateEnabled());
            final Color c = Color.RED;

            // The tooltip template is chosen by whether the target is a group or a segment, and is
            // filled with its name and description. When the action is not valid, a red warning
            // line is added before the closing tag.
            if (deletable != null) {
                final JBdewEntry de = deletable.getEntry();
                removeEntry.setToolTipText("<html>"
                        + String.format((JBdewEntry.Type.Group.equals(de.getType()) ?
                                getString("edifacttemplate.action.remove.group.tooltip") :
                                getString("edifacttemplate.action.remove.segment.tooltip"))
                                + (sc.isRemoveValid() ?
                                "" :
                                String.format("<br><font color='#%02x%02x%02x'>%s</font>", c.getRed(), c.getGreen(), c.getBlue(), getString("edifacttemplate.action.wrong.tooltip")))
                                + "</html>",
                                de.getName(), de.getDescription()));
            }

            if (copyable != null) {
                final JBdewEntry de = copyable.getEntry();
                addEntry.setToolTipText("<html>"
                        + String.format((JBdewEntry.Type.Group.equals(de.getType()) ?
                                getString("edifacttemplate.action.add.group.tooltip") :
                                getString("edifacttemplate.action.add.segment.tooltip"))
                                + (sc.isAddValid() ?
                                "" :
                                String.format("<br><font color='#%02x%02x%02x'>%s</font>", c.getRed(), c.getGreen(), c.getBlue(), getString("edifacttemplate.action.wrong.tooltip")))
                                + "</html>",
                                de.getName(), de.getDescription()));
            }

            pane.add(state);
            // Adds one spacer per group level beyond the first; a segment inside three groups gets
            // two spacers.
            long l = segment.getEntry().getObjectPath().stream().filter(e -> JBdewEntry.Type.Group.equals(e.getType())).count();
            for (long i = 1; i < l; i++) {
                pane.add(new JLabel("      "));
            }
            // The segment itself comes first, as a fixed label showing its name followed by '+';
            // then each child element follows in order.
            builder.addFix(this.segment, Level.FIRST, null);
            for (final Object o : this.segment.getChildren()) {
                final JBdewDataEntry<?> child = (JBdewDataEntry<?>) o;
                addDataEntry(validator, child, Level.FIRST, builder);
            }
            // shrink must run after all panes exist, because it looks at each pane's successor.
            shrink();
        }

        /**
         * Chooses the pane for each element. A simple element with state None becomes an empty
         * fixed label. Otherwise its codes are filtered: with a validator, codes that carry a
         * non-empty expression are kept only when it evaluates to Must, while codes without an
         * expression are kept. One remaining code gives a fixed label, several give a chooser, and
         * none give a free field. For example, codes A, B and C where only C's expression fails
         * give a chooser with A and B.
         */
        private static void addDataEntry(final BdewMessageValidator validator, final JBdewDataEntry<?> dataEntry, final Level level, final Builder builder) {
            final JBdewEntry entry = dataEntry.getEntry();
            final JBdewEntry.Type type = entry.getType();
            if (JBdewEntry.Type.Simple.equals(type)) {
                if (JBdewEntry.State.None.equals(entry.getState())) {
                    builder.addFix(dataEntry, level, null);
                } else {
                    final List<JBdewEntry> children = new ArrayList<>();
                    if (validator == null) {
                        children.addAll(entry.getChildren());
                    } else {
                        for (final JBdewEntry code : entry.getChildren()) {
                            final boolean hasExpression = (code.getExpression() != null) && !code.getExpression().isEmpty();
                            if (hasExpression && !JBdewEntry.State.Must.equals(validator.evalExpression(code, null, dataEntry, JBdewEntry.State.Must))) {
                                continue;
                            }
                            children.add(code);
                        }
                    }
                    if (children.size() == 1) {
                        builder.addFix(dataEntry, level, children.get(0));
                    } else if (children.size() > 1) {
                        builder.addChooser(dataEntry, level, children);
                    } else {
                        builder.addWildcard(dataEntry, level);
                    }
                }
            } else if (JBdewEntry.Type.Composite.equals(type)) {
                if (!JBdewEntry.State.None.equals(entry.getMigState())) {
                    for (final Object o : dataEntry.getChildren()) {
                        final JBdewDataEntry<?> simple = (JBdewDataEntry<?>) o;
                        addDataEntry(validator, simple, Level.SECOND, builder);
                    }
                }
                builder.addFix(dataEntry, Level.FIRST, null);
            }
        }

        /**
         * Scans the panes from the end. Trailing empty labels are hidden. Each remaining pane
         * hides its divider when it is the last visible one, or when it is a ':' followed by an
         * empty FIRST-level label that closes a composite. Example: segment label, field A ':',
         * field B ':', composite closer '+', empty label '+' leaves the text A:B after the segment
         * name and '+', with no trailing dividers.
         */
        private void shrink() {
            final Component[] components = pane.getComponents();
            final int last = components.length - 1;
            boolean isEnd = true;
            for (int i = last; i >= 0; i--) {
                final Component comp = components[i];
                if (comp instanceof BasePane) {
                    final BasePane c = (BasePane) comp;
                    // isEnd can only change from true to false, so only the unbroken run of empty
                    // labels at the end is hidden.
                    isEnd &= (c instanceof Label) && (((Label) c).isEmpty());
                    if (isEnd) {
                        c.setVisible(false);
                    } else {
                        if ((components.length > (i + 1)) && components[i + 1].isVisible()) {
                            if (Level.SECOND.equals(c.getLevel())) {
                                final Component succ = components[i + 1];
                                if ((succ instanceof Label) && (((Label) succ).isEmpty()) && Level.FIRST.equals(((Label) succ).getLevel())) {
                                    c.setDividerInvisible();
                                }
                            }
                        } else {
                            c.setDividerInvisible();
                        }
                    }
                }
            }
        }

        @Override
        public String toString() {
            final StringBuilder string = new StringBuilder();
            final List<Component> queue = new LinkedList<>();
            queue.addAll(Objects.asList(pane.getComponents()));
            while (!queue.isEmpty() && (queue.get(0) != null)) {
                final Component component = queue.remove(0);
                if (!component.isVisible() || (component instanceof NotInString)) {
                    continue;
                }
                final Method method = Methods.find("getText", component);
                if (method != null) {
                    final Object o = Methods.execute(method, component);
                    if (o instanceof String) {
                        string.append(((String) o).trim());
                    }
                } else if (component instanceof Container) {
                    // Children are inserted at the head of the queue, so a container's contents
                    // are read before its later siblings.
                    queue.addAll(0, Objects.asList(((Container) component).getComponents()));
                }
            }
            // Strip HTML, then drop trailing empty components and elements
            final String s0 = string.toString().replaceAll("<.*?>", "");
            // s1 drops colons right before a '+' or the end, so A:B::+C becomes A:B+C; s2 drops
            // trailing pluses, so A+B++ becomes A+B. Escaped ?: and ?+ count as content. The
            // segment terminator is appended last.
            final String s1 = s0.replaceAll("((\\?[:\\?]|[^:])*):*(\\+|$)", "$1$3");
            final String s2 = s1.replaceAll("((\\?[\\+\\?]|[^+])*)\\+*$", "$1");
            return s2 + "'";
        }

        @Override
        public String getToolTipText(final MouseEvent event) {
            final String toolTipText = super.getToolTipText(event);
            if (!Tools.nvl(toolTipText, "").isEmpty()) {
                return toolTipText;
            }

            final LinkedList<Container> stack = new LinkedList<>();
            stack.push(this);
            while (!stack.isEmpty()) {
                final Container con = stack.pop();
                con.doLayout();
                for (Container c : Objects.asList(con.getComponents())
                        .stream()
                        .filter(c -> c instanceof Container)
                        .map(c -> (Container) c)
                        .collect(Collectors.toList())) {
                    stack.push(c);
                }
            }

            Component c = SwingUtilities.getDeepestComponentAt(this, event.getX(), event.getY());
            Object text = null;
            for (Component x = c; (text == null) && (x != null); x = x.getParent()) {
                text = Methods.executeIfPresent("getToolTipText", x);
            }

            return text instanceof String ? (String) text : null;
        }

        /**
         * Works out, once per pane, which data entry the add and remove buttons act on, whether
         * those actions keep the repetition rules, and which later sibling entries can still be
         * created. The actions edit the data tree and then call updateTable.
         */
        private static class SegmentController {

            private final JBdewMessage message;
            private final JBdewDataEntry<?> segment;
            private final JBdewDataEntry<?> firstCopyable;
            private final JBdewDataEntry<?> firstDeletable;
            private final List<JBdewEntry> creatables;
            private final boolean addValid;
            private final boolean removeValid;
            private final boolean createEnabled;

            /**
             * Shared by all controllers: getAllChildren stores each computed subtree list under
             * its root data entry and returns the stored list on later calls.
             */
            private static final Tools.Cache<JBdewDataEntry<?>, List<JBdewDataEntry<?>>> kidsCache = Tools.createCache(10000, 1000);

            private SegmentController(final JBdewMessage message, final JBdewDataEntry<?> segment) {
                this.message = message;
                this.segment = segment;
                final Result fc = getFirstCopyable(segment);
                firstCopyable = fc.getEntry();
                addValid = fc.isValid();
                final Result fd = getFirstDeletable(segment);
                firstDeletable = fd.getEntry();
                removeValid = fd.isValid();
                creatables = buildCreatables();
                createEnabled = !getCreatables().isEmpty();
            }

            private Action getRemoveEntryAction(final JTable table) {
                // The target is fixed when the action is created. Removing it detaches it from its
                // parent and rebuilds the table without activating anything.
                final JBdewDataEntry<?> deletable = getFirstDeletable();
                return new AbstractAction() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        if (deletable != null) {
                            deletable.getParent().remove(deletable);
                            updateTable(table, Collections.emptyList());
                        }
                    }
                };
            }

            /**
             * Action for the '...' button. It shows a popup of creatable entries below the button,
             * and choosing one inserts a fresh copy at its definition position among the parent's
             * children.
             */
            private Action getAddFollowerEntryAction(final JTable table, final MessageProvider messageProvider, final String moreMenuLabel) {
                return new AbstractAction() {
                    // Builds a short suffix from the qualifier of the node's segment. '#' turns
                    // into ', ', and text longer than 10 characters is cut to its first 8 plus
                    // '...', so ABCDEFGHIJK gives " (ABCDEFGH...)". Without a segment or a
                    // qualifier the suffix is empty.
                    private String getQualifier(final JBdewEntry entry) {
                        final String migPath = entry.getMigPath();
                        final Message message = messageProvider.getCurrent();
                        Object segment = message.getNodeByPath(migPath);
                        // A path can name an element, in which case its owning segment is used.
                        if (segment instanceof SegmentChild) {
                            segment = ((SegmentChild) segment).getSegment();
                        }
                        if (!(segment instanceof Segment)) {
                            return "";
                        }
                        final Simple simple = ((Segment) segment).getQualifier();
                        if (simple == null) {
                            return "";
                        }
                        final String s = Tools.nvl(simple.getValueString(), "").replaceAll("#", ", ");
                        return " (" + (s.length() > 10 ? s.substring(0, 8) + "..." : s) + ")";
                    }

                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final JButton button = (JButton) e.getSource();
                        // The popup is built anew on each click from the creatables list.
                        final JPopupMenu menu = new JPopupMenu();
                        if (creatables != null) {
                            int cnt = 0;
                            JComponent current = menu;
                            for (final JBdewEntry creatable : creatables) {
                                // Further entries go into a nested "more" submenu
                                if (cnt++ >= 20) {
                                    final JMenu mnu = new JMenu(moreMenuLabel);
                                    current.add(mnu);
                                    current = mnu;
                                    cnt = 1;
                                }
                                // For a group, the label uses its first child, the trigger
                                // segment; for a segment, its own name and description. In both
                                // cases the qualifier is looked up on the first child.
                                final JBdewEntry trigger = Tools.first(creatable.getChildren());
                                final String name = JBdewEntry.Type.Group.equals(creatable.getType()) ?
                                        (trigger.getName() + getQualifier(trigger) + " - " + trigger.getDescription()) :
                                        (creatable.getName() + getQualifier(trigger) + " - " + creatable.getDescription());
                                // add is called by reflection because current is either the popup
                                // menu or a JMenu.
                                Methods.executeIfPresent("add", current, new AbstractAction(name) {
                                    @Override
                                    public void actionPerformed(final ActionEvent e) {
                                        final JBdewDataEntry<?> segment = SegmentController.this.getSegment();
                                        final JBdewDataEntry<JBdewDataEntry<?>> parent = segment.getParent();
                                        final List<JBdewDataEntry<?>> children = parent.getChildren();
                                        final Indexer order = new Indexer(parent.getEntry().getChildren());
                                        // The new entry goes after the existing sibling with the
                                        // highest definition position that is still before the
                                        // creatable's; with no such sibling it goes after the
                                        // current segment. For definition order X, Y, Z with X and
                                        // Z present, creating Y places it after X.
                                        final JBdewDataEntry<?> predecessor = children.stream()
                                                .filter(c -> order.indexOf(c.getEntry()) < order.indexOf(creatable))
                                                .sorted((a, b) -> order.indexOf(b.getEntry()) - order.indexOf(a.getEntry()))
                                                .findFirst()
                                                .orElse(segment);

                                        // Insertion removes every sibling after the predecessor,
                                        // appends the copy, then appends the removed siblings
                                        // again, which keeps their order.
                                        final Indexer idx = new Indexer(children);
                                        final List<JBdewDataEntry<?>> behind = children.stream().filter(c -> idx.indexOf(c) > idx.indexOf(predecessor)).collect(Collectors.toList());
                                        behind.forEach(parent::remove);
                                        final JBdewDataEntry<?> copy = copyTree(SegmentController.this.message, creatable);
                                        parent.add(copy);
                                        parent.addAll(behind);
                                        // All nodes of the new subtree are activated.
                                        updateTable(table, SegmentController.getAllChildren(copy));
                                    }
                                });
                            }
                        }
                        menu.show(button, 0, button.getHeight());
                    }
                };
            }

            private Action getAddEntryAction(final JTable table) {
                final JBdewDataEntry<?> copyable = getFirstCopyable();
                return new AbstractAction() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        if (copyable != null) {
                            // Inserts a fresh copy of the copyable's definition directly after it,
                            // using the same remove, append and re-append steps, and activates the
                            // whole new subtree.
                            final JBdewDataEntry<JBdewDataEntry<?>> parent = copyable.getParent();
                            final List<JBdewDataEntry<?>> children = parent.getChildren();
                            final Indexer idx = new Indexer(children);
                            final List<JBdewDataEntry<?>> behind = children.stream().filter(c -> idx.indexOf(c) > idx.indexOf(copyable)).collect(Collectors.toList());
                            behind.forEach(parent::remove);
                            final JBdewDataEntry<?> copy = copyTree(message, copyable.getEntry());
                            parent.add(copy);
                            parent.addAll(behind);
                            updateTable(table, getAllChildren(copy));
                        }
                    }
                };
            }

            /**
             * Climbs from the segment while its entry is the trigger segment of its group, so
             * deleting a group's first segment targets the whole group. The result is invalid when
             * the target is Must and has at most one instance under its parent, because removal
             * would leave none. A null entry or one without a parent gives an empty, invalid
             * result, which disables the button.
             */
            private Result getFirstDeletable(final JBdewDataEntry<?> dataEntry) {
                if (dataEntry == null) {
                    return new Result();
                }
                final JBdewDataEntry parent = dataEntry.getParent();
                if (parent == null) {
                    return new Result();
                }
                final JBdewEntry entry = dataEntry.getEntry();
                if (isTrigger(entry)) {
                    return getFirstDeletable(parent);
                }
                final List<JBdewDataEntry> children = parent.getChildren();
                if (JBdewEntry.State.Must.equals(entry.getState())
                        && (children.stream().filter(de -> entry == de.getEntry()).count() <= 1)) {
                    return new Result(dataEntry, false);
                }
                return new Result(dataEntry, true);
            }

            /**
             * Same climb as getFirstDeletable. Copying is valid only when the definition allows
             * more than one repetition and fewer instances than that limit exist. With a limit of
             * 5 and 3 present it is valid; with 5 present, or with a limit of 1, it is not.
             */
            private Result getFirstCopyable(final JBdewDataEntry<?> dataEntry) {
                if (dataEntry == null) {
                    return new Result();
                }
                final JBdewDataEntry parent = dataEntry.getParent();
                if (parent == null) {
                    return new Result();
                }
                final JBdewEntry entry = dataEntry.getEntry();
                if (isTrigger(entry)) {
                    return getFirstCopyable(parent);
                }
                final int repetitionCount = dataEntry.getEntry().getRepetitionCount();
                final List<JBdewDataEntry> children = parent.getChildren();
                if ((repetitionCount > 1)
                        && (children.stream().filter(de -> entry == de.getEntry()).count() < repetitionCount)) {
                    return new Result(dataEntry, true);
                }
                return new Result(dataEntry, false);
            }

            /**
             * Starts from the sibling definitions of the segment's own definition, drops those
             * with state None or no state, and keeps only those placed after the segment in the
             * remaining list. It then climbs to the data root, collects every definition already
             * used anywhere in the message, and removes those, so only absent later siblings
             * remain.
             */
            private List<JBdewEntry> buildCreatables() {
                final JBdewEntry entry = getSegment().getEntry();
                final JBdewEntry parent = entry.getParent();
                final List<JBdewEntry> list = new ArrayList<>(parent.getChildren());
                list.removeIf(c -> JBdewEntry.State.None.equals(Tools.nvl(c.getState(), JBdewEntry.State.None)));

                final Indexer idx = new Indexer(list);
                final int indexOfEntry = idx.indexOf(entry);
                list.removeIf(c -> idx.indexOf(c) <= indexOfEntry);

                JBdewDataEntry<?> root = getSegment();
                // Moves root to its parent until there is none.
                for (JBdewDataEntry<?> next = root; (next != null); next = root.getParent()) {
                    root = next;
                }
                final Set<JBdewEntry> all = getAllChildren(root)
                        .stream()
                        .map(JBdewDataEntry::getEntry)
                        .collect(Collectors.toSet());
                list.removeIf(all::contains);
                return list;
            }

            /**
             * A trigger is a Segment-type entry that is the first child of its parent definition,
             * such as a group's opening segment.
             */
            private boolean isTrigger(final JBdewEntry entry) {
                if (entry == null) {
                    return false;
                }
                if (!JBdewEntry.Type.Segment.equals(entry.getType())) {
                    return false;
                }
                return entry.equals(Tools.first(entry.getParent().getChildren()));
            }

            /**
             * Returns the entry followed by all its descendants in pre-order: A with children B
             * and C, where B has child D, gives A, B, D, C.
             */
            private static List<JBdewDataEntry<?>> getAllChildren(final JBdewDataEntry<?> dataEntry) {
                final List<JBdewDataEntry<?>> list = kidsCache.get(dataEntry);
                if (list != null) {
                    return list;
                }
                final List<JBdewDataEntry<?>> result = new ArrayList<>();
                result.add(dataEntry);
                dataEntry.getChildren().forEach(child -> result.addAll(getAllChildren(child)));
                kidsCache.put(dataEntry, result);
                return result;
            }

            /**
             * Creates a whole new data message from the given message and returns the first node
             * in it whose MIG path equals the entry's, or null when none matches.
             */
            private JBdewDataEntry<?> copyTree(final JBdewMessage message, final JBdewEntry entry) {
                final JBdewDataMessage msg = EdifactEditorDatabase.EdifactRecord.createDataMessage(message);
                return getAllChildren(msg.getRoot())
                        .stream()
                        .filter(c -> c.getEntry().getMigPath().equals(entry.getMigPath()))
                        .findFirst()
                        .orElse(null);
            }

            public JBdewMessage getMessage() {
                return message;
            }


            public JBdewDataEntry<?> getSegment() {
                return segment;
            }

            public JBdewDataEntry<?> getFirstCopyable() {
                return firstCopyable;
            }


            public JBdewDataEntry<?> getFirstDeletable() {
                return firstDeletable;
            }


            public List<JBdewEntry> getCreatables() {
                return creatables;
            }

            public boolean isAddValid() {
                return addValid;
            }

            public boolean isRemoveValid() {
                return removeValid;
            }

            public boolean isCreateEnabled() {
                return createEnabled;
            }

            /**
             * Pairs a target entry with whether acting on it is valid; the no-argument form means
             * there is no target.
             */
            private static class Result {
                private final JBdewDataEntry<?> entry;
                private final boolean valid;

                private Result() {
                    this(null, false);
                }

                public JBdewDataEntry<?> getEntry() {
                    return entry;
                }

                public boolean isValid() {
                    return valid;
                }

                public Result(final JBdewDataEntry<?> entry, final boolean valid) {
                    this.entry = entry;
                    this.valid = valid;
                }
            }
        }

        /**
         * Ends editing first, then rebuilds the model's segment rows. The activation flags are
         * copied before updateSegments and put back afterwards, so existing flags are kept
         * whatever the rebuild does to them. The given entries are then marked active and the
         * table structure is refreshed.
         */
        private static void updateTable(final JTable table, final Iterable<JBdewDataEntry<?>> toActivate) {
            table.editingStopped(new ChangeEvent(table));
            final EdifactTemplateComponent.SegmentTableModel model = (EdifactTemplateComponent.SegmentTableModel) table.getModel();
            final Map<JBdewDataEntry, Boolean> activated = new LinkedHashMap<>(model.getActivated());
            model.updateSegments();
            model.getActivated().putAll(activated);
            toActivate.forEach(e -> {
                model.getActivated().put(e, true);
            });
            model.fireTableStructureChanged();
        }

        /**
         * Bold button of 18 by 18 px for the remove, add and add-follower actions; toString skips
         * it.
         */
        private static class EntryButton extends JButton implements NotInString {

            private EntryButton(final String label, final Action action, final Color color) {
                super(label);
                setOpaque(false);
                setBorder(BorderFactory.createEmptyBorder());
                setFocusPainted(false);
                setFont(getFont().deriveFont(14f).deriveFont(Font.BOLD));
                setBackground(color);
                addActionListener(action);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(18, 18);
            }
        }

        /**
         * Callbacks from addDataEntry: addFix for fixed text, where entry is the single code or
         * null; addChooser for a list of allowed codes; and addWildcard for free input.
         */
        interface Builder {
            void addFix(final JBdewDataEntry<?> dataEntry, final Level level, final JBdewEntry entry);

            void addChooser(final JBdewDataEntry<?> simple, final Level level, final List<JBdewEntry> children);

            void addWildcard(final JBdewDataEntry<?> dataEntry, final Level level);
        }
    }
}
