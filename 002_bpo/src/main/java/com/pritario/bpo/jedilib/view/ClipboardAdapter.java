package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Methods;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The ClipboardAdapter provides copy/paste using the system clipboard for swing components.
 * <p>
 * This abstract class provides solutions for the copy/paste methods directly in the component component.
 */
@Slf4j
public abstract class ClipboardAdapter {

    /**
     * The key stroke for copy (ctrl + C).
     */
    public static final KeyStroke KS_COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);

    /**
     * The key stroke for paste (ctrl + V).
     */
    public static final KeyStroke KS_PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);

    /**
     * The constructor is private, as the class works only with static methods.
     */
    private ClipboardAdapter() {
        super();
    }

    /**
     * Enables the clipboard adapter. An action listener is registered for copy and paste.
     *
     * @param table the model table
     */
    public static void enable(JTable table) {
        // Existing copy/paste bindings are dropped first, so repeated enable calls leave only the
        // new adapter registered.
        disable(table);

        JTableClipboardAdapter excelAdapter = new JTableClipboardAdapter(table);
        table.registerKeyboardAction(excelAdapter, "Copy", KS_COPY, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(excelAdapter, "Paste", KS_PASTE, JComponent.WHEN_FOCUSED);
    }

    /**
     * Enables the clipboard adapter. An action listener is registered for copy and paste.
     *
     * @param tree the component
     */
    public static void enable(JTree tree) {
        disable(tree);

        JTreeClipboardAdapter excelAdapter = new JTreeClipboardAdapter(tree);
        tree.registerKeyboardAction(excelAdapter, "Copy", KS_COPY, JComponent.WHEN_FOCUSED);
        tree.registerKeyboardAction(excelAdapter, "Paste", KS_PASTE, JComponent.WHEN_FOCUSED);
    }

    /**
     * Enables the clipboard adapter. An action listener is registered for copy and paste.
     *
     * @param list the component
     */
    public static void enable(JList list) {
        disable(list);

        JListClipboardAdapter excelAdapter = new JListClipboardAdapter(list);
        list.registerKeyboardAction(excelAdapter, "Copy", KS_COPY, JComponent.WHEN_FOCUSED);
        list.registerKeyboardAction(excelAdapter, "Paste", KS_PASTE, JComponent.WHEN_FOCUSED);
    }

    /**
     * Disables the clipboard adapter. The key strokes for copy and paste are unregistered.
     *
     * @param comp the component
     */
    public static void disable(JComponent comp) {
        comp.unregisterKeyboardAction(KS_COPY);
        comp.unregisterKeyboardAction(KS_PASTE);
    }

    /**
     * Abstract implementation of Action-Listener that contains the basic basic copy/paste actions using the
     * ClipboardWriteAccess and ClipboardReadAccess interfaces.
     * <p>
     * At first, the renderer or editor is checked for an implementation of these access interfaces. If none is
     * provided, the component returned by the renderer or editor is checked.
     * <p>
     * If there is no implementation of these interfaces too, the clipboard access interface of the component is used.
     *
     * @param <T> the component class
     */
    @RequiredArgsConstructor
    private abstract static class AbstractClipboardAdapter<T extends JComponent> implements ActionListener, Resource {

        private final T component;

        protected final T getComponent() {
            return component;
        }

        /**
         * Returns the window that contains the components.
         *
         * @return the window (null if none)
         */
        public final Window getWindow() {
            return SwingUtilities.getWindowAncestor(getComponent());
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // The commands must match the strings used at registration. Paste failures, such as
            // non-text clipboard content, are only logged at debug level and the user sees
            // nothing. Copy failures propagate.
            if ("Copy".equals(e.getActionCommand())) {
                copy();
            } else if ("Paste".equals(e.getActionCommand())) {
                try {
                    paste();
                } catch (Exception ex) {
                    log.debug("Error while pasting data from clipboard.", ex);
                }
            }
        }

        /**
         * Copies data to the clipboard.
         */
        protected abstract void copy();

        /**
         * Copies data from the clipboard.
         *
         * @throws IOException              if trasnsfer of data failed
         * @throws UnsupportedFlavorException if a flavor is not supported
         *
         * @see java.awt.datatransfer.Transferable#getTransferData(DataFlavor)
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        protected abstract void paste() throws IOException, UnsupportedFlavorException;
    }

    private static final class JTableClipboardAdapter extends AbstractClipboardAdapter<JTable> {

        /**
         * The constructor set the component on which the clipboard adapter should be active.
         *
         * @param component the component
         */
        private JTableClipboardAdapter(JTable component) {
            super(component);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy() {
            StringBuilder sbf = new StringBuilder();
            // Check to ensure we have selected atleast a block of size 1x1...
            int numcols = getComponent().getSelectedColumnCount();
            int numrows = getComponent().getSelectedRowCount();
            int[] rowsselected = getComponent().getSelectedRows();
            int[] colsselected = getComponent().getSelectedColumns();

            // The short-circuit on this flag keeps the following checks from indexing empty
            // selection arrays.
            boolean oneColAndOneRow = numcols >= 1 && numrows >= 1;
            // Only a gap-free block is copied: the first and last index must be numrows-1 apart.
            // Example: rows {2,3,4} give 3-1 == 4-2, so they are accepted. Rows {2,4} give 1 != 2,
            // so they are rejected and the error dialog appears.
            boolean continuousRows = oneColAndOneRow
                    && numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
                    && numrows == rowsselected.length;
            boolean continuousCols = oneColAndOneRow
                    && numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]
                    && numcols == colsselected.length;
            if (oneColAndOneRow && continuousRows && continuousCols) {
                for (int stsel = 0; stsel < numrows; stsel++) {
                    for (int j = 0; j < numcols; j++) {
                        int row = rowsselected[stsel];
                        int col = colsselected[j];
                        Object value = null;

                        boolean successful = false;
                        // Each cell's text comes from the first source that applies: the renderer
                        // implementing ClipboardReadAccess, then the prepared renderer component,
                        // then the table's ClipboardTableAccess. If none applies, the cell
                        // contributes empty text.
                        TableCellRenderer renderer = getComponent().getCellRenderer(row, col);
                        if (renderer != null) {
                            // prepareRenderer configures the renderer for this cell, so it must
                            // run before toClipboard reads from it.
                            Component comp = getComponent().prepareRenderer(renderer, row, col);
                            if (renderer instanceof ClipboardReadAccess) {
                                value = ((ClipboardReadAccess) renderer).toClipboard();
                                successful = true;
                            } else if (comp instanceof ClipboardReadAccess) {
                                value = ((ClipboardReadAccess) comp).toClipboard();
                                successful = true;
                            }
                        }
                        if (!successful && getComponent() instanceof ClipboardTableAccess) {
                            value = ((ClipboardTableAccess) getComponent()).getTextAt(row, col);
                        }
                        if (value != null) {
                            sbf.append(value);
                        }

                        // Columns are tab-separated and every row ends with a newline, the last
                        // one included. Example: a 2x2 block gives "a\tb\nc\td\n".
                        if (j < numcols - 1) {
                            sbf.append("\t");
                        }
                    }
                    sbf.append("\n");
                }
                StringSelection str = new StringSelection(sbf.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, str);
            } else {
                JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                        getString("jedilib.clipboardadapter.copy"), JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paste() throws IOException, UnsupportedFlavorException {
            // Check to ensure we have selected at least one cell
            int numcols = getComponent().getSelectedColumnCount();
            int numrows = getComponent().getSelectedRowCount();
            if (numcols >= 1 && numrows >= 1) {
                // Pasting starts at the first selected cell whatever the selection size, so the
                // clipboard block may extend beyond the selection.
                int startRow = getComponent().getSelectedRows()[0];
                int startCol = getComponent().getSelectedColumns()[0];
                // Non-text clipboard content throws UnsupportedFlavorException here, which
                // actionPerformed catches.
                Object trstring = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(
                        DataFlavor.stringFlavor);
                // split drops trailing empty strings. A final newline therefore adds no extra row,
                // but empty trailing cells in a row are dropped too: "a\t\t" pastes one cell.
                String[] rows = ((String) trstring).split("\n");

                for (int i = 0; i < rows.length; i++) {
                    String[] columns = rows[i].split("\t");

                    for (int j = 0; j < columns.length; j++) {
                        String value = columns[j];

                        int row = startRow + i;
                        int col = startCol + j;
                        // Cells beyond the table's rows or columns, and cells that are not
                        // editable, are skipped without notice.
                        if (row < getComponent().getRowCount() && col < getComponent()
                                .getColumnCount() && getComponent().isCellEditable(row, col)) {
                            boolean successful = false;
                            TableCellEditor editor = getComponent().getCellEditor(row, col);
                            // A synthetic F2 key press asks whether the editor would start editing
                            // from the keyboard. Editors that refuse fall back to
                            // ClipboardTableAccess.
                            if (editor != null && editor.isCellEditable(
                                    new KeyEvent(getComponent(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                            KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED))) {
                                Component comp = getComponent().prepareEditor(editor, row, col);
                                if (editor instanceof ClipboardWriteAccess) {
                                    ((ClipboardWriteAccess) editor).fromClipboard(value);
                                    successful = true;
                                } else if (comp instanceof ClipboardWriteAccess) {
                                    ((ClipboardWriteAccess) comp).fromClipboard(value);
                                    successful = true;
                                }
                                if (successful) {
                                    // The model only receives the editor's value when an editor or
                                    // its component accepted the text.
                                    getComponent().setValueAt(editor.getCellEditorValue(), row, col);
                                }
                            }

                            if (!successful && getComponent() instanceof ClipboardTableAccess) {
                                ((ClipboardTableAccess) getComponent()).setTextAt(row, col, value);
                            }
                        }
                    }
                }
            } else {
                JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                        getString("jedilib.clipboardadapter.paste"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static final class JTreeClipboardAdapter extends AbstractClipboardAdapter<JTree> {

        /**
         * The constructor set the component on which the clipboard adapter should be active.
         *
         * @param component the component
         */
        private JTreeClipboardAdapter(JTree component) {
            super(component);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void copy() {
            StringBuilder sbf = new StringBuilder();
            // Unlike table copy, tree copy takes every selected row with no contiguity check, in
            // the order getSelectionRows returns.
            int[] rowsselected = getComponent().getSelectionRows();
            if (rowsselected != null && rowsselected.length > 0) {
                for (int row : rowsselected) {
                    Object value = null;
                    boolean successful = false;
                    TreeCellRenderer renderer = getComponent().getCellRenderer();
                    if (renderer != null) {
                        TreePath pathForRow = getComponent().getPathForRow(row);
                        // A row without a path hands the renderer a null node. The renderer is
                        // always called as unselected and unfocused.
                        Object node = pathForRow == null ? null : pathForRow.getLastPathComponent();
                        Component comp = renderer.getTreeCellRendererComponent(getComponent(), node, false,
                                getComponent().isExpanded(row), getComponent().getModel().isLeaf(node), row, false);
                        if (renderer instanceof ClipboardReadAccess) {
                            value = ((ClipboardReadAccess) renderer).toClipboard();
                            successful = true;
                        } else if (comp instanceof ClipboardReadAccess) {
                            value = ((ClipboardReadAccess) comp).toClipboard();
                            successful = true;
                        }
                    }
                    if (!successful && getComponent() instanceof ClipboardTreeAccess) {
                        value = ((ClipboardTreeAccess) getComponent()).getTextAt(row);
                    }
                    if (value != null) {
                        // One tab is added per level below the top visible level. Example: a path
                        // of length 3 gives 2 tabs with the root visible and 1 tab with it hidden.
                        int pathCount = getComponent().getPathForRow(row).getPathCount();
                        pathCount = getComponent().isRootVisible() ? pathCount : pathCount - 1;
                        for (int t = 1; t < pathCount; t++) {
                            sbf.append("\t");
                        }
                        sbf.append(value);
                    }
                    // Rows without a value still end with a newline, so line positions stay
                    // aligned with selection order.
                    sbf.append("\n");
                }
                StringSelection selection = new StringSelection(sbf.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
            } else {
                JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                        getString("jedilib.clipboardadapter.copy"), JOptionPane.ERROR_MESSAGE);
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void paste() throws IOException, UnsupportedFlavorException {
            if (getComponent().isEditable() && getComponent().getSelectionCount() >= 1) {
                int[] rowsselected = getComponent().getSelectionRows();
                if (rowsselected != null && rowsselected.length > 0) {
                    Object trstring = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this)
                            .getTransferData(
                                    DataFlavor.stringFlavor);
                    String[] rows = ((String) trstring).split("\n");
                    // Pasted lines are assigned to selected rows in order. Extra lines are
                    // ignored, and extra selected rows stay unchanged.
                    for (int i = 0; i < rowsselected.length; i++) {
                        int row = rowsselected[i];
                        if (i < rows.length) {
                            // The prepended tab lets the pattern also match unindented lines, and
                            // all leading tabs are stripped. Example: "\t\tName" becomes "Name".
                            // An empty line does not match and is passed on as a single tab.
                            String value = rows[i] == null ? null : ("\t" + rows[i]).replaceFirst("(\t)+(.+)", "$2");
                            // Only trees implementing ClipboardTreeAccess are written. For any
                            // other tree, paste changes nothing.
                            if (getComponent() instanceof ClipboardTreeAccess) {
                                ((ClipboardTreeAccess) getComponent()).setTextAt(row, value);
                            }
                        }
                    }
                }
            } else {
                JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                        getString("jedilib.clipboardadapter.paste"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static final class JListClipboardAdapter extends AbstractClipboardAdapter<JList> {

        /**
         * Constructor.
         */
        public JListClipboardAdapter(JList component) {
            super(component);
        }

        @Override
        protected void copy() {
            StringBuilder sbf = new StringBuilder();
            // A null selection list counts as empty. The same gap-free rule as for table rows
            // applies to the selected indices.
            int numrows = Utils.nvl(getComponent().getSelectedValuesList(), Collections.emptyList()).size();
            int[] rowsselected = getComponent().getSelectedIndices();

            boolean oneRow = numrows >= 1;
            boolean continuousRows = oneRow
                    && numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
                    && numrows == rowsselected.length;
            if (oneRow && continuousRows) {
                for (int stsel = 0; stsel < numrows; stsel++) {
                    int row = rowsselected[stsel];
                    Object value = null;

                    boolean successful = false;
                    ListCellRenderer renderer = getComponent().getCellRenderer();
                    if (renderer != null) {
                        Component comp = renderer.getListCellRendererComponent(getComponent(),
                                getComponent().getModel().getElementAt(row), row, getComponent().isSelectedIndex(row),
                                getComponent().hasFocus());
                        if (renderer instanceof ClipboardReadAccess) {
                            value = ((ClipboardReadAccess) renderer).toClipboard();
                            successful = true;
                        } else if (comp instanceof ClipboardReadAccess) {
                            value = ((ClipboardReadAccess) comp).toClipboard();
                            successful = true;
                        }
                    }
                    if (!successful && getComponent() instanceof ClipboardListAccess) {
                        value = ((ClipboardListAccess) getComponent()).getTextAt(row);
                    }
                    if (value != null) {
                        sbf.append(value);
                    }

                    sbf.append("\n");
                }
                StringSelection str = new StringSelection(sbf.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, str);
            } else {
                JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                        getString("jedilib.clipboardadapter.copy"), JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        protected void paste() throws IOException, UnsupportedFlavorException {
            // Lists never accept paste. This always shows the wrong-selection message.
            JOptionPane.showMessageDialog(getWindow(), getString("jedilib.clipboardadapter.wrong-selection"),
                    getString("jedilib.clipboardadapter.paste"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Interface for tables whose cell texts can be copied to and pasted from the clipboard.
     */
    public static interface ClipboardTableAccess {

        /**
         * Returns the table used for copy/paste from/to clipboard.
         *
         * @return the table
         */
        default JTable getTable() {
            // The default only works when the implementor is itself a JTable. Any other
            // implementor must override this or gets UnsupportedOperationException.
            if (this instanceof JTable) {
                return (JTable) this;
            }
            throw new UnsupportedOperationException("If ClipboardTableAccess is not implemented by extending a JTable,"
                    + " you have to define method getTable().");
        }

        /**
         * Returns the value of the cell on the given position as string for the clipboard.
         *
         * @param row the row index
         * @param col the column index
         *
         * @return the current value (never <tt>null</tt>)
         */
        default String getTextAt(int row, int col) {
            Object value = getTable().getValueAt(row, col);
            StringBuilder string = new StringBuilder();
            // Strings are copied as they are. Other values go through the renderer so the
            // clipboard holds the displayed text. Without a renderer the result is empty, never
            // null.
            if (value instanceof String) {
                string.append(value);
            } else {
                TableCellRenderer renderer = getTable().getCellRenderer(row, col);
                if (renderer != null) {
                    Component c = renderer.getTableCellRendererComponent(getTable(), value, false, false, row, col);
                    string.append(ViewUtil.getText(c));
                }
            }
            return string.toString();
        }

        /**
         * Sets the value to the cell displayed on the given position.
         *
         * @param row  the row index
         * @param col  the column index
         * @param text the text from the clipboard
         */
        default void setTextAt(int row, int col, String text) {
            if (getTable().isCellEditable(row, col)) {
                try {
                    TableCellEditor editor = getTable().getCellEditor(row, col);
                    if (editor != null && editor.isCellEditable(
                            new KeyEvent(getTable(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                    KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED))) {
                        // The editor component is requested with a null value, and the text is
                        // then set through a reflective setText. Without a setText method, nothing
                        // is changed.
                        Component c = editor.getTableCellEditorComponent(getTable(), null, false, row, col);
                        if (c != null) {
                            Method method = Methods.find("setText", c, text);
                            if (method != null) {
                                Methods.execute(method, c, text);
                                // The model receives the editor's value after setText, so any
                                // parsing is left to the editor.
                                getTable().setValueAt(editor.getCellEditorValue(), row, col);
                            }
                        }
                    }
                } catch (RuntimeException re) {
                    // Runtime exceptions pass through unchanged, while checked ones from the
                    // reflective call are wrapped.
                    throw re;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Interface for trees whose node texts can be copied to and pasted from the clipboard.
     * <p>
     * If it is not implemented by a JTree, method getTree() has to be defined.
     */
    public static interface ClipboardTreeAccess {

        /**
         * Returns the tree used for copy/paste from/to clipboard.
         *
         * @return the tree
         */
        default JTree getTree() {
            if (this instanceof JTree) {
                return (JTree) this;
            }
            throw new UnsupportedOperationException("If ClipboardTreeAccess is not implemented by extending a JTree,"
                    + " you have to define method getTree().");
        }

        /**
         * Returns the value of the cell on the given position as string for the clipboard.
         *
         * @param row the row index
         *
         * @return the current value (never <tt>null</tt>)
         */
        default String getTextAt(int row) {
            // row must denote a currently visible row, since a path is required here.
            Object value = getTree().getPathForRow(row).getLastPathComponent();
            StringBuilder string = new StringBuilder();
            if (value instanceof String) {
                string.append(value);
            } else {
                TreeCellRenderer renderer = getTree().getCellRenderer();
                if (renderer != null) {
                    Component c = renderer.getTreeCellRendererComponent(getTree(), value, false,
                            getTree().isExpanded(row), getTree().getModel().isLeaf(value), row, false);
                    string.append(ViewUtil.getText(c));
                }
            }
            return string.toString();
        }

        /**
         * Sets the value to the cell displayed on the given position.
         *
         * @param row  the row index
         * @param text the text from the clipboard
         */
        default void setTextAt(int row, String text) {
            if (getTree().isEditable()) {
                try {
                    TreeCellEditor editor = getTree().getCellEditor();
                    if (editor != null && editor.isCellEditable(
                            new KeyEvent(getTree(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                    KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED))) {
                        Component c = editor.getTreeCellEditorComponent(getTree(), null, false, false, false, row);
                        if (c != null) {
                            Method method = Methods.find("setText", c, text);
                            if (method != null) {
                                Methods.execute(method, c, text);
                                Object pathComponent = getTree().getPathForRow(row).getLastPathComponent();
                                // The node is only updated when it is a MutableTreeNode. For other
                                // node types, the editor component changes but the node keeps its
                                // value.
                                if (pathComponent instanceof MutableTreeNode) {
                                    ((MutableTreeNode) pathComponent).setUserObject(editor.getCellEditorValue());
                                    if (getTree().getModel() instanceof DefaultTreeModel) {
                                        ((DefaultTreeModel) getTree().getModel()).nodeChanged(
                                                (MutableTreeNode) pathComponent);
                                    }
                                }
                            }
                        }
                    }
                } catch (RuntimeException re) {
                    throw re;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Interface for lists whose entries can be copied to the clipboard.
     */
    public interface ClipboardListAccess {

        /**
         * Returns the list used for copy/paste from/to clipboard.
         *
         * @return the list
         */
        default JList getList() {
            if (this instanceof JList) {
                return (JList) this;
            }
            throw new UnsupportedOperationException("If ClipboardListAccess is not implemented by extending a JList,"
                    + " you have to define method getList().");
        }

        /**
         * Returns the value of the cell on the given position as string for the clipboard.
         *
         * @param row the row index
         *
         * @return the current value (never <tt>null</tt>)
         */
        default String getTextAt(int row) {
            Object value = getList().getModel().getElementAt(row);
            StringBuilder string = new StringBuilder();
            if (value instanceof String) {
                string.append(value);
            } else {
                ListCellRenderer renderer = getList().getCellRenderer();
                if (renderer != null) {
                    string.append(ViewUtil.
                            getText(renderer.getListCellRendererComponent(getList(), value, row,
                                    getList().isSelectedIndex(row), false)));
                }
            }
            return string.toString();
        }
    }

    /**
     * Reads data from the clipboard.
     */
    public interface ClipboardWriteAccess {

        /**
         * Writes an object from clipboard to the current component.
         *
         * @param value the object from the clipboard
         */
        void fromClipboard(Object value);
    }

    /**
     * Writes data to the clipboard.
     */
    public interface ClipboardReadAccess {

        /**
         * Converts content of the component to a value for the clipboard.
         *
         * @return the value
         */
        Object toClipboard();
    }
}
